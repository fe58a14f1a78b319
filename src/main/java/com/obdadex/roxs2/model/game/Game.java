/*
 * Describes one game type and carries the state of a single run of it. Fixed traits (name resource
 * id, version, requirements, animation, text, interaction, video and the activity classes for each
 * screen) are copied once from a Builder and never change afterwards; the remaining fields are set
 * by callers as the run is configured. getGameGroups refreshes the stored groups from the app-wide
 * RoxsGroup list each time it is read, unless a video sequence is set, while getGameGroupsInGame
 * returns them untouched. Preset state is linked: setPresetId switches the use type to PRESET,
 * which setUseType then refuses to change until changeUseType is called. Each mode's two-argument
 * parameter setter also overwrites paramPresetInfo, so the last such call decides it.
 */
package com.obdadex.roxs2.model.game;

import app.collection.CollectionUtils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.obdadex.roxs2.activity.game.base.BaseGameActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.remote.RemoteParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util3.RoxsUtils;

public class Game implements Serializable {

	private static final long serialVersionUID = -4685711219853922690L;
	
	/**
	 * Values meant for useType; PRESET is the only one the class itself tests for, and it compares
	 * with equals, so the exact string matters.
	 */
	public static final String PROGRAM = "program";
	public static final String PRESET = "preset";
	public static final String DRILL = "drill";
	public static final String SESSION = "session";
	
	/**
	 * Source-only retention: lint can check arguments against the four constants, but nothing
	 * checks them at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@StringDef({ PROGRAM,PRESET,DRILL,SESSION})
	public @interface UseType {}

	/**
	 * -1 means no preset; it is the initial value and is restored by resetPresetId and by
	 * changeUseType when leaving PRESET.
	 */
	private long presetId = -1;
	
	/**
	 * Kept so supplementaryPresetTitle can still fill in gameModel.presetTitle when the model is
	 * set after setPresetId.
	 */
	private String tempPresetTitle;
	
	/**
	 * Groups for this run; replaced wholesale by setGameGroups and, outside video sequences,
	 * refreshed in place by getGameGroups.
	 */
	private ArrayList<? extends GameGroup> mGameGroups = new ArrayList<>();
	
	private final int id;
	/**
	 * A string resource id, resolved through App.instance.getString in toString.
	 */
	private final int name;
	private final String gameVersion;
	private final int notifyType;
	private final GameRequirements gameRequirements;
	private final boolean oobeGame;
	private final boolean useAnimation;
	private final GameAnim gameAnim;
	private final GameText gameText;
	private final GameInteraction gameInteraction;
	private final GameVideo gameVideo;
	private final Class<? extends Activity> introduceTargetActivity;
	private final Class<? extends Activity> difficultSelectTargetActivity;
	private final Class<? extends Activity> chooseGroupTargetActivity;
	private final Class<? extends BaseGameActivity> gameActivity;
	private final Class<? extends GameGroup> gameGroupClass;
	
	private GameModel gameModel;
	private Preset preset;
	private Preset paramPresetInfo;
	
	private int round;
	private int grade;
	private String difficult;
	private int groupNumber;
	private long duration;
	private long delay;
	private int time;
	private boolean challengeMode;
	
	private String defaultDrillName;
	private String useType;
	
	private boolean sessionStart;
	private boolean startByProgramCard;
	private boolean isQRStart;
	private boolean cardiocageStart;
	private String videoUid;
	private boolean isVideoStart;

	public String getDataCollectionVideoUid() {
		return dataCollectionVideoUid;
	}

	public void setDataCollectionVideoUid(String dataCollectionVideoUid) {
		this.dataCollectionVideoUid = dataCollectionVideoUid;
	}

	private String dataCollectionVideoUid = "";
	
	/**
	 * True only if every SubRoxs in the groups last passed to setGameGroups has a laser;
	 * recomputed on each such call.
	 */
	private boolean allRoxProX;
	

	/**
	 * Both maps are returned and replaced by reference, so callers edit the live map held by this
	 * game.
	 */
	private HashMap<String, List<Integer>> playerUidRoxsListMap = new HashMap<>();
	private Map<SubRoxs,Integer> roxsIndexPositionMap = new HashMap<>();

	/**
	 * Reachable only through Builder.build. Each builder field is copied once, so later changes to
	 * the builder do not reach this game; unset builder fields arrive as 0, false or null.
	 */
	private Game(Builder builder) {
		id = Builder.getId2(builder);
		name = Builder.getName2(builder);
		gameVersion = Builder.getGameVersion2(builder);
		notifyType = Builder.getNotifyType2(builder);
		gameRequirements = Builder.getGameRequirements2(builder);
		useAnimation = Builder.isUseAnimation2(builder);
		oobeGame = Builder.isOobeGame2(builder);
		gameAnim = Builder.getGameAnim2(builder);
		gameText = Builder.getGameText2(builder);
		gameInteraction = Builder.getGameInteraction2(builder);
		gameVideo = Builder.getGameVideo2(builder);
		introduceTargetActivity = Builder.getIntroduceTargetActivity2(builder);
		difficultSelectTargetActivity = Builder.getDifficultSelectTargetActivity2(builder);
		chooseGroupTargetActivity = Builder.getChooseGroupTargetActivity2(builder);
		gameActivity = Builder.getGameActivity2(builder);
		gameGroupClass = Builder.getGameGroupClass2(builder);
	}
	
	/**
	 * When true, getGameGroups skips the refresh from App.instance and returns the groups exactly
	 * as set.
	 */
	private boolean isVideoSequence;
	
	/**
	 * Unlike the two-argument overload and the other parameter setters, this leaves
	 * paramPresetInfo as it was.
	 */
	public void setSequencePlusParameters(SequencePlusParameters parameters) {
		sequencePlusParameters = parameters;
	}
	
	public void setSequencePlusParameters(SequencePlusParameters sequencePlusParameters,Preset presetIfAny) {
		this.sequencePlusParameters = sequencePlusParameters;
		paramPresetInfo = presetIfAny;
	}
	
	public SequencePlusParameters getSequencePlusParameters() {
		return sequencePlusParameters;
	}
	
	private static boolean hasReaderList(GameGroup group) {
		return !CollectionUtils.isEmpty(group.readerList);
	}
	
	/**
	 * Public wrapper for hasReaderList; a group whose readerList CollectionUtils reports as empty
	 * counts as having no readers.
	 */
	public static boolean hasReaders(GameGroup group) {
		return hasReaderList(group);
	}
	
	/**
	 * Fills gameModel.presetTitle from tempPresetTitle only when a model exists, its title is null
	 * or empty and tempPresetTitle is not; an existing title is never overwritten. Both
	 * setPresetId and setGameModel call this, so whichever of the two runs second applies the
	 * title.
	 */
	private void supplementaryPresetTitle() {
		if (gameModel != null) {
			String presetTitle = gameModel.presetTitle;
			if (TextUtils.isEmpty(presetTitle)) {
				if (!TextUtils.isEmpty(tempPresetTitle)) {
					gameModel.presetTitle = tempPresetTitle;
				}
			}
		}
	}
	
	public void resetPresetId() {
		this.presetId = -1;
	}
	/**
	 * Unlike setUseType this always applies the new value. Leaving PRESET also drops the preset
	 * id: PRESET to DRILL sets presetId back to -1, while PRESET to PRESET keeps it.
	 */
	public void changeUseType(@UseType String useType) {
		if (PRESET.equals(this.useType) && !PRESET.equals(useType)) {
			resetPresetId();
		}
		this.useType = useType;
	}
	
	/**
	 * Order matters: the use type becomes PRESET (a no-op if it already is), the title is stored
	 * as both default drill name and temp title, and only then is the model title filled in, which
	 * needs tempPresetTitle already set.
	 */
	public void setPresetId(long presetId,String tempPresetTitle) {
		this.presetId = presetId;
		setUseType(PRESET);
		setDefaultDrillName(tempPresetTitle);
		this.tempPresetTitle = tempPresetTitle;
		supplementaryPresetTitle();
	}
	
	/**
	 * Rebinds each group to the currently available devices and returns the same list instance, so
	 * the result reflects App.instance at the time of the call.
	 */
	public ArrayList<? extends GameGroup> getGameGroups() {
		if (isVideoSequence()) {
			return mGameGroups;
		}
		ArrayList<RoxsGroup> roxsGroups = App.instance.roxsGroups;
		// A single group with groupId 0 stands for all devices: it receives every SubRoxs the app
		// collects, sorted by assignment when the run is a cardiocage start.
		if (isAllGroup()) {
			ArrayList<SubRoxs> subRoxsList = App.instance.collectSubRoxs();
			if (isCardiocageStart()) {
				RoxsUtils.sortByAssignment(subRoxsList);
			}
			mGameGroups.get(0).updateRoxsList(subRoxsList);
		} else {
			// Otherwise each stored group takes the available list of the RoxsGroup with the same
			// groupId. Groups with no match keep their previous list, and if several RoxsGroups
			// share an id, the last one in App.instance.roxsGroups wins.
			for (RoxsGroup roxsGroup : roxsGroups) {
				for (GameGroup gameGroup : mGameGroups) {
					if (gameGroup.groupId == roxsGroup.groupId) {
						gameGroup.updateRoxsList(roxsGroup.getAvailableRoxsList());
					}
				}
			}
		}
		return mGameGroups;
	}
	
	/**
	 * With readableRequired, returns a new list holding only the refreshed groups that have
	 * readers; for groups [A with readers, B without] the result is [A]. Either way, the refresh
	 * in getGameGroups runs.
	 */
	public ArrayList<? extends GameGroup> getGameGroups(boolean readableRequired) {
		if (readableRequired) {
			List<? extends GameGroup> list = getGameGroups();
			ArrayList<GameGroup> arrayList = new ArrayList<>();
			for (GameGroup group : list) {
				if (hasReaders(group)) {
					arrayList.add(group);
				}
			}
			return arrayList;
		}
		return getGameGroups();
	}
	
	/**
	 * Stores the list by reference and recomputes allRoxProX. It starts true, and the labeled
	 * break stops at the first SubRoxs without a laser; an empty list, or groups whose subRoxsList
	 * is empty, leave it true.
	 */
	public void setGameGroups(ArrayList<? extends GameGroup> presetGroups) {
		this.mGameGroups = presetGroups;
		setAllRoxProX(true);
		OUT:
		for (GameGroup presetGroup : presetGroups) {
			for (SubRoxs roxs : presetGroup.subRoxsList) {
				if (!roxs.hasLaser()) {
					setAllRoxProX(false);
					break OUT;
				}
			}
		}
	}
	
	/**
	 * Returns the stored groups without the refresh that getGameGroups performs.
	 */
	public ArrayList<? extends GameGroup> getGameGroupsInGame() {
		return mGameGroups;
	}

	/**
	 * An empty list or one with several groups is never treated as the all-group case.
	 */
	public boolean isAllGroup() {
		return mGameGroups.size() == 1 && mGameGroups.get(0).groupId == 0;
	}

	
	public long getPresetId() {
		return presetId;
	}
	
	public Preset getPreset() {
		return preset;
	}
	
	public void setPreset(Preset preset) {
		this.preset = preset;
	}
	
	public Preset getParamPresetInfo() {
		return paramPresetInfo;
	}
	
	public void setParamPresetInfo(Preset presetInfo) {
		this.paramPresetInfo = presetInfo;
	}
	
	/**
	 * Clears only preset; presetId, useType and paramPresetInfo are left as they are.
	 */
	public void clearPreset() {
		preset = null;
	}

	public HashMap<String, List<Integer>> getPlayerUidRoxsListMap() {
		return playerUidRoxsListMap;
	}

	public void setPlayerUidRoxsListMap(HashMap<String, List<Integer>> playerUidRoxsListMap) {
		this.playerUidRoxsListMap = playerUidRoxsListMap;
	}
	
	private boolean isVideoSequence() {
		return isVideoSequence;
	}
	
	public void setVideoSequence(boolean videoSequence) {
		this.isVideoSequence = videoSequence;
	}
	
	public boolean isAllRoxProX() {
		return allRoxProX;
	}
	
	public void setAllRoxProX(boolean allRoxProX) {
		this.allRoxProX = allRoxProX;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public GameRequirements getGameRequirements() {
		return gameRequirements;
	}

	public GameInteraction getGameInteraction() {
		return gameInteraction;
	}

	public Class<? extends Activity> getChooseGroupTargetActivity() {
		return chooseGroupTargetActivity;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public int getId() {
		return id;
	}

	public int getName() {
		return name;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public int getNotifyType() {
		return notifyType;
	}

	public boolean isOobeGame() {
		return oobeGame;
	}
	
	public boolean isUseAnimation() {
		return useAnimation;
	}
	
	public GameAnim getGameAnim() {
		return gameAnim;
	}

	public GameText getGameText() {
		return gameText;
	}

	public Class<? extends Activity> getIntroduceTargetActivity() {
		return introduceTargetActivity;
	}

	public Class<? extends Activity> getDifficultSelectTargetActivity() {
		return difficultSelectTargetActivity;
	}

	public Class<? extends BaseGameActivity> getGameActivity() {
		return gameActivity;
	}

	/**
	 * The cast is unchecked: T is chosen by the caller and is not compared with gameGroupClass
	 * here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends GameGroup> Class<T> getGameGroupClass() {
		return (Class<T>) gameGroupClass;
	}

	public String getDifficult() {
		return difficult;
	}

	public void setDifficult(String difficult) {
		this.difficult = difficult;
	}

	public GameModel getGameModel() {
		return gameModel;
	}

	/**
	 * Setting the model also applies any pending tempPresetTitle to it.
	 */
	public void setGameModel(GameModel gameModel) {
		this.gameModel = gameModel;
		supplementaryPresetTitle();
	}

	public int getRound() {
		return round;
	}

	public void setRound(int round) {
		this.round = round;
	}

	public boolean isChallengeMode() {
		return challengeMode;
	}

	public void setChallengeMode(boolean challengeMode) {
		this.challengeMode = challengeMode;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public GameVideo getGameVideo() {
		return gameVideo;
	}

	public String getDefaultDrillName() {
		return defaultDrillName;
	}

	public void setDefaultDrillName(String defaultDrillName) {
		this.defaultDrillName = defaultDrillName;
	}
	
	public String getUseType() {
		return useType;
	}
	
	/**
	 * Once the use type is PRESET, every later value is ignored; only changeUseType can move away
	 * from PRESET.
	 */
	public void setUseType(@UseType String useType) {
		if (PRESET.equals(this.useType)) {
			return;
		}
		this.useType = useType;
	}
	
	public boolean isSessionStart() {
		return sessionStart;
	}

	public void setSessionStart(boolean sessionStart) {
		this.sessionStart = sessionStart;
	}
	
	public boolean isStartByProgramCard() {
		return startByProgramCard;
	}

	public void setStartByProgramCard(boolean startByProgramCard) {
		this.startByProgramCard = startByProgramCard;
	}

	public boolean isQRStart() {
		return isQRStart;
	}

	public void setQRStart(boolean QRStart) {
		this.isQRStart = QRStart;
	}
	
	public boolean isVideoStart() {
		return isVideoStart;
	}

	public void setVideoStart(boolean videoStart) {
		this.isVideoStart = videoStart;
	}

	public String getVideoUid() {
		return videoUid;
	}

	public void setVideoUid(String videoUid) {
		this.videoUid = videoUid;
	}
	
	public boolean isCardiocageStart() {
		return cardiocageStart;
	}

	public void setCardiocageStart(boolean cardiocageStart) {
		this.cardiocageStart = cardiocageStart;
	}
	
	private long gameActivityOnCreateTime;
	
	public long getGameActivityOnCreateTime() {
		return gameActivityOnCreateTime;
	}
	
	public void setGameActivityOnCreateTime(long gameActivityOnCreateTime) {
		this.gameActivityOnCreateTime = gameActivityOnCreateTime;
	}
	
	private BallPassingParameters ballPassingParameters;
	public BallPassingParameters getBallPassingParameters() {
		return ballPassingParameters;
	}
	/**
	 * As with the other two-argument parameter setters, paramPresetInfo is replaced even when
	 * presetIfAny is null, so the most recent call decides which preset the current parameters are
	 * tied to.
	 */
	public void setBallPassingParameters(BallPassingParameters ballPassingParameters,Preset presetIfAny) {
		this.ballPassingParameters = ballPassingParameters;
		paramPresetInfo = presetIfAny;
	}

	private BodyControlParameters bodyControlParameters;

	public BodyControlParameters getBodyControlParameters() {
		return bodyControlParameters;
	}

	public void setBodyControlParameters(BodyControlParameters bodyControlParameters,Preset presetIfAny) {
		this.bodyControlParameters = bodyControlParameters;
		paramPresetInfo = presetIfAny;
	}

	private CompetitionParameters competitionParameters;
	public CompetitionParameters getCompetitionParameters() {
		return competitionParameters;
	}
	public void setCompetitionParameters(CompetitionParameters competitionParameters,Preset presetIfAny) {
		this.competitionParameters = competitionParameters;
		paramPresetInfo = presetIfAny;
	}

	private IndicatorParameters indicatorParameters;
	public IndicatorParameters getIndicatorParameters() {
		return indicatorParameters;
	}

	public void setIndicatorParameters(IndicatorParameters indicatorParameters,Preset presetIfAny) {
		this.indicatorParameters = indicatorParameters;
		paramPresetInfo = presetIfAny;
	}

	private LedProgramParameters ledProgramParameters;
	public LedProgramParameters getLedProgramParameters() {
		return ledProgramParameters;
	}
	public void setLedProgramParameters(LedProgramParameters ledProgramParameters,Preset presetIfAny) {
		this.ledProgramParameters = ledProgramParameters;
		paramPresetInfo = presetIfAny;
	}

	private LightsOutPlusParameters lightsOutPlusParameters;
	public LightsOutPlusParameters getLightsOutPlusParameters() {
		return lightsOutPlusParameters;
	}
	public void setLightsOutPlusParameters(LightsOutPlusParameters lightsOutPlusParameters,Preset presetIfAny) {
		this.lightsOutPlusParameters = lightsOutPlusParameters;
		paramPresetInfo = presetIfAny;
	}

	private MemoryParameters memoryParameters;
	public MemoryParameters getMemoryParameters() {
		return memoryParameters;
	}
	public void setMemoryParameters(MemoryParameters memoryParameters,Preset presetIfAny) {
		this.memoryParameters = memoryParameters;
		paramPresetInfo = presetIfAny;
	}

	private OpenReact3Parameters openReact3Parameters;
	public OpenReact3Parameters getOpenReact3Parameters() {
		return openReact3Parameters;
	}
	public void setOpenReact3Parameters(OpenReact3Parameters openReact3Parameters,Preset presetIfAny) {
		this.openReact3Parameters = openReact3Parameters;
		paramPresetInfo = presetIfAny;
	}

	private RemoteParameters remoteParameters;
	public RemoteParameters getRemoteParameters() {
		return remoteParameters;
	}
	public void setRemoteParameters(RemoteParameters remoteParameters,Preset presetIfAny) {
		this.remoteParameters = remoteParameters;
		paramPresetInfo = presetIfAny;
	}

	private SequencePlusParameters sequencePlusParameters;

	private ShooterParameters shooterParameters;
	public ShooterParameters getShooterParameters() {
		return shooterParameters;
	}
	public void setShooterParameters(ShooterParameters shooterParameters,Preset presetIfAny) {
		this.shooterParameters = shooterParameters;
		paramPresetInfo = presetIfAny;
	}

	private TargetPracticeParameters targetPracticeParameters;
	public TargetPracticeParameters getTargetPracticeParameters() {
		return targetPracticeParameters;
	}
	public void setTargetPracticeParameters(TargetPracticeParameters targetPracticeParameters,Preset presetIfAny) {
		this.targetPracticeParameters = targetPracticeParameters;
		paramPresetInfo = presetIfAny;
	}

	/**
	 * Returns the live map; changes made by the caller are seen by this game.
	 */
	public Map<SubRoxs,Integer> getRoxsIndexPositionMap() {
		return roxsIndexPositionMap;
	}

	public void setRoxsIndexPositionMap(Map<SubRoxs,Integer> roxsIndexPositionMap) {
		this.roxsIndexPositionMap = roxsIndexPositionMap;
	}

	@NonNull
	@Override
	public String toString() {
		// Resolves name through App.instance, so this needs the application instance to exist and
		// name to be a valid string resource.
		return "Game{" +
				"name=" + App.instance.getString(name) +
				", notifyType=" + this.notifyType +
				", gameRequirements=" + gameRequirements +
				'}';
	}

	/**
	 * Collects the fixed traits. Each setter returns this for chaining, and each build call
	 * creates a new Game from the current values, so one builder can produce several games.
	 */
	public static final class Builder {
		private int id;
		private int name;
		private String gameVersion;
		private int notifyType;
		private GameRequirements gameRequirements;
		private boolean useAnimation;
		private boolean oobeGame;
		private GameAnim gameAnim;
		private GameText gameText;
		private GameInteraction gameInteraction;
		private GameVideo gameVideo;
		private Class<? extends Activity> introduceTargetActivity;
		private Class<? extends Activity> difficultSelectTargetActivity;
		private Class<? extends Activity> chooseGroupTargetActivity;
		private Class<? extends BaseGameActivity> gameActivity;
		private Class<? extends GameGroup> gameGroupClass;

		/**
		 * Static accessors that the Game constructor uses to read the builder's private fields.
		 */
		public static int getId2(Builder builder) {
			return builder.id;
		}
		public static int getName2(Builder builder) {
			return builder.name;
		}
		
		public static String getGameVersion2(Builder builder) {
			return builder.gameVersion;
		}
		
		public static int getNotifyType2(Builder builder) {
			return builder.notifyType;
		}
		
		public static GameRequirements getGameRequirements2(Builder builder) {
			return builder.gameRequirements;
		}
		
		public static GameInteraction getGameInteraction2(Builder builder) {
			return builder.gameInteraction;
		}
		
		public static boolean isUseAnimation2(Builder builder) {
			return builder.useAnimation;
		}
		
		public static boolean isOobeGame2(Builder builder) {
			return builder.oobeGame;
		}
		
		public static GameAnim getGameAnim2(Builder builder) {
			return builder.gameAnim;
		}
		
		/**
		 * These five return a raw Class, which the constructor assigns to the bounded fields
		 * without a compile-time check of the bound.
		 */
		public static Class getChooseGroupTargetActivity2(Builder builder) {
			return builder.chooseGroupTargetActivity;
		}
		
		public static Class getIntroduceTargetActivity2(Builder builder) {
			return builder.introduceTargetActivity;
		}
		
		public static Class getDifficultSelectTargetActivity2(Builder builder) {
			return builder.difficultSelectTargetActivity;
		}
		
		public static Class getGameActivity2(Builder builder) {
			return builder.gameActivity;
		}
		
		public static Class getGameGroupClass2(Builder builder) {
			return builder.gameGroupClass;
		}
		
		public static GameText getGameText2(Builder builder) {
			return builder.gameText;
		}
		public static GameVideo getGameVideo2(Builder builder) {
			return builder.gameVideo;
		}
		
		public Builder id(int val) {
			this.id = val;
			return this;
		}

		public Builder name(int val) {
			this.name = val;
			return this;
		}

		public Builder gameVersion(String val) {
			this.gameVersion = val;
			return this;
		}
		
		public Builder notifyType(int val) {
			this.notifyType = val;
			return this;
		}
		
		public Builder gameRequirements(GameRequirements val) {
			this.gameRequirements = val;
			return this;
		}
		
		public Builder gameInteraction(GameInteraction val) {
			this.gameInteraction = val;
			return this;
		}
		
		public Builder useAnimation(boolean val) {
			this.useAnimation = val;
			return this;
		}
		
		public Builder oobeGame(boolean val) {
			this.oobeGame = val;
			return this;
		}
		
		public Builder chooseGroupTargetActivity(Class<? extends Activity> val) {
			this.chooseGroupTargetActivity = val;
			return this;
		}
		
		public Builder gameAnim(GameAnim val) {
			this.gameAnim = val;
			return this;
		}
		
		public Builder introduceTargetActivity(Class<? extends Activity> val) {
			this.introduceTargetActivity = val;
			return this;
		}
		
		public Builder difficultSelectTargetActivity(Class<? extends Activity> val) {
			this.difficultSelectTargetActivity = val;
			return this;
		}
		
		public Builder gameActivity(Class<? extends BaseGameActivity> val) {
			this.gameActivity = val;
			return this;
		}
		
		public Builder gameGroupClass(Class<? extends GameGroup> val) {
			this.gameGroupClass = val;
			return this;
		}
		
		public Builder gameText(GameText val) {
			this.gameText = val;
			return this;
		}
		
		public Builder gameVideo(GameVideo val) {
			this.gameVideo = val;
			return this;
		}
		
		public Game build() {
			return new Game(this);
		}
	}
}
