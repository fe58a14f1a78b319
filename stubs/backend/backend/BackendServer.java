/*
 * Stand-in for the app's backend (not the real service): a small HTTP server on 127.0.0.1,
 * built on the JDK's com.sun.net.httpserver and Gson. It serves every endpoint in
 * app.api.ApiUrls under /api/, the presigned form upload under /files/, the web pages the
 * WebView tabs load under /web/, and the crash-report webhook under /robot/send; it does the work
 * from what it is sent (see Store) and answers in the app's envelope
 * {"data": ..., "meta": {"code", "message", "error"}}. /_store lists what was stored, and
 * /_catalogue/{sessions,collections,exercises,programs} adds catalogue entries.
 *
 * Start: java -cp target/test-classes:gson-2.10.1.jar backend.BackendServer [port]   (default 8080)
 * and point the app at it with -Droxs.base.url=http://127.0.0.1:PORT/
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class BackendServer {

    public final Store store = new Store();
    private final HttpServer server;
    private final Gson gson = new Gson();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    /**
     * Serves the app: on the port its base URL setting (roxs.base.url) already names, since ApiUrls reads the setting
     * once per run and an earlier test may have set it, else on a free port; then points the setting here.
     */
    public static BackendServer startForApp() throws IOException {
        String url = System.getProperty("roxs.base.url");
        BackendServer backend = start(url == null ? 0 : java.net.URI.create(url).getPort());
        System.setProperty("roxs.base.url", backend.baseUrl());
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("roxs.backend.port", 8080);
        BackendServer backend = start(port);
        backend.seedCatalogue();
        System.out.println("backend stand-in listening on " + backend.baseUrl());
    }

    // ---- one request ----

    /** What the app sent: method, path, query and form fields, JSON body, files, client. */
    static final class Call {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json;
        String client;
        String token;
        Store.User user;
    }

    /** A finished answer: status, content type, body and extra headers. */
    static final class Answer {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Call call = read(exchange);
            try {
                answer = route(call);
            } catch (Store.Failure failure) {
                answer = envelope(null, failure.code, failure.getMessage());
            }
        } catch (RuntimeException e) {
            answer = envelope(null, 500, String.valueOf(e));
        }
        answer.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        boolean empty = answer.body.length == 0;
        exchange.sendResponseHeaders(answer.status, empty ? -1 : answer.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    private Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod().toUpperCase();
        call.path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String rawType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String type = rawType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, rawType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), call);
        } else if (type.contains("json") || (body.length > 0 && (body[0] == '{' || body[0] == '['))) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            call.json = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            if (json.isJsonArray()) {
                call.json.add("list", json);
            }
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
        }
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2) cookies.put(kv[0], kv[1]);
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        call.token = auth != null ? auth.replaceFirst("(?i)^bearer\\s+", "")
                : exchange.getRequestHeaders().containsKey("token") ? exchange.getRequestHeaders().getFirst("token")
                : cookies.containsKey("token") ? cookies.get("token") : call.params.get("token");
        call.user = store.userByToken(call.token);
        call.client = cookies.getOrDefault("client", exchange.getRemoteAddress().getAddress().getHostAddress());
        return call;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                call.files.put(name.group(1), bytes);
            } else {
                call.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- routes ----

    private Answer route(Call c) {
        String p = c.path;
        String m = c.method;
        if (p.startsWith("web/")) return page(c, p.substring(4));
        if (p.startsWith("files/") && m.equals("GET")) {
            byte[] file = store.file(p.substring(6));
            Answer a = text(file == null ? "No such file" : "");
            if (file == null) {
                a.status = 404;
            } else {
                a.type = "application/octet-stream";
                a.body = file;
            }
            return a;
        }
        if (p.equals("_store")) return json(store.snapshot());
        if (p.startsWith("_catalogue/")) return addToCatalogue(p.substring(11), c);
        switch (m + " " + p) {
            case "GET api/ping":
                return text("pong");
            case "GET api/captcha":
                return captcha(c);
            case "POST api/captcha": {
                JsonObject ok = new JsonObject();
                ok.addProperty("is_ok", store.verifyCaptcha(c.client, c.params.get("img_code")) ? 1 : 0);
                return ok(ok);
            }
            case "POST api/user/register": {
                Store.User user = store.register(c.client, body(c));
                return withToken(user, store.newToken(user), "status", 1);
            }
            case "POST api/user/login": {
                Store.User user = store.login(c.params.get("email"), c.params.get("password"));
                return withToken(user, store.newToken(user), null, 0);
            }
            case "GET api/user/password/reset":
                store.sendResetCode(c.client, c.params.get("email"), c.params.get("img_code"));
                return ok(null);
            case "POST api/user/password/reset":
                store.resetPassword(c.params.get("email"), c.params.get("code"), c.params.get("new_password"));
                return ok(null);
            case "POST api/user/device":
                store.record("user-device", c.user, body(c));
                return text("ok");
            case "POST api/data/launch":
            case "POST api/data/disconnection-feedback":
            case "POST api/data/diagnosis":
            case "POST api/data/page-path":
            case "POST api/data/workout-played":
            case "POST api/data/workout-browse":
            case "POST api/data/users-used":
            case "POST api/data/game-events":
            case "POST api/data/errors":
            case "POST api/data/event-diagnostic":
            case "POST api/data/logs":
            case "POST robot/send":
                store.record(p.replaceFirst("^api/data/", ""), c.user, body(c));
                return ok(null);
            case "POST files/upload":
                return upload(c);
            default:
                break;
        }
        if (c.user == null) throw new Store.Failure(401, "Please sign in again");
        Store.User u = c.user;
        String filesBase = "http://127.0.0.1:" + port() + "/files/";
        switch (m + " " + p) {
            case "GET api/user/logout":
                store.logout(c.token);
                return ok(null);
            case "PATCH api/user/password":
                store.changePassword(u, c.params.get("password"), c.params.get("new_password"));
                return ok(null);
            case "DELETE api/user/delete":
                store.deleteAccount(c.params.get("email"), c.params.getOrDefault("password", ""));
                return ok(null);
            case "POST api/user/delete":
                store.deleteAccount(c.params.get("email"), null);
                return ok(null);
            case "GET api/user/personal":
                return ok(store.personal(u));
            case "PUT api/user/personal":
                store.editPersonal(u, body(c));
                return ok(isOk());
            case "POST api/user/avatar": {
                u.avatar = filesBase + c.params.get("key");
                JsonObject avatar = new JsonObject();
                avatar.addProperty("url", u.avatar);
                return ok(avatar);
            }
            case "GET api/athletes": {
                JsonObject list = new JsonObject();
                JsonArray athletes = new JsonArray();
                store.athletes(u).forEach(athletes::add);
                list.add("athlete_list", athletes);
                return ok(list);
            }
            case "POST api/athletes": {
                String avatarKey = c.params.get("avatar_key");
                int id = store.addAthlete(u, c.params.get("athlete"), c.params.get("email"), c.params.get("birth"),
                        avatarKey == null || avatarKey.isEmpty() ? "" : filesBase + avatarKey);
                JsonObject info = new JsonObject();
                info.addProperty("athlete_id", id);
                return ok(info);
            }
            case "PUT api/athletes": {
                Map<String, String> fields = new LinkedHashMap<>();
                fields.put("athlete", c.params.get("athlete"));
                fields.put("email", c.params.get("email"));
                fields.put("birth_year", c.params.get("birth"));
                String avatarKey = c.params.get("avatar_key");
                fields.put("avatar", avatarKey == null || avatarKey.isEmpty() ? null : filesBase + avatarKey);
                store.editAthlete(u, Integer.parseInt(c.params.getOrDefault("athlete_id", "-1")), fields);
                return ok(null);
            }
            case "GET api/club/athletes":
                return ok(store.clubAthletesFor(u, c.params.get("exercise_uid")));
            case "POST api/club/athlete": {
                JsonObject info = new JsonObject();
                info.addProperty("athlete_id", store.addClubAthlete(u, body(c)));
                return ok(info);
            }
            case "GET api/club/relation":
                return ok(store.clubRelation(u));
            case "GET api/files/token":
                return ok(store.fileToken(u, c.params.get("file_path"), c.params.get("file_use"),
                        "http://127.0.0.1:" + port() + "/files/upload"));
            case "POST api/presets/custom": {
                JsonObject info = new JsonObject();
                info.addProperty("id", store.savePreset(u, customGame(c), c.params.get("file_key"), filesBase));
                return ok(info);
            }
            case "PUT api/presets/custom":
                store.editPreset(u, customGame(c), c.params.get("file_key"), filesBase);
                return ok(null);
            case "GET api/presets":
                return ok(store.presetsOfGame(u, Integer.parseInt(c.params.getOrDefault("game_id", "0"))));
            case "DELETE api/presets":
                store.deletePreset(u, Long.parseLong(c.params.getOrDefault("id", "-1")));
                return ok(null);
            case "POST api/results/stats":
                store.record("results-stats", u, body(c));
                return ok(isOk());
            case "POST api/results":
            case "POST api/results/assign":
            case "POST api/results/beat-me":
            case "POST api/sessions/save":
            case "POST api/sessions/result":
            case "POST api/sessions/collection":
            case "POST api/sessions/multi-player-score":
            case "POST api/session":
                store.record(p.replaceFirst("^api/", ""), u, body(c));
                return ok(isOk());
            case "GET api/session":
                return ok(store.session(c.params.get("session_id")));
            case "GET api/collection":
                return ok(store.collection(c.params.get("session_uid")));
            case "GET api/programs/videos":
                return ok(store.programVideos());
            case "GET api/devices/macs":
                return ok(store.macs(u));
            case "POST api/devices/sn":
                store.bindDevice(u, c.params.get("mac"), c.params.get("dev_uid"), c.params.get("sn"));
                return ok(null);
            case "POST api/devices/sub-report": {
                JsonObject report = body(c);
                if (report.has("macs")) {
                    for (JsonElement mac : report.getAsJsonArray("macs")) {
                        JsonObject item = mac.getAsJsonObject();
                        store.bindDevice(u, Store.text(item, "mac"), Store.text(item, "dev_uid"), Store.text(item, "sn"));
                    }
                }
                store.record("sub-report", u, report);
                return ok(null);
            }
            default:
                break;
        }
        if (p.matches("api/exercises/[^/]+/level") && (m.equals("POST") || m.equals("PUT"))) {
            store.setExerciseLevel(u, p.split("/")[2], body(c));
            return ok(isOk());
        }
        if (p.matches("api/exercises/[^/]+") && m.equals("GET")) {
            return ok(store.exercise(p.split("/")[2]));
        }
        throw new Store.Failure(404, "No endpoint " + m + " /" + p);
    }

    /** The request's JSON body, or its fields as a JSON object. */
    private static JsonObject body(Call c) {
        JsonObject body = c.json != null ? c.json.deepCopy() : new JsonObject();
        c.params.forEach(body::addProperty);
        return body;
    }

    private static JsonObject customGame(Call c) {
        String json = c.params.get("custom_game");
        if (json == null || json.isEmpty()) throw new Store.Failure(400, "custom_game is required");
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static JsonObject isOk() {
        JsonObject ok = new JsonObject();
        ok.addProperty("is_ok", 1);
        return ok;
    }

    private Answer withToken(Store.User user, String token, String extra, int extraValue) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user", store.userJson(user));
        if (extra != null) data.addProperty(extra, extraValue);
        Answer a = ok(data);
        a.headers.put("Set-Cookie", "token=" + token + "; Path=/; HttpOnly");
        return a;
    }

    /** Images of three pods, one lit per digit: left = 0, right = 1, centre = 2. */
    private Answer captcha(Call c) {
        String code = store.newCaptcha(c.client, 4);
        JsonArray images = new JsonArray();
        for (char digit : code.toCharArray()) {
            images.add("data:image/png;base64," + podImage(digit == '0' ? 0 : digit == '1' ? 2 : 1));
        }
        return ok(images);
    }

    private static String podImage(int litColumn) {
        BufferedImage image = new BufferedImage(180, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 180, 60);
        for (int i = 0; i < 3; i++) {
            g.setColor(i == litColumn ? Color.GREEN : Color.DARK_GRAY);
            g.fillOval(i * 60 + 10, 10, 40, 40);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The presigned form upload: 204 with the stored file's Location. */
    private Answer upload(Call c) {
        byte[] content = c.files.isEmpty() ? null : c.files.values().iterator().next();
        String key = store.upload(c.params.get("key"), c.params.get("policy"), c.params.get("x-amz-signature"), content);
        Answer a = new Answer();
        a.status = 204;
        a.headers.put("Location", "http://127.0.0.1:" + port() + "/files/" + key);
        return a;
    }

    /** A plain page for each WebView tab, showing who is signed in and what the page got. */
    private Answer page(Call c, String name) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(name)).append("</title></head><body><h1>").append(escape(name)).append("</h1>");
        html.append("<p>").append(c.user == null ? "Not signed in" : "Signed in as " + escape(c.user.nickname)).append("</p><ul>");
        c.params.forEach((k, v) -> {
            if (!k.equals("token")) html.append("<li>").append(escape(k)).append(": ").append(escape(v)).append("</li>");
        });
        html.append("</ul>");
        // the presets page lists the user's presets, the sessions page the catalogue's sessions and collections, the explore
        // page its drill videos, collections and exercises, an exercise's page its start by card scan: each a router link
        if (name.equals("my-presets") && c.user != null) {
            store.presets(c.user).forEach(p -> link(html, "preset", p, Store.text(p, "preset_title")));
        } else if (name.equals("sessions") || name.equals("explore")) {
            if (name.equals("sessions")) store.sessions.values().forEach(s -> link(html, "session", s, Store.text(s, "session_uid")));
            else store.programVideos.forEach(v -> link(html, "video", v, Store.text(v, "title")));
            store.collections.values().forEach(s -> {
                JsonObject uid = new JsonObject();
                uid.addProperty("session_uid", Store.text(s, "session_uid"));
                link(html, "action=collections&session", uid, Store.text(s.getAsJsonObject("session_info"), "title"));
            });
            if (name.equals("explore")) store.exercises.values().forEach(e ->
                    link(html, "exercise_uid", new JsonPrimitive(Store.text(e, "uid")), Store.text(e, "challenge_name")));
        } else if (name.equals("exercise") && store.exercises.containsKey(c.params.get("exercise_uid"))) {
            JsonObject exercise = store.exercises.get(c.params.get("exercise_uid")).deepCopy();
            exercise.addProperty("_scan_to_start", true);
            link(html, "exercise", exercise, "Scan to start");
        }
        html.append("</body></html>");
        Answer a = new Answer();
        a.type = "text/html; charset=utf-8";
        a.body = html.toString().getBytes(StandardCharsets.UTF_8);
        return a;
    }

    private static void link(StringBuilder html, String key, JsonElement item, String title) {
        String value = item.isJsonPrimitive() ? item.getAsString() : item.toString();
        String href = "roxs://router?" + key + "=" + java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
        html.append("<p><a href=\"").append(escape(href).replace("\"", "&quot;")).append("\">").append(escape(title)).append("</a></p>");
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Answer addToCatalogue(String kind, Call c) {
        JsonObject entry = body(c);
        switch (kind) {
            case "sessions":
                store.sessions.put(Store.text(entry, "session_id"), entry);
                break;
            case "collections":
                store.collections.put(Store.text(entry, "session_uid"), entry);
                break;
            case "exercises":
                store.exercises.put(Store.text(entry, "uid"), entry);
                break;
            case "programs":
                store.programVideos.add(entry);
                break;
            default:
                throw new Store.Failure(404, "No catalogue " + kind);
        }
        return ok(null);
    }

    /** A small catalogue for a run: one session and one exercise (program videos come through /_catalogue). */
    public void seedCatalogue() {
        JsonObject drill = new JsonObject();
        drill.addProperty("sequence", 1);
        drill.addProperty("title", "Reaction warm-up");
        drill.addProperty("description", "Tap each pod as it lights");
        drill.addProperty("sets", 2);
        drill.addProperty("rest_time", 30);
        drill.addProperty("game_type", 2);
        drill.addProperty("game_id", 44);
        drill.addProperty("rocks_num", 2);
        drill.addProperty("preset", "{\"rounds_set\":1,\"rest_time\":30}");
        JsonObject session = new JsonObject();
        session.addProperty("session_id", "1");
        session.addProperty("session_uid", "warm-up");
        session.addProperty("test_link", "");
        JsonArray details = new JsonArray();
        details.add(drill);
        session.add("session_details", details);
        store.sessions.put("1", session);
        JsonObject exercise = new JsonObject();
        exercise.addProperty("uid", "reaction-1");
        exercise.addProperty("id", 1);
        exercise.addProperty("challenge_name", "Reaction");
        exercise.addProperty("compute_method", "ne");
        exercise.addProperty("value", 2);
        exercise.addProperty("roxs_num", 2);
        exercise.add("levels", new JsonArray());
        store.exercises.put("reaction-1", exercise);
    }

    // ---- answers ----

    private Answer envelope(JsonElement data, int code, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("message", message);
        if (code != 200) meta.addProperty("error", message);
        JsonObject body = new JsonObject();
        body.add("data", data == null ? JsonNull.INSTANCE : data);
        body.add("meta", meta);
        return json(body);
    }

    private Answer ok(JsonElement data) {
        return envelope(data, 200, "success");
    }

    private Answer json(JsonElement json) {
        Answer a = new Answer();
        a.body = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        return a;
    }

    private static Answer text(String text) {
        Answer a = new Answer();
        a.type = "text/plain; charset=utf-8";
        a.body = text.getBytes(StandardCharsets.UTF_8);
        return a;
    }
}
