/*
 * Starts a game from a video, a preset or an exercise level: a constructor records the source and
 * its parameters and picks a launch mode from the game id, then start() checks the connected ROXs
 * and builds the groups. Fresh launches pool every connected unit into one group through
 * startAllRoxs, while other launches use startSelectedRoxs to pick from the shared group list by
 * per-group counts. Both paths end in applyGroups, which builds the GameModel, wraps each
 * RoxsGroup in the game's own group class and runs game-specific validation. Results reach the
 * caller only through the LaunchCallback, so listener must be set before start().
 */
package app.brightness;

import android.content.Context;

import app.competition.CompetitionValidator;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Gates;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;
import com.obdadex.roxs2.model.ballpassing.BallPassingParameters;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.bodycontrol.BodyControlParameters;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionParameters;
import com.obdadex.roxs2.model.game.Game;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.game.GameModel;
import com.obdadex.roxs2.model.game.param.IBaseParametersGroupInfo;
import com.obdadex.roxs2.model.indicator.IndicatorParameters;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramParameters;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusParameters;
import com.obdadex.roxs2.model.memory.MemoryParameters;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3Parameters;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.preset.SuperPreset;
import com.obdadex.roxs2.model.remote.RemoteParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParameters;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusParametersGroup;
import com.obdadex.roxs2.model.shooter.ShooterParameters;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeParameters;
import com.obdadex.roxs2.model.video.VideoItem;
import com.blankj.utilcode.util.ReflectUtils;

import app.util.AppHelper;

import app.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

//统一处理游戏在 3 种入口下的启动流程：
//
//视频快捷开始（使用视频的 baseParameters 启动）
//
//来自 Preset（预设模式）
//
//来自 Exercise 关卡
//
//功能：
//
//校验 Roxs 数量是否足够或一致
//
//将 Roxs 分配到 RoxsGroup
//
//构造 GameModel（并根据游戏类型进行 Body Control / Ball Passing / SequencePlus / Competition / LED Program / OpenReact3 的专用处理）
//
//统一启动 game（game.setGameModel(...)，用 game.setGameGroups(...) 等）
public final class GameLauncher {
	/**
	 * Context and game are cleared by release(), and nearly every method dereferences them, so
	 * start() must run before release().
	 */
	public Context context;
	public Game game;
	public final int gameId;
	public final int minDeviceCount;
	/**
	 * Each constructor sets exactly one of video, preset and level; applyGroups checks them in
	 * that order to pick the title, the preset info and the use type.
	 */
	public VideoItem video;
	public SuperPreset preset;
	/**
	 * Raw parameters taken from the source; applyGroups casts them to the parameter class that
	 * matches gameId, so an object of the wrong type throws ClassCastException.
	 */
	public Object baseParameters;
	/**
	 * True runs startAllRoxs with every connected unit, false picks among existing groups; the
	 * exercise constructor always sets it true.
	 */
	public boolean isFresh;
	public LaunchCallback listener;
	public Exercise.ExerciseLevel level;

	//启动模式管理 - 封装启动模式判断和变量管理
	private static final int MODE_SELECT = 0;        // 普通变体
	private static final int MODE_ALL = 1;        // C变体
	private static final int MODE_GROUP = 2; // 竞赛 / LED 程序

	/**
	 * One of the MODE_ constants, set once by the constructor.
	 */
	public int mode;
	/**
	 * Required ROX count per group, entry i for group i; start() fills it for MODE_ALL and
	 * MODE_GROUP when the parameters implement IBaseParametersGroupInfo.
	 */
	public List<Integer> groupRoxNums;
	/**
	 * start() sets singleGroup and requiredRoxs only when groupRoxNums is non-empty, and sets
	 * requiredRoxs only for a one-entry list; otherwise requiredRoxs keeps its default of 0.
	 */
	public boolean singleGroup;
	public int requiredRoxs;
	/**
	 * Ends true only when every chosen group has exactly the required count; for video launches it
	 * selects the "drill" use type instead of "program".
	 */
	public boolean allRoxsMatched;


	/**
	 * Shared RoxsGroup list from App.instance, which this class reads but does not modify;
	 * selectGroups matches it to groupRoxNums by position.
	 */
	public final ArrayList allGroups;

	/**
	 * Reports the outcome of a launch; an error carries a numeric code and a user-facing message.
	 */
	public interface LaunchCallback {
		void onSuccess();
		void onError(int code, String message);
	}


	/**
	 * Drops the context, game and source references, while listener, level and allGroups keep
	 * theirs; calling start() after this would dereference null.
	 */
	public final void release(){
		context = null;
		game = null;
		video = null;
		preset = null;
		baseParameters = null;
		groupRoxNums = null;
	}



	// 将所有已连接的 ROXs 作为一组使用
	public final void startAllRoxs() {
		// collectSubRoxs supplies every connected unit, and each branch below that succeeds puts
		// all of them into one RoxsGroup with index 0, so this path never splits units between
		// groups.
		ArrayList allRoXs = App.instance.collectSubRoxs();
		int roxsCount = allRoXs.size();

		switch (mode) {
			case MODE_SELECT:
				//来自 Exercise 时需要判断ROXs数量是否足够
				if (level != null && roxsCount < level.roxs_num) {
					showNotEnough(level.roxs_num);
					return;
				}
				// Without a video the target is -1, which no list size can equal, so
				// allRoxsMatched ends false; with 5 units connected and a video needing 5, it ends
				// true.
				if (roxsCount >= minDeviceCount) {
					int requiredCount = video != null ? video.getRocksNum() : -1;
					allRoxsMatched = (roxsCount == requiredCount);
					applyGroups(new ArrayList<>(Collections.singletonList(new RoxsGroup(0, allRoXs))));
				} else {
					showNotEnough(minDeviceCount);
				}
				break;

			case MODE_ALL:
				// Variant-C games are cast to SequencePlusParameters here without a type check;
				// grouped parameters never launch from this all-connected path and get the
				// per-group requirement message instead.
				SequencePlusParameters params = (SequencePlusParameters) baseParameters;
				if (params.isGroupParams()) {
					showMissingRoxs(params.getGroupRoxNum());
				} else {
					// requiredRoxs is 0 unless start() saw a one-entry group list, so in that case
					// any count passes the check below.
					int required = requiredRoxs;
					if (roxsCount >= required) {
						allRoxsMatched = true;
						applyGroups(new ArrayList<>(Collections.singletonList(new RoxsGroup(0, allRoXs))));
					} else {
						notifyError(10005, context.getString(R.string.tips_not_enough_rocks, required));
					}
				}
				break;

			case MODE_GROUP:
				// Competition and LED Program launch from the pooled units only with a single
				// group, because this path builds exactly one group; a multi-group list fails with
				// 10004.
				if (singleGroup) {
					if (roxsCount >= requiredRoxs) {
						allRoxsMatched = (roxsCount == requiredRoxs);
						applyGroups(new ArrayList<>(Collections.singletonList(new RoxsGroup(0, allRoXs))));
					} else {
						showNotEnough(requiredRoxs);
					}
				} else {
					notifyError(10004, context.getString(R.string.tips_fail_allocating_rocks_to_groups));
				}
				break;
		}
	}

	// 从已有的 RoxsGroup 中挑选分组
	public final void startSelectedRoxs() {
		// Each branch either hands a non-empty group list to applyGroups or reports one error,
		// never both.
		switch (mode) {
			case MODE_SELECT:
				ArrayList groups;


				int required = minDeviceCount;
				// Any existing group with at least minDeviceCount available units qualifies, so
				// several groups can start together; with counts 4, 2 and 3 and a minimum of 3,
				// the first and third groups are selected.
				groups = filterGroups(required);
				if (!CollectionUtils.isEmpty(groups)) {
					int requiredCount = video != null ? video.getRocksNum() : -1;
					checkAllRoxsCount(groups, requiredCount);
					applyGroups(groups);
				} else {
					notifyError(10006, context.getString(R.string.tips_fail_allocating_rocks_exact, required));
				}


				break;

			case MODE_ALL:
				boolean isGroupParams = ((SequencePlusParameters) baseParameters).isGroupParams();
				// The single-group branch requires every existing group to qualify: if one of
				// three groups falls short, the sizes differ and error 10006 is reported.
				if (!isGroupParams && singleGroup) {
					// 单组模式
					groups = filterGroups(requiredRoxs);
					if (!CollectionUtils.isEmpty(groups) && groups.size() == allGroups.size()) {
						checkAllRoxsCount(groups, requiredRoxs);
						applyGroups(groups);
					} else {
						notifyError(10006, context.getString(R.string.tips_fail_allocating_rocks_delete, requiredRoxs));
					}
				} else {
					// 多组模式
					groups = selectGroups(groupRoxNums);
					// selectGroups skips groups that fall short, so a result smaller than
					// groupRoxNums means at least one position failed.
					if (!CollectionUtils.isEmpty(groups) && groups.size() == groupRoxNums.size()) {
						checkRoxsCounts(groups, groupRoxNums);
						applyGroups(groups);
					} else {
						showMissingRoxs(groupRoxNums);
					}
				}
				break;

			case MODE_GROUP:
				// Unlike the variant-C single-group branch, this accepts any non-empty subset of
				// qualifying groups.
				if (singleGroup) {
					groups = filterGroups(requiredRoxs);
					if (!CollectionUtils.isEmpty(groups)) {
						checkAllRoxsCount(groups, requiredRoxs);
						applyGroups(groups);
					} else {
						notifyError(10006, context.getString(R.string.tips_fail_allocating_rocks_exact, requiredRoxs));
					}
				} else {
					groups = selectGroups(groupRoxNums);
					if (!CollectionUtils.isEmpty(groups) && groups.size() == groupRoxNums.size()) {
						checkRoxsCounts(groups, groupRoxNums);
						applyGroups(groups);
					} else {
						showMissingRoxs(groupRoxNums);
					}
				}
				break;
		}




	}

	/**
	 * Resets allRoxsMatched to true, then clears it at the first group whose available count
	 * excluding RFID differs from requiredCount; a target of -1 therefore clears it for any
	 * non-empty list.
	 */
	public final void checkAllRoxsCount(ArrayList groups, int requiredCount) {
		allRoxsMatched = true;
		for (Object obj : groups) {
			RoxsGroup group = (RoxsGroup) obj;
			if (group.getAvailableRoxsCountExcludeRfid() != requiredCount) {
				allRoxsMatched = false;
				break;
			}
		}
	}

	/**
	 * Compares groups with their required counts pairwise by index; if the sizes differ the loop
	 * is skipped and the flag stays true, so callers compare sizes first.
	 */
	public final void checkRoxsCounts(ArrayList groups, List groupRoxNums) {
		allRoxsMatched = true;
		if (groups.size() == groupRoxNums.size()) {
			for (int i = 0; i < groups.size(); i++) {
				RoxsGroup group = (RoxsGroup) groups.get(i);
				int required = (Integer) groupRoxNums.get(i);
				if (group.getAvailableRoxsCountExcludeRfid() != required) {
					allRoxsMatched = false;
					break;
				}
			}
		}
	}

	/**
	 * Keeps, in their original order, the groups whose available count excluding RFID is at least
	 * requiredRoxs; an empty allGroups gives an empty list.
	 */
	public final ArrayList filterGroups(int requiredRoxs) {
		ArrayList groups = new ArrayList();
		for (RoxsGroup group : (ArrayList<RoxsGroup>) allGroups) {
			int count = group.getAvailableRoxsCountExcludeRfid();
			if (count >= requiredRoxs) {
				groups.add(group);
			} else if (count == requiredRoxs) {
				groups.add(group);
			}
		}
		return groups;
	}

	/**
	 * Pairs requirement i with group i and returns an empty list at once when there are more
	 * requirements than groups; a group that falls short is skipped rather than replaced, so
	 * requirements 3,2 against counts 3,1,5 select only the first group, and the caller's size
	 * check then fails.
	 */
	public final ArrayList selectGroups(List groupRoxNums) {
		ArrayList selected = new ArrayList();
		if (groupRoxNums.size() > allGroups.size()) {
			return selected;
		}

		for (int i = 0; i < groupRoxNums.size(); i++) {
			RoxsGroup group = (RoxsGroup) allGroups.get(i);
			int count = group.getAvailableRoxsCountExcludeRfid();
			int required = (Integer) groupRoxNums.get(i);

			if (count >= required) {
				selected.add(group);
			} else if (count == required) {
				selected.add(group);
			}
		}
		return selected;
	}


	public final void showNotEnough(int required) {
		notifyError(10005, context.getString(R.string.tips_not_enough_rocks, required));
	}

	public final void showMissingRoxs(List<Integer> required) {
		// Builds one fragment per group from a format that takes the count and the 1-based group
		// number, joins the fragments with ", " and wraps them in a single 10006 message.
		String disconnectedText = context.getString(R.string.tips_fail_allocating_rocks_digit);
		StringBuilder missingRoxs = new StringBuilder();
		for (int i = 0; i < required.size(); i++) {
			Integer count = required.get(i);
			if (missingRoxs.length() != 0) {
				missingRoxs.append(", ");
			}
			missingRoxs.append(String.format(disconnectedText, count, i + 1));
		}
		notifyError(10006, context.getString(R.string.tips_fail_allocating_rocks, missingRoxs.toString()));
	}

	public final void applyGroups(ArrayList groups) {
		// Title and Preset both come from the first non-null of video, preset and level.
		String videoTitle = "";
		String videoUid = "";
		if (video != null) {
			videoTitle = video.title;

		} else if (preset != null) {
			videoTitle = preset.preset_title;
		} else if (level != null) {
			videoTitle = level.title;
		}

		Preset currentPreset = null;
		if (video != null) {
			currentPreset = video.getParamPresetInfo();
		} else if (preset != null) {
			currentPreset = new Preset(preset.id, preset.preset_title,
					preset.preset_description, preset.img, preset.img_url, preset.getVideo_uid());

		} else if (level != null) {
			currentPreset = new Preset(level.title, "", level.uid);
		}


		GameModel tempGameModel = null;

		// Each supported id casts baseParameters to its own parameter class, builds the GameModel
		// and passes the parameters and the preset to the game; an unknown id or null parameters
		// leave the model null, which ends in error 10002.
		switch (gameId) {
			case 35://BodyControl
				BodyControlParameters params35 = (BodyControlParameters) baseParameters;
				if (params35 != null) {
					tempGameModel = params35.getGameModel(videoTitle);
					game.setBodyControlParameters(params35, currentPreset);
				}
				break;
			case 36://BallPassing
				BallPassingParameters params36 = (BallPassingParameters) baseParameters;
				if (params36 != null) {
					tempGameModel = params36.getGameModel(videoTitle);
					game.setBallPassingParameters(params36, currentPreset);
				}
				break;
			case 37://Shooter
			case 39:
				ShooterParameters params37 = (ShooterParameters) baseParameters;
				if (params37 != null) {
					tempGameModel = params37.getGameModel(videoTitle);
					game.setShooterParameters(params37, currentPreset);
				}
				break;
			case 40://Remote
				RemoteParameters params40 = (RemoteParameters) baseParameters;
				if (params40 != null) {
					tempGameModel = params40.getGameModel(videoTitle);
					game.setRemoteParameters(params40, currentPreset);
				}
				break;
			case 42://TargetPractice
				TargetPracticeParameters params42 = (TargetPracticeParameters) baseParameters;
				if (params42 != null) {
					tempGameModel = params42.getGameModel(videoTitle);
					game.setTargetPracticeParameters(params42, currentPreset);
				}
				break;
			case 34://OpenReact3
			case 44:
				OpenReact3Parameters params45 = (OpenReact3Parameters) baseParameters;
				if (params45 != null) {
					tempGameModel = params45.getGameModel(videoTitle);
					game.setOpenReact3Parameters(params45, currentPreset);
				}
				break;
			case 38://LightsOutPlus
			case 46:
				LightsOutPlusParameters params38 = (LightsOutPlusParameters) baseParameters;
				if (params38 != null) {
					tempGameModel = params38.getGameModel(videoTitle);
					game.setLightsOutPlusParameters(params38, currentPreset);
				}
				break;
			case 43://SequencePlus
			case 48:
			case 52:
				SequencePlusParameters params43 = (SequencePlusParameters) baseParameters;
				if (params43 != null) {
					tempGameModel = params43.getGameModel(videoTitle);
					game.setSequencePlusParameters(params43, currentPreset);
				}
				break;

			case 45://Competition
				CompetitionParameters params45_1 = (CompetitionParameters) baseParameters;
				if (params45_1 != null) {
					tempGameModel = params45_1.getGameModel(videoTitle);
					game.setCompetitionParameters(params45_1, currentPreset);
				}
				break;
			case 47://LED Program
				LedProgramParameters params47 = (LedProgramParameters) baseParameters;
				if (params47 != null) {
					tempGameModel = params47.getGameModel(videoTitle);
					game.setLedProgramParameters(params47, currentPreset);
				}
				break;
			case 49: //Roxs Indicator
				IndicatorParameters params49 = (IndicatorParameters) baseParameters;
				if (params49 != null) {
					tempGameModel = params49.getGameModel(videoTitle);
					game.setIndicatorParameters(params49, currentPreset);
				}
				break;

			case 50: //Memory
				MemoryParameters params50 = (MemoryParameters) baseParameters;
				if (params50 != null) {
					tempGameModel = params50.getGameModel(videoTitle);
					game.setMemoryParameters(params50, currentPreset);
				}
				break;
		}

		if (tempGameModel != null) {
			game.setGameModel(tempGameModel);
			// A video launch becomes a drill, with its uid recorded for data collection and
			// playback, only when the ROX counts match exactly; otherwise it runs as a program,
			// and a level launch is always a program.
			if (video != null) {
				if (allRoxsMatched) {
					game.setUseType("drill");
					String dataCollectionUid = video != null ? video.video_uid :
							preset != null ? preset.getVideo_uid() :
									level != null ? level.uid : "";
					game.setDataCollectionVideoUid(dataCollectionUid);
					game.setVideoStart(true);
					videoUid = video != null ? video.video_uid :
							preset != null ? preset.getVideo_uid() :
									level != null ? level.uid : "";
					game.setVideoUid(videoUid);
				} else {
					game.setUseType("program");
				}
			}
			// For a preset launch, only the data-collection uid is set here.
			if (preset != null) {
				game.setDataCollectionVideoUid(preset.getVideo_uid());
			}
			if (level != null) {
				game.setUseType("program");
			}


			ArrayList subGroups = new ArrayList();
			// getGameGroupClass supplies the concrete group type; ReflectUtils calls its
			// constructor with the RoxsGroup, so that class needs a constructor that accepts one,
			// and subGroups keeps the order of groups.
			Class tempClass = game.getGameGroupClass();
			for (Object group : groups) {
				ReflectUtils ru = ReflectUtils.reflect(tempClass);
				subGroups.add((GameGroup) ru.newInstance(group).get());
			}
			for (Object group : subGroups) {
				// Body-control groups launched from a video get their units reassigned from the
				// video's balance and total counts and skip the level step; ball-passing groups
				// turn each remaining unit into its own one-unit Gates.
				if (video != null && (group instanceof BodyControlGameGroup)) {
					((BodyControlGameGroup) group).againAssignRoxs2(video.balance_rocks_num, video.rocks_num);
					continue;
				} else if (group instanceof BallPassingGameGroup) {
					BallPassingGameGroup group4 = (BallPassingGameGroup) group;
					List<SubRoxs> remainingSubRoxsList = group4.remainingSubRoxsList;
					for (SubRoxs sub : remainingSubRoxsList) {
						Gates gates = new Gates();
						gates.roxs.add(sub);
						group4.addGates(gates);
					}
				}

				// For exercise levels, OpenReact3 groups are given the level's ROX count.
				if (level != null) {
					if (group instanceof OpenReact3GameGroup) {
						OpenReact3GameGroup group1 = (OpenReact3GameGroup) group;
						group1.setRocksNum(level.roxs_num);
					}
				}

			}

			// Groups are set on the game before the game-specific validation below, so a failed
			// validation returns with the groups already set and without any callback.
			game.setGameGroups(subGroups);
			switch (gameId) {
				case 43:
				case 48:
				case 52:
					SequencePlusParameters params43 = (SequencePlusParameters) baseParameters;
					ArrayList<SequencePlusGameGroup> sequencePlusGroups = new ArrayList<>();
					ArrayList<Integer> groupsList = new ArrayList<>();
					for (Object group : subGroups) {
						sequencePlusGroups.add((SequencePlusGameGroup) group);
						groupsList.add(((GameGroup) group).groupId);
					}
					// Only when existing groups are reused with a single-group parameter set are
					// the selected group ids passed to duplicateGroupInfo.
					if (!isFresh && singleGroup) {
						params43.duplicateGroupInfo(groupsList);
					}
					// Page type is 8 for an exercise level and 7 otherwise, and is passed on to
					// SequenceLauncher.
					int pageType = (level != null) ? 8 : 7;
					List<SequencePlusParametersGroup> groupStep = params43.getGroupStep();
					boolean success43 = SequenceLauncher.applyParameters(params43, sequencePlusGroups,
							groupStep, context, pageType,
							new SequenceLauncher.ActionListener() {
								@Override
								public void onAction() {
									if (listener != null) listener.onSuccess();
								}
							});
					// A false result stops here and skips onSuccess below; the anonymous
					// ActionListener above forwards onAction to the same listener.onSuccess.
					if (!success43) {
						return;
					}
					break;
				case 45:
					CompetitionParameters params45 = (CompetitionParameters) baseParameters;
					ArrayList<CompetitionGameGroup> competitionPlusGroups = new ArrayList<>();
					for (Object group : subGroups) {
						competitionPlusGroups.add((CompetitionGameGroup) group);
					}
					if (!isFresh && singleGroup) {
						params45.duplicateGroupInfo(competitionPlusGroups.size());
					}
					// Competition checks each group's players against group_player, and a failure
					// returns without a callback.
					boolean success = CompetitionValidator.validateGroupPlayers(competitionPlusGroups, params45.group_player, true);

					if (!success) {
						return;
					}
					break;


				case 47:
					LedProgramParameters params47 = (LedProgramParameters) baseParameters;
					ArrayList<LedProgramGameGroup> subGroup = new ArrayList<>();

					for (Object group : subGroups) {
						subGroup.add((LedProgramGameGroup) group);
					}
					if (!isFresh && singleGroup) {
						params47.duplicateGroupInfo(subGroup.size());
					}

					// LED Program groups receive their setup from group_setup, and a false result
					// returns without a callback.
					boolean success47 = AppHelper.applyProgramParameters(subGroup, params47.group_setup, true);
					if (!success47) {
						return;
					}
					break;

				default:
					break;
			}
			// 调用成功回调
			if (listener != null) {
				listener.onSuccess();
			}

		} else {
			notifyError(10002, "Unsupported Program");
		}
	}

	/**
	 * When no listener is set, the error is dropped without notice.
	 */
	public final void notifyError(int code, String msg) {
		if (listener != null) {
			listener.onError(code, msg);
		}
	}

	// 主入口方法
	public final void start() {
		// Repeats the preset constructor's check, because the notifyError there runs before any
		// listener can be attached.
		if (preset != null && baseParameters == null) {
			notifyError(10003, "Unsupported Preset");
			return;
		}

		switch (mode) {
			case MODE_SELECT:

				if (isFresh) {
					startAllRoxs();
				} else {
					startSelectedRoxs();
				}
				break;
			case MODE_GROUP:
			case MODE_ALL:
				Object params = baseParameters;
				// groupRoxNums is taken only from parameters that implement
				// IBaseParametersGroupInfo; if it stays null or empty, neither start path runs and
				// no callback fires.
				if (params instanceof IBaseParametersGroupInfo) {
					groupRoxNums = ((IBaseParametersGroupInfo) params).getGroupRoxNum();
				}

				if (!CollectionUtils.isEmpty(groupRoxNums)) {
					// A one-entry list means a single group whose count becomes requiredRoxs, so
					// [4] gives singleGroup true and requiredRoxs 4, while [3,3] leaves
					// requiredRoxs unchanged.
					singleGroup = (groupRoxNums.size() == 1);
					if (singleGroup) {
						requiredRoxs = groupRoxNums.get(0);
					}
					if (isFresh) {
						startAllRoxs();
					} else {
						startSelectedRoxs();
					}
				}
				break;
		}
	}

	//
	// 构造函数重载（3类场景）
	//
	// 视频快捷开始
	public GameLauncher(Context context, Game game, VideoItem video, boolean isFresh) {
		this.context = context;
		this.game = game;
		this.gameId = game.getId();

		this.minDeviceCount = game.getGameRequirements().getMinDeviceCount();
		this.video = video;
		this.baseParameters = video.getBaseParameters();
		this.isFresh = isFresh;

		allGroups = App.instance.roxsGroups;
		// Variant-C ids use MODE_ALL, ids 47 and 45 use MODE_GROUP and every other id uses
		// MODE_SELECT; each constructor applies this same rule.
		if (GameRegistry.isVariantC(gameId)) {
			mode = MODE_ALL;
		} else {
			if (gameId == 47
					|| gameId == 45) {
				mode = MODE_GROUP;
			} else {
				mode = MODE_SELECT;
			}
		}
	}

	//预设
	public GameLauncher(SupportActivity context, Game game, SuperPreset preset, boolean isFresh) {
		allGroups = App.instance.roxsGroups;
		this.context = context;
		this.game = game;
		this.gameId = game.getId();
		this.minDeviceCount = game.getGameRequirements().getMinDeviceCount();
		this.preset = preset;

		baseParameters = preset.getBaseParameters();
		// With null parameters the constructor returns early, leaving isFresh false and mode at
		// MODE_SELECT; start() then reports 10003 once a listener is set.
		if (baseParameters == null) {
			notifyError(10003, "Unsupported Preset");
			return;
		}

		this.isFresh = isFresh;

		if (GameRegistry.isVariantC(gameId)) {
			mode = MODE_ALL;
		} else {
			if (gameId == 47
					|| gameId == 45) {
				mode = MODE_GROUP;
			} else {
				mode = MODE_SELECT;
			}
		}
	}

	//Exercise
	public GameLauncher(SupportActivity context, Game game, Exercise.ExerciseLevel level) {

		this.context = context;
		this.game = game;
		this.gameId = game.getId();
		minDeviceCount = game.getGameRequirements().getMinDeviceCount();
		this.level = level;
		baseParameters = level.getBaseParameters();
		// Exercise launches always take the all-connected path, which is where the level's ROX
		// count is checked.
		isFresh = true;
		allGroups = App.instance.roxsGroups;

		if (GameRegistry.isVariantC(gameId)) {
			mode = MODE_ALL;
		} else {
			if (gameId == 47
					|| gameId == 45) {
				mode = MODE_GROUP;
			} else {
				mode = MODE_SELECT;
			}
		}
	}



}
