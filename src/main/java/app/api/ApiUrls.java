/*
 * Holds the app's URLs as static strings built when the class initializes. baseUrl, normalized to
 * end in a slash, is the root; API and WEB add the "api/" and "web/" prefixes; each endpoint
 * appends its path. Web pages add PAGE_TOKENS, whose bracketed tokens stay literal here. Aliases
 * are assigned from the field they copy, so editing that one path moves every alias with it.
 */
package app.api;

/**
 * Every endpoint the app calls, and the web pages its WebView tabs load. One endpoint can stand
 * under several names (callers spell them differently); those names hold the same URL.
 * <p>
 * The base URL is a setting: the system property {@code roxs.base.url}, read once when this class
 * loads, with a loopback default. It points the app at this machine's backend stand-in.
 * Web page URLs carry the tokens that {@code RoxsUtils.replaceTemplateTokens} fills in.
 */
public final class ApiUrls {

    /**
     * Static fields initialize in the order they appear, so baseUrl must stay above API and WEB;
     * below them they would read null and begin with "null". withSlash turns a value ending in
     * ":8080" into ":8080/", so "api/" starts a new path segment instead of joining the port as
     * ":8080api/".
     */
    public static final String baseUrl = withSlash(System.getProperty("roxs.base.url", "http://127.0.0.1:8080/"));

    private static final String API = baseUrl + "api/";

    private static final String WEB = baseUrl + "web/";

    /** Query tokens every web page gets. */
    private static final String PAGE_TOKENS = "?token=[token]&ua=[X-User-Agent]&custom_role=[custom_role]&club_license=[club_license]";

    // accounts
    public static final String loginUrl = API + "user/login";
    public static final String registerUrl = API + "user/register";
    public static final String logoutUrl = API + "user/logout";
    public static final String resetPasswordUrl = API + "user/password/reset";
    /**
     * This is the parent path of resetPasswordUrl ("user/password" vs "user/password/reset"); the
     * two are separate endpoints, not aliases.
     */
    public static final String CHANGE_PWD_URL = API + "user/password";
    public static final String deleteAccountUrl = API + "user/delete";
    public static final String CAPTCHA_URL = API + "captcha";
    public static final String personalUrl = API + "user/personal";
    public static final String avatarKeyUrl = API + "user/avatar";
    public static final String uploadUrl = API + "user/device";

    // athletes and clubs
    public static final String athleteUrl = API + "athletes";
    public static final String ATHLETE_URL = athleteUrl;
    public static final String clubAthletesUrl = API + "club/athletes";
    public static final String clubAthleteUrl = API + "club/athlete";
    public static final String clubRelationUrl = API + "club/relation";
    public static final String CLUB_RELATION_URL = clubRelationUrl;

    // file uploads: a token, then a presigned form upload to the token's url
    public static final String filesTokenUrl = API + "files/token";
    /**
     * Each of these five names, filesUploadUrl included, resolves to the token endpoint.
     */
    public static final String fileTokenUrl = filesTokenUrl;
    public static final String filesUploadTokenUrl = filesTokenUrl;
    public static final String filesUploadUrl = filesTokenUrl;
    public static final String FILES_UPLOAD_TOKEN_URL = filesTokenUrl;
    public static final String UPLOAD_TOKEN_URL = filesTokenUrl;

    // presets
    public static final String customGameUrl = API + "presets/custom";
    /**
     * PRESET_URL is "presets" and customGameUrl its "presets/custom" subpath; they are different
     * endpoints.
     */
    public static final String PRESET_URL = API + "presets";

    // results and sessions
    public static final String statsUploadUrl = API + "results/stats";
    public static final String assignResultUrl = API + "results/assign";
    public static final String saveResultUrl = API + "results";
    /**
     * saveResult is the bare "results" path; saveResultBeatMeUrl and the other results entries are
     * subpaths of it.
     */
    public static final String saveResult = saveResultUrl;
    public static final String saveResultBeatMeUrl = API + "results/beat-me";
    public static final String saveSession = API + "sessions/save";
    public static final String SESSION_SAVE_URL = saveSession;
    public static final String SESSION_RESULT_URL = API + "sessions/result";
    public static final String sessionCollectionUrl = API + "sessions/collection";
    public static final String multiPlayerScoreUrl = API + "sessions/multi-player-score";
    public static final String MULTI_PLAYER_SCORE_URL = multiPlayerScoreUrl;
    /**
     * The singular "session" is separate from the "sessions/..." paths above, and collectionUrl
     * separate from sessionCollectionUrl.
     */
    public static final String sessionUrl = API + "session";
    public static final String collectionUrl = API + "collection";
    public static final String PROGRAMS_VIDEO = API + "programs/videos";
    /**
     * The trailing slash makes text appended after it the next path segment.
     */
    public static final String EXERCISE_DETAIL_URL = API + "exercises/";
    /**
     * The {exercise_uid} placeholder uses braces, unlike the bracketed page tokens, and nothing in
     * this class replaces it.
     */
    public static final String EXERCISE_LEVEL_URL = API + "exercises/{exercise_uid}/level";

    // devices
    public static final String macsUrl = API + "devices/macs";
    public static final String subRoxsReportUrl = API + "devices/sub-report";
    public static final String uploadSn = API + "devices/sn";

    // usage data, logs and reports (stored)
    public static final String gameEventUrl = API + "data/game-events";
    public static final String errorUrl = API + "data/errors";
    public static final String workoutPlayedUrl = API + "data/workout-played";
    public static final String WORKOUT_PLAYED = workoutPlayedUrl;
    public static final String workoutBrowseUrl = API + "data/workout-browse";
    public static final String WORKOUT_BROWSE_URL = workoutBrowseUrl;
    public static final String usersUsedUrl = API + "data/users-used";
    public static final String USERS_USED_URL = usersUsedUrl;
    public static final String pagePathUrl = API + "data/page-path";
    public static final String PAGE_PATH_URL = pagePathUrl;
    public static final String logUploadUrl = API + "data/logs";
    public static final String LOG_URL = logUploadUrl;
    public static final String eventDiagnosticUrl = API + "data/event-diagnostic";
    public static final String DIAGNOSIS_URL = API + "data/diagnosis";
    public static final String DISCONNECTION_FEEDBACK = API + "data/disconnection-feedback";
    public static final String LAUNCH_REPORT = API + "data/launch";
    public static final String SERVER_TEST_URL = API + "ping";

    // web pages
    public static final String EXPLORE_URL = WEB + "explore" + PAGE_TOKENS;
    public static final String SESSIONS_URL = WEB + "sessions" + PAGE_TOKENS;
    public static final String MY_PRESETS_URL = WEB + "my-presets" + PAGE_TOKENS;
    public static final String ANALYTICS_URL = WEB + "analytics" + PAGE_TOKENS;
    public static final String HOW_TO_URL = WEB + "how-to" + PAGE_TOKENS;
    public static final String ACTIVITY_URL = WEB + "activity" + PAGE_TOKENS;
    public static final String EXERCISE_URL = WEB + "exercises" + PAGE_TOKENS;
    /**
     * PAGE_TOKENS already opens the query with "?", so the extra token joins with "&", ending
     * "...&club_license=[club_license]&exercise_uid=[exercise_uid]".
     */
    public static final String EXERCISE_DETAIL_WEB_URL = WEB + "exercise-detail" + PAGE_TOKENS + "&exercise_uid=[exercise_uid]";
    public static final String EXERCISE_WEB_URL = WEB + "exercise" + PAGE_TOKENS + "&exercise_uid=[exercise_uid]";
    public static final String CLUB_ATHLETE_URL = WEB + "club-athletes" + PAGE_TOKENS;
    public static final String CLUB_STAFF_URL = WEB + "club-staff" + PAGE_TOKENS;
    public static final String PARENT_URL = WEB + "parent" + PAGE_TOKENS;
    public static final String DEBUG_TOOLS_URL = WEB + "debug-tools" + PAGE_TOKENS;
    public static final String REMOTE_START_URL = WEB + "remote-start" + PAGE_TOKENS;
    public static final String videoDetail = WEB + "video-detail" + PAGE_TOKENS;

    // names the video details screen gives two of the endpoints above
    public static final String presetSaveUrl = customGameUrl;

    /**
     * Private, so the class is never instantiated.
     */
    private ApiUrls() {
    }

    /**
     * Adds a slash only when one is missing: "x/" stays "x/" and "x" becomes "x/".
     */
    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
