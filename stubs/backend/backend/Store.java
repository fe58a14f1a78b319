/*
 * Stand-in for the app's backend (not the real service): the state behind BackendServer.
 * It keeps in memory what the app sends (accounts, tokens, captchas, athletes, club athletes,
 * presets, results, sessions, device bindings, uploaded files and every usage/log upload) and
 * answers from that. The club licence is never granted: it stays INACTIVE.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the accounts, tokens, captchas, athletes, club athletes, presets, device bindings, files
 * and upload records in in-memory maps, and answers each call from that state alone. Its public
 * methods are synchronized on the instance, and a broken rule surfaces as a Failure carrying a
 * code and a message. A captcha must first pass verifyCaptcha, then register or sendResetCode uses
 * it up. A token from newToken finds its user until logout, a password change or deleting the
 * account drops it. Athletes, club athletes, presets and records all take ids from one shared
 * counter.
 */
public final class Store {

    /** The only licence state this stand-in hands out. */
    public static final String CLUB_LICENSE = "INACTIVE";

    /** An app-level failure: the envelope's meta code and message. */
    public static final class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class User {
        public String uid;
        public String email;
        public String password;
        public String nickname;
        public String country;
        public String birth;
        public String role;
        public String avatar = "";
        public String partner = "";
        /** The club role the backend gives at login; a club's staff set it on the web, a run sets it here. */
        public String customRole = "general_user";
        public List<String> interest = new ArrayList<>();
        public List<String> goals = new ArrayList<>();
        public int status = 1;
        public long loginAt;
    }

    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];

    final Map<String, User> usersByEmail = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** Captcha codes handed out, by client; codes the client proved it read. */
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, String> verifiedCaptchas = new HashMap<>();
    /** Password reset codes by e-mail (the mails "sent" are stored as records of kind "mail"). */
    final Map<String, String> resetCodes = new HashMap<>();
    final Map<String, List<JsonObject>> athletes = new HashMap<>();
    final Map<String, List<JsonObject>> clubAthletes = new HashMap<>();
    final Map<String, List<JsonObject>> presets = new HashMap<>();
    final Map<String, List<JsonObject>> devices = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** Every stored upload by kind (results, logs, usage data, reports ...). */
    final Map<String, List<JsonObject>> records = new LinkedHashMap<>();
    /** The catalogue the web pages list: sessions, collections, program videos, exercises. */
    final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    final Map<String, JsonObject> collections = new LinkedHashMap<>();
    final Map<String, JsonObject> exercises = new LinkedHashMap<>();
    final List<JsonObject> programVideos = new ArrayList<>();
    private int nextId = 1;

    public Store() {
        random.nextBytes(signingKey);
    }

    // ---- accounts ----

    public synchronized String newCaptcha(String client, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(3));
        }
        captchas.put(client, code.toString());
        return code.toString();
    }

    /** The last captcha handed to a client (what a user reads off the images). */
    public synchronized String captchaFor(String client) {
        return captchas.get(client);
    }

    public synchronized boolean verifyCaptcha(String client, String code) {
        String expected = captchas.remove(client);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        verifiedCaptchas.put(client, code);
        return true;
    }

    private void useVerifiedCaptcha(String client, String code) {
        String verified = verifiedCaptchas.get(client);
        if (verified == null || !verified.equals(code)) {
            throw new Failure(400, "Verification code is invalid");
        }
        verifiedCaptchas.remove(client);
    }

    public synchronized User register(String client, JsonObject body) {
        String email = text(body, "email").trim().toLowerCase();
        String password = text(body, "password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(400, "Email format is incorrect");
        }
        if (password.length() < 6) {
            throw new Failure(400, "Password must be at least 6 characters");
        }
        if (usersByEmail.containsKey(email)) {
            throw new Failure(409, "This email is already registered");
        }
        useVerifiedCaptcha(client, text(body, "code"));
        User user = new User();
        user.uid = newUid();
        user.email = email;
        user.password = password;
        user.nickname = text(body, "nickname");
        user.country = text(body, "country");
        user.birth = text(body, "birth");
        user.role = text(body, "role");
        user.interest = strings(body.get("interest"));
        user.goals = strings(body.get("goals"));
        usersByEmail.put(email, user);
        return user;
    }

    public synchronized User login(String email, String password) {
        User user = usersByEmail.get(email == null ? "" : email.trim().toLowerCase());
        if (user == null) {
            throw new Failure(404, "User does not exist");
        }
        if (!user.password.equals(password)) {
            throw new Failure(400, "Incorrect email or password");
        }
        user.loginAt = System.currentTimeMillis();
        return user;
    }

    public synchronized String newToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, user.uid);
        return token;
    }

    public synchronized User userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        if (uid == null) {
            return null;
        }
        for (User user : usersByEmail.values()) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    public synchronized void logout(String token) {
        tokens.remove(token);
    }

    /** Mails a 6-digit code to the user (stored as a "mail" record) after a read captcha. */
    public synchronized void sendResetCode(String client, String email, String imgCode) {
        User user = usersByEmail.get(email == null ? "" : email.trim().toLowerCase());
        if (user == null) {
            throw new Failure(404, "User does not exist");
        }
        useVerifiedCaptcha(client, imgCode);
        String code = String.format("%06d", random.nextInt(1000000));
        resetCodes.put(user.email, code);
        JsonObject mail = new JsonObject();
        mail.addProperty("to", user.email);
        mail.addProperty("code", code);
        record("mail", user, mail);
    }

    public synchronized void resetPassword(String email, String code, String newPassword) {
        String key = email == null ? "" : email.trim().toLowerCase();
        String expected = resetCodes.get(key);
        if (expected == null || !expected.equals(code)) {
            throw new Failure(400, "Verification code is incorrect");
        }
        if (newPassword == null || newPassword.length() < 6) {
            throw new Failure(400, "Password must be at least 6 characters");
        }
        resetCodes.remove(key);
        usersByEmail.get(key).password = newPassword;
    }

    public synchronized void changePassword(User user, String password, String newPassword) {
        if (!user.password.equals(password)) {
            throw new Failure(400, "The old password is incorrect");
        }
        if (newPassword == null || newPassword.length() < 6) {
            throw new Failure(400, "Password must be at least 6 characters");
        }
        user.password = newPassword;
        tokens.values().removeIf(uid -> uid.equals(user.uid));
    }

    /** Deletes the account and all it owns. A null password is the developer tool's delete. */
    public synchronized void deleteAccount(String email, String password) {
        User user = usersByEmail.get(email == null ? "" : email.trim().toLowerCase());
        if (user == null) {
            throw new Failure(404, "User does not exist");
        }
        if (password != null && !user.password.equals(password)) {
            throw new Failure(400, "Incorrect email or password");
        }
        usersByEmail.remove(user.email);
        tokens.values().removeIf(uid -> uid.equals(user.uid));
        athletes.remove(user.uid);
        clubAthletes.remove(user.uid);
        presets.remove(user.uid);
        devices.remove(user.uid);
    }

    public synchronized JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("email", user.email);
        json.addProperty("nickname", user.nickname);
        json.addProperty("avatar", user.avatar);
        json.addProperty("gender", 0);
        json.addProperty("club_license", CLUB_LICENSE);
        json.addProperty("club_id", 0);
        json.addProperty("coach_id", 0);
        json.addProperty("athlete_id", 0);
        json.addProperty("custom_role", user.customRole);
        return json;
    }

    public synchronized JsonObject personal(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("nickname", user.nickname);
        json.addProperty("role", user.role);
        json.addProperty("birth_date", user.birth);
        json.addProperty("avatar", user.avatar);
        json.addProperty("country", user.country);
        json.addProperty("partner", user.partner);
        json.addProperty("login_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(user.loginAt)));
        json.addProperty("status", user.status);
        json.add("interest", array(user.interest));
        json.add("goals", array(user.goals));
        return json;
    }

    public synchronized void editPersonal(User user, JsonObject body) {
        if (body.has("nickname")) user.nickname = text(body, "nickname");
        if (body.has("name")) user.nickname = text(body, "name");
        if (body.has("birth_date")) user.birth = text(body, "birth_date");
        if (body.has("birth")) user.birth = text(body, "birth");
        if (body.has("country")) user.country = text(body, "country");
        if (body.has("role")) user.role = text(body, "role");
        if (body.has("interest")) user.interest = strings(body.get("interest"));
        if (body.has("goals")) user.goals = strings(body.get("goals"));
        if (body.has("status")) user.status = body.get("status").getAsInt();
    }

    // ---- athletes and the club ----

    public synchronized List<JsonObject> athletes(User user) {
        return athletes.computeIfAbsent(user.uid, k -> new ArrayList<>());
    }

    public synchronized int addAthlete(User user, String name, String email, String birth, String avatarUrl) {
        if (name == null || name.trim().isEmpty()) {
            throw new Failure(400, "Athlete name is required");
        }
        JsonObject athlete = new JsonObject();
        int id = nextId++;
        athlete.addProperty("id", id);
        athlete.addProperty("athlete", name.trim());
        athlete.addProperty("email", email == null ? "" : email);
        athlete.addProperty("birth_year", birth == null ? "" : birth);
        athlete.addProperty("avatar", avatarUrl == null ? "" : avatarUrl);
        athlete.addProperty("sn", "");
        athlete.addProperty("status", 1);
        athletes(user).add(athlete);
        return id;
    }

    public synchronized void editAthlete(User user, int id, Map<String, String> fields) {
        JsonObject athlete = byId(athletes(user), id, "Athlete does not exist");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                athlete.addProperty(field.getKey(), field.getValue());
            }
        }
    }

    public synchronized List<JsonObject> clubAthletes(User user) {
        return clubAthletes.computeIfAbsent(user.uid, k -> new ArrayList<>());
    }

    public synchronized int addClubAthlete(User user, JsonObject body) {
        String name = text(body, "first_name").isEmpty() ? text(body, "athlete") : text(body, "first_name");
        if (name.trim().isEmpty()) {
            name = text(body, "nickname");
        }
        if (name.trim().isEmpty()) {
            throw new Failure(400, "Athlete name is required");
        }
        JsonObject athlete = new JsonObject();
        int id = nextId++;
        athlete.addProperty("id", id);
        athlete.addProperty("first_name", name.trim());
        athlete.addProperty("last_name", text(body, "last_name"));
        athlete.addProperty("email", text(body, "email"));
        athlete.addProperty("number", text(body, "number"));
        athlete.addProperty("dev_sn", text(body, "dev_sn"));
        athlete.addProperty("user_id", 0);
        athlete.addProperty("club_id", 0);
        athlete.addProperty("license", CLUB_LICENSE);
        athlete.addProperty("create_time", now());
        athlete.add("levels", new JsonObject());
        clubAthletes(user).add(athlete);
        return id;
    }

    /** The club athletes, each with its level for one exercise (null without one). */
    public synchronized JsonArray clubAthletesFor(User user, String exerciseUid) {
        JsonArray list = new JsonArray();
        for (JsonObject athlete : clubAthletes(user)) {
            JsonObject copy = athlete.deepCopy();
            JsonObject levels = (JsonObject) copy.remove("levels");
            JsonElement level = exerciseUid == null || levels == null ? null : levels.get(exerciseUid);
            if (level != null) {
                JsonObject bean = new JsonObject();
                bean.addProperty("club_athlete_id", athlete.get("id").getAsInt());
                bean.addProperty("athlete_id", 0);
                bean.addProperty("exercise_uid", exerciseUid);
                bean.addProperty("level", level.getAsString());
                copy.add("level", bean);
            }
            list.add(copy);
        }
        return list;
    }

    /** Records an athlete's level in an exercise: on a club athlete, or on the user's athlete. */
    public synchronized void setExerciseLevel(User user, String exerciseUid, JsonObject body) {
        String level = text(body, "level");
        if (body.has("club_athlete_id")) {
            JsonObject athlete = byId(clubAthletes(user), body.get("club_athlete_id").getAsInt(), "Athlete does not exist");
            athlete.getAsJsonObject("levels").addProperty(exerciseUid, level);
        } else {
            int id = body.has("athlete_id") ? body.get("athlete_id").getAsInt() : -1;
            if (id > 0) {
                byId(athletes(user), id, "Athlete does not exist").addProperty("level_" + exerciseUid, level);
            }
        }
        record("exercise-level", user, body);
    }

    public synchronized JsonObject clubRelation(User user) {
        JsonObject relation = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject athlete : clubAthletes(user)) {
            JsonObject copy = athlete.deepCopy();
            copy.remove("levels");
            list.add(copy);
        }
        relation.add("athletes", list);
        relation.add("classes", new JsonArray());
        relation.add("coaches", new JsonArray());
        relation.add("teams", new JsonArray());
        return relation;
    }

    // ---- presets ----

    public synchronized List<JsonObject> presets(User user) {
        return presets.computeIfAbsent(user.uid, k -> new ArrayList<>());
    }

    public synchronized long savePreset(User user, JsonObject customGame, String fileKey, String filesBase) {
        if (text(customGame, "preset_title").trim().isEmpty()) {
            throw new Failure(400, "Preset title is required");
        }
        JsonObject preset = customGame.deepCopy();
        int id = nextId++;
        preset.addProperty("id", id);
        preset.addProperty("owner", 1);
        setImage(preset, fileKey, filesBase);
        presets(user).add(preset);
        return id;
    }

    public synchronized void editPreset(User user, JsonObject customGame, String fileKey, String filesBase) {
        long id = customGame.has("id") ? customGame.get("id").getAsLong() : -1;
        JsonObject preset = byId(presets(user), id, "Preset does not exist");
        for (Map.Entry<String, JsonElement> field : customGame.entrySet()) {
            preset.add(field.getKey(), field.getValue());
        }
        setImage(preset, fileKey, filesBase);
    }

    private void setImage(JsonObject preset, String fileKey, String filesBase) {
        if (fileKey != null && !fileKey.isEmpty()) {
            preset.addProperty("img", fileKey);
            preset.addProperty("img_url", filesBase + fileKey);
        }
    }

    public synchronized JsonArray presetsOfGame(User user, int gameId) {
        JsonArray list = new JsonArray();
        for (JsonObject preset : presets(user)) {
            if (!preset.has("game_id") || preset.get("game_id").getAsInt() == gameId) {
                list.add(preset);
            }
        }
        return list;
    }

    public synchronized void deletePreset(User user, long id) {
        presets(user).remove(byId(presets(user), id, "Preset does not exist"));
    }

    // ---- devices ----

    public synchronized void bindDevice(User user, String mac, String devUid, String sn) {
        if (mac == null || mac.isEmpty()) {
            throw new Failure(400, "mac is required");
        }
        List<JsonObject> list = devices.computeIfAbsent(user.uid, k -> new ArrayList<>());
        for (JsonObject device : list) {
            if (device.get("mac").getAsString().equalsIgnoreCase(mac)) {
                device.addProperty("sn", sn == null ? "" : sn);
                return;
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("mac", mac);
        device.addProperty("dev_uid", devUid == null || devUid.isEmpty() ? "001" : devUid);
        device.addProperty("sn", sn == null ? "" : sn);
        device.addProperty("created_at", (int) (System.currentTimeMillis() / 1000));
        list.add(device);
    }

    /** The user's bound MACs grouped by dev_uid ("001", "002"). */
    public synchronized JsonObject macs(User user) {
        JsonObject result = new JsonObject();
        result.add("001", new JsonArray());
        result.add("002", new JsonArray());
        for (JsonObject device : devices.getOrDefault(user.uid, new ArrayList<>())) {
            String group = device.get("dev_uid").getAsString();
            if (!result.has(group)) {
                result.add(group, new JsonArray());
            }
            JsonObject item = new JsonObject();
            item.addProperty("mac", device.get("mac").getAsString());
            item.addProperty("created_at", device.get("created_at").getAsInt());
            result.getAsJsonArray(group).add(item);
        }
        return result;
    }

    // ---- files: presigned form uploads ----

    /** A form policy for one key, signed with this server's key, valid for an hour. */
    public synchronized JsonObject fileToken(User user, String filePath, String fileUse, String uploadUrl) {
        String name = filePath == null ? "file" : filePath.replaceAll(".*[/\\\\]", "");
        String key = (fileUse == null || fileUse.isEmpty() ? "misc" : fileUse) + "/" + user.uid + "/"
                + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "-" + name;
        long expires = System.currentTimeMillis() + 3600_000L;
        JsonObject policyJson = new JsonObject();
        policyJson.addProperty("key", key);
        policyJson.addProperty("expires", expires);
        String policy = Base64.getEncoder().encodeToString(policyJson.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject fields = new JsonObject();
        fields.addProperty("Content-Type", "application/octet-stream");
        fields.addProperty("acl", "private");
        fields.addProperty("key", key);
        fields.addProperty("policy", policy);
        // An S3 presigned POST signs with a key derived from account credentials and names
        // AWS4-HMAC-SHA256 here. This form instead carries an HMAC-SHA256 of the base64 policy
        // under the random key made in the constructor. So only upload on this same Store instance
        // accepts it, and a policy from an earlier instance fails with 403.
        fields.addProperty("x-amz-algorithm", "HMAC-SHA256");
        fields.addProperty("x-amz-credential", user.uid);
        fields.addProperty("x-amz-date", String.valueOf(System.currentTimeMillis() / 1000));
        fields.addProperty("x-amz-signature", sign(policy));
        JsonObject token = new JsonObject();
        token.add("fields", fields);
        token.addProperty("url", uploadUrl);
        JsonObject result = new JsonObject();
        result.addProperty("file_path", filePath);
        result.add("token", token);
        return result;
    }

    /** Checks the signed policy against the form and keeps the file under its key. */
    public synchronized String upload(String key, String policy, String signature, byte[] content) {
        if (policy == null || signature == null || !sign(policy).equals(signature)) {
            throw new Failure(403, "Signature does not match");
        }
        JsonObject policyJson = com.google.gson.JsonParser.parseString(
                new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!policyJson.get("key").getAsString().equals(key)) {
            throw new Failure(403, "Key is not the one the policy allows");
        }
        if (policyJson.get("expires").getAsLong() < System.currentTimeMillis()) {
            throw new Failure(403, "Policy expired");
        }
        if (content == null) {
            throw new Failure(400, "No file");
        }
        files.put(key, content);
        return key;
    }

    /** A file the catalogue links to (a drill's video or audio), held as an upload would be. */
    public synchronized void putFile(String key, byte[] content) {
        files.put(key, content);
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- stored uploads ----

    /** Stores one upload of a kind, with who sent it and when. */
    public synchronized JsonObject record(String kind, User user, JsonObject body) {
        JsonObject record = body.deepCopy();
        record.addProperty("_id", nextId++);
        record.addProperty("_uid", user == null ? "" : user.uid);
        record.addProperty("_received", System.currentTimeMillis());
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
        return record;
    }

    public synchronized List<JsonObject> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, new ArrayList<>()));
    }

    public synchronized JsonObject snapshot() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> kind : records.entrySet()) {
            JsonArray list = new JsonArray();
            kind.getValue().forEach(list::add);
            all.add(kind.getKey(), list);
        }
        return all;
    }

    // ---- catalogue ----

    public synchronized JsonObject session(String id) {
        JsonObject session = sessions.get(id);
        if (session == null) {
            throw new Failure(404, "Session does not exist");
        }
        return session;
    }

    public synchronized JsonObject collection(String uid) {
        JsonObject collection = collections.get(uid);
        if (collection == null) {
            throw new Failure(404, "Session does not exist");
        }
        return collection;
    }

    public synchronized JsonObject exercise(String uid) {
        JsonObject exercise = exercises.get(uid);
        if (exercise == null) {
            throw new Failure(404, "Exercise does not exist");
        }
        return exercise;
    }

    public synchronized JsonArray programVideos() {
        JsonArray list = new JsonArray();
        programVideos.forEach(list::add);
        return list;
    }

    // ---- helpers ----

    private JsonObject byId(List<JsonObject> list, long id, String missing) {
        for (JsonObject item : list) {
            if (item.has("id") && item.get("id").getAsLong() == id) {
                return item;
            }
        }
        throw new Failure(404, missing);
    }

    /** Six digits of the app's base-40 alphabet, so the number the app makes of it fits the pods' 4-byte account uid. */
    private String newUid() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            uid.append(chars.charAt(random.nextInt(chars.length())));
        }
        return uid.toString();
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static String text(JsonObject json, String name) {
        JsonElement value = json == null ? null : json.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static List<String> strings(JsonElement element) {
        List<String> list = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    private static JsonArray array(List<String> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }
}
