/*
 * Stand-in for the cloud-files server that the app reaches through com.valrirel.api.ApiService
 * (test code, not the real server). A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver
 * and Gson) that keeps its state in a data folder and computes every answer from what it was sent:
 * accounts from users.json, version rules from config.json, uploaded files with their size, CRC32
 * and attributes, share links, guest tokens, task-photo jobs, task files from QR and link texts,
 * and e-mails recorded in <data>/outbox/. JSON names are the DTOs' (@SerializedName); every error
 * body is {"message": "..."}.
 *
 * Start: java -cp target/test-classes:<gson jar> stubserver.CloudFilesServer --port 8080 --data DIR
 * Tests: CloudFilesServer.start(0, dir), baseUrl(), stop().
 */
package stubserver;

import com.google.gson.*;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public final class CloudFilesServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final Path dataDir;
    private final Object lock = new Object();
    private State state;

    // ---- stored state (field names are the JSON names) ----

    static final class State {
        List<FileRec> files = new ArrayList<>();
        List<Session> sessions = new ArrayList<>();
        List<Guest> guests = new ArrayList<>();
        List<Share> shares = new ArrayList<>();
        List<Job> jobs = new ArrayList<>();
        List<Recipient> recipients = new ArrayList<>();
    }

    static final class FileRec {
        String id, owner, file_type, name, content_type, created_at;
        long size, crc32;
        @SerializedName("protected") boolean isProtected;
        JsonElement attributes;
    }

    static final class Job { // the TaskJob fields, then owner, cancelled and delivered (not sent)
        String id, user_id, task_name, status, cup_file_id, last_error, suggested_name, comment;
        int attempts;
        JsonElement recognized_data;
        Long size, crc32;
        String created_at, updated_at, started_at, finished_at, next_attempt_at, expires_at, owner;
        boolean cancelled, delivered; // delivered: the outcome reached the app (draft downloaded, failure answered)
    }

    static final class Session { String token, email; long expires_ms; Long privilege_until_ms; }
    static final class Guest { String token, email; List<String> scopes; long expires_ms; }
    static final class Share { String slug, file_id, email, created_at; long expires_ms; boolean revoked; }
    static final class Recipient { String id, owner, email, last_used_at; }
    static final class User { String id, email, password, channel; boolean admin; Quota quota; }
    static final class Quota { int max_files; long max_bytes; }

    static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private CloudFilesServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with its state in dataDir. */
    public static CloudFilesServer start(int port, Path dataDir) throws IOException {
        for (String dir : new String[] {"blobs", "jobs", "outbox"}) Files.createDirectories(dataDir.resolve(dir));
        for (String name : new String[] {"users.json", "config.json"}) {
            Path target = dataDir.resolve(name);
            if (!Files.exists(target)) {
                try (InputStream in = CloudFilesServer.class.getResourceAsStream(name)) {
                    if (in == null) throw new IOException("stubserver/" + name + " is not on the class path");
                    Files.copy(in, target);
                }
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CloudFilesServer s = new CloudFilesServer(http, dataDir);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        Path data = Path.of("cloud-files-data");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = Path.of(args[i + 1]);
        }
        CloudFilesServer s = start(port, data);
        System.out.println("Cloud-files stand-in at " + s.baseUrl() + " with data in " + data.toAbsolutePath());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (lock) {
                // read on each request, so that a test may edit state.json (a share's revoked flag)
                Path statePath = dataDir.resolve("state.json");
                state = Files.exists(statePath) ? GSON.fromJson(Files.readString(statePath), State.class) : new State();
                route(ex, ex.getRequestMethod(), ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/"));
            }
        } catch (HttpError e) {
            send(ex, e.code, message(e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, message("server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String[] p) throws IOException {
        Map<String, String> q = query(ex);
        String path = String.join("/", p);
        // the id or slug segment becomes "*": api/files/*, api/shares/*, api/tasks/jobs/*, s/*
        String[] k = p.clone();
        int idAt = p[0].equals("s") ? 1 : p.length > 3 && p[2].equals("jobs") && !p[3].equals("current") ? 3
                : p.length > 2 && List.of("files", "shares", "email-recipients").contains(p[1]) ? 2 : -1;
        if (idAt > 0 && idAt < p.length) k[idAt] = "*";
        switch (method + " " + String.join("/", k)) {
            case "GET api/version/compatibility": version(ex, q); return;
            case "POST api/auth/login": login(ex); return;
            case "POST api/auth/logout": {
                state.sessions.remove(session(ex));
                save();
                send(ex, 200, message("signed out"));
                return;
            }
            case "GET api/auth/me": me(ex); return;
            case "POST api/auth/privilege": privilege(ex); return;
            case "POST api/auth/guest-token": guestToken(ex); return;
            case "GET api/files": listFiles(ex, q); return;
            case "POST api/files": upload(ex, q); return;
            case "GET api/files/*": download(ex, q, p[2]); return;
            case "DELETE api/files/*": deleteFile(ex, p[2]); return;
            case "PATCH api/files/*": patchFile(ex, p[2]); return;
            case "POST api/files/*/share": createShare(ex, p[2]); return;
            case "POST api/files/*/email": email(ex, p[2]); return;
            case "GET api/shares/*": resolveShare(ex, p[2]); return;
            case "GET s/*": sharePage(ex, p[1]); return;
            case "GET s/*/download": shareDownload(ex, p[1]); return;
            case "GET upload": uploadPage(ex, q); return;
            case "POST api/tasks/photo": photoJob(ex); return;
            case "POST api/tasks/qr": qrTask(ex); return;
            case "POST api/tasks/link": linkTask(ex); return;
            case "GET api/tasks/jobs/current": currentJob(ex); return;
            case "GET api/tasks/jobs/*": getJob(ex, p[3]); return;
            case "DELETE api/tasks/jobs/*": cancelJob(ex, p[3]); return;
            case "GET api/tasks/jobs/*/download": jobDownload(ex, p[3]); return;
            case "GET api/email-recipients": recipients(ex); return;
            case "DELETE api/email-recipients/*": deleteRecipient(ex, p[2]); return;
            default: throw new HttpError(404, "no such endpoint: " + method + " /" + path);
        }
    }

    // ---- auth and version ----

    private void version(HttpExchange ex, Map<String, String> q) throws IOException {
        String version = q.get("version");
        if (version == null || version.isBlank()) throw new HttpError(400, "version is required");
        JsonObject c = config();
        List<String> blocked = new ArrayList<>();
        c.getAsJsonArray("blocked_versions").forEach(v -> blocked.add(v.getAsString()));
        String min = c.get("min_compatible_version").getAsString(), newest = c.get("newest_version").getAsString();
        String status = blocked.contains(version) ? "blocked"
                : compareVersions(version, min) < 0 ? "unsupported"
                : compareVersions(version, newest) < 0 ? "update_available" : "ok";
        send(ex, 200, json("client", q.getOrDefault("client", ""), "channel", q.getOrDefault("channel", "stable"),
                "min_compatible_version", min, "newest_version", newest, "blocked_versions", blocked, "status", status));
    }

    /** Compares the numbers of dotted versions; "1.2" equals "1.2.0"; a non-number part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[.\\-+]"), y = b.split("[.\\-+]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,18}") ? Long.parseLong(parts[i]) : 0;
    }

    private void login(HttpExchange ex) throws IOException {
        JsonObject body = jsonBody(ex);
        String email = string(body, "email"), password = string(body, "password");
        if (email == null || password == null) throw new HttpError(400, "email and password are required");
        User u = userByEmail(email);
        if (u == null || !u.password.equals(password)) throw new HttpError(401, "invalid email or password");
        Session s = new Session();
        s.token = randomId(32);
        s.email = u.email;
        s.expires_ms = System.currentTimeMillis() + config().get("token_ttl_seconds").getAsLong() * 1000;
        state.sessions.add(s);
        save();
        send(ex, 200, json("token", s.token, "expires_at", iso(s.expires_ms), "user", json("id", u.id, "email", u.email)));
    }

    private void me(HttpExchange ex) throws IOException {
        Session s = session(ex);
        User u = user(s.email);
        long usedBytes = 0;
        int usedFiles = 0;
        for (FileRec f : state.files) {
            if (f.owner.equals(u.email)) {
                usedFiles++;
                usedBytes += f.size;
            }
        }
        send(ex, 200, json("email", u.email, "is_admin", u.admin, "channel", u.channel,
                "privilege_until", s.privilege_until_ms == null ? null : iso(s.privilege_until_ms), "privilege_active", privileged(s),
                "quota", json("max_files", u.quota.max_files, "max_bytes", u.quota.max_bytes, "used_files", usedFiles, "used_bytes", usedBytes)));
    }

    private void privilege(HttpExchange ex) throws IOException {
        Session s = session(ex);
        String password = string(jsonBody(ex), "password");
        if (password == null) throw new HttpError(400, "password is required");
        if (!user(s.email).password.equals(password)) throw new HttpError(403, "invalid password");
        s.privilege_until_ms = System.currentTimeMillis() + config().get("privilege_minutes").getAsLong() * 60_000;
        save();
        send(ex, 200, json("privilege_until", iso(s.privilege_until_ms)));
    }

    private void guestToken(HttpExchange ex) throws IOException {
        Session s = session(ex);
        JsonObject body = jsonBody(ex);
        List<String> scopes = new ArrayList<>();
        if (body.has("scopes") && body.get("scopes").isJsonArray()) body.getAsJsonArray("scopes").forEach(v -> scopes.add(v.getAsString()));
        if (scopes.isEmpty()) throw new HttpError(400, "scopes are required");
        for (String scope : scopes) {
            if (!scope.equals("files:upload") && !scope.equals("files:read")) throw new HttpError(400, "unknown scope: " + scope);
        }
        long ttl = ttl(body, "guest_token_ttl_seconds");
        Guest g = new Guest();
        g.token = randomId(32);
        g.email = s.email;
        g.scopes = scopes;
        g.expires_ms = System.currentTimeMillis() + ttl * 1000;
        state.guests.add(g);
        save();
        send(ex, 200, json("token", g.token, "expires_at", iso(g.expires_ms), "scopes", scopes, "token_type", "guest"));
    }

    /** The request's ttl_seconds, else the config's default. */
    private long ttl(JsonObject body, String configKey) {
        String asked = string(body, "ttl_seconds");
        long ttl = asked != null ? Long.parseLong(asked) : config().get(configKey).getAsLong();
        if (ttl <= 0) throw new HttpError(400, "ttl_seconds must be positive");
        return ttl;
    }

    /** The session named by the Authorization header ("<token>" or "Bearer <token>"), or 401. */
    private Session session(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || h.isBlank()) throw new HttpError(401, "missing token");
        String token = h.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        for (Session s : state.sessions) {
            if (s.token.equals(token)) {
                if (s.expires_ms < System.currentTimeMillis()) throw new HttpError(401, "session expired");
                if (userByEmail(s.email) == null) throw new HttpError(401, "account no longer exists");
                return s;
            }
        }
        throw new HttpError(401, "invalid token");
    }

    private Guest guest(String token, String scope) {
        for (Guest g : state.guests) {
            if (g.token.equals(token)) {
                if (g.expires_ms < System.currentTimeMillis()) throw new HttpError(401, "guest token expired");
                if (!g.scopes.contains(scope)) throw new HttpError(403, "guest token lacks scope " + scope);
                return g;
            }
        }
        throw new HttpError(401, "invalid guest token");
    }

    private static boolean privileged(Session s) {
        return s != null && s.privilege_until_ms != null && s.privilege_until_ms > System.currentTimeMillis();
    }

    // ---- files ----

    private void listFiles(HttpExchange ex, Map<String, String> q) throws IOException {
        Session s = session(ex);
        String type = q.get("type"); // Retrofit sends the enum's name (POINTS), Gson's wire name is points
        int limit = intParam(q, "limit", 100), offset = intParam(q, "offset", 0);
        if (limit < 0 || offset < 0) throw new HttpError(400, "limit and offset must not be negative");
        List<FileRec> mine = new ArrayList<>();
        for (FileRec f : state.files) {
            if (f.owner.equals(s.email) && (type == null || f.file_type.equalsIgnoreCase(type))) mine.add(f);
        }
        mine.sort(Comparator.comparing((FileRec f) -> f.name.toLowerCase(Locale.ROOT)).thenComparing(f -> f.id));
        JsonArray files = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) files.add(fileJson(mine.get(i)));
        send(ex, 200, json("files", files, "limit", limit, "offset", offset));
    }

    private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
        String owner;
        Session session = null;
        if (q.containsKey("guest_token")) {
            owner = guest(q.get("guest_token"), "files:upload").email;
        } else {
            session = session(ex);
            owner = session.email;
        }
        String name = q.get("name");
        if (name != null) name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        if (name == null || name.isEmpty()) throw new HttpError(400, "the name query parameter is required");
        String type = FileFormats.typeOf(name);
        if (type == null) throw new HttpError(415, "unsupported file type: " + name);
        byte[] data = ex.getRequestBody().readAllBytes();
        FileRec existing = null;
        int files = 0;
        long bytes = 0;
        for (FileRec f : state.files) {
            if (!f.owner.equals(owner)) continue;
            if (f.name.equals(name)) {
                existing = f;
                continue;
            }
            files++;
            bytes += f.size;
        }
        if (existing != null && existing.isProtected && !privileged(session)) {
            throw new HttpError(409, "file is protected: " + name);
        }
        if (existing != null && existing.isProtected && !user(owner).admin) throw new HttpError(403, "admin rights required");
        Quota quota = user(owner).quota;
        if (files + 1 > quota.max_files || bytes + data.length > quota.max_bytes) {
            throw new HttpError(413, "quota exceeded: " + quota.max_files + " files, " + quota.max_bytes + " bytes allowed");
        }
        FileRec f = existing != null ? existing : new FileRec();
        if (existing == null) {
            f.id = randomId(16);
            f.owner = owner;
            f.name = name;
            state.files.add(f);
        }
        f.file_type = type;
        f.content_type = FileFormats.contentTypeOf(name);
        f.size = data.length;
        f.crc32 = crc32(data);
        f.created_at = iso(System.currentTimeMillis());
        f.attributes = FileFormats.attributes(type, name, data);
        Files.write(dataDir.resolve("blobs").resolve(f.id), data);
        save();
        send(ex, existing == null ? 201 : 200, fileJson(f));
    }

    private void download(HttpExchange ex, Map<String, String> q, String id) throws IOException {
        String owner = q.containsKey("guest_token") ? guest(q.get("guest_token"), "files:read").email : session(ex).email;
        sendFile(ex, ownFile(owner, id));
    }

    private void deleteFile(HttpExchange ex, String id) throws IOException {
        Session s = session(ex);
        FileRec f = ownFile(s.email, id);
        if (f.isProtected && !privileged(s)) throw new HttpError(409, "file is protected: " + f.name);
        state.files.remove(f);
        Files.deleteIfExists(dataDir.resolve("blobs").resolve(f.id));
        save();
        send(ex, 200, message("deleted " + f.name));
    }

    private void patchFile(HttpExchange ex, String id) throws IOException {
        Session s = session(ex);
        JsonObject body = jsonBody(ex);
        if (!body.has("protected") || !body.get("protected").isJsonPrimitive()) throw new HttpError(400, "protected is required");
        FileRec f = fileById(id);
        if (f == null || !(f.owner.equals(s.email) || user(s.email).admin)) throw new HttpError(404, "file not found");
        if (!user(s.email).admin) throw new HttpError(403, "admin rights required");
        f.isProtected = body.get("protected").getAsBoolean();
        save();
        send(ex, 200, fileJson(f));
    }

    private FileRec fileById(String id) {
        for (FileRec f : state.files) if (f.id.equals(id)) return f;
        return null;
    }

    private FileRec ownFile(String owner, String id) {
        FileRec f = fileById(id);
        if (f == null || !f.owner.equals(owner)) throw new HttpError(404, "file not found");
        return f;
    }

    private static JsonObject fileJson(FileRec f) {
        return json("id", f.id, "file_type", f.file_type, "name", f.name, "size", f.size, "content_type", f.content_type,
                "crc32", f.crc32, "protected", f.isProtected, "created_at", f.created_at, "attributes", f.attributes);
    }

    private void sendFile(HttpExchange ex, FileRec f) throws IOException {
        byte[] data = Files.readAllBytes(dataDir.resolve("blobs").resolve(f.id));
        ex.getResponseHeaders().set("Content-Type", f.content_type);
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.name.replace("\"", "'")
                + "\"; filename*=UTF-8''" + URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20"));
        sendBytes(ex, 200, data);
    }

    // ---- shares ----

    private void createShare(HttpExchange ex, String id) throws IOException {
        Session s = session(ex);
        FileRec f = ownFile(s.email, id);
        JsonObject body = jsonBody(ex);
        Share sh = newShare(f, s.email, ttl(body, "share_ttl_seconds"));
        send(ex, 201, json("slug", sh.slug, "url", base(ex) + "s/" + sh.slug, "expires_at", iso(sh.expires_ms)));
    }

    private Share newShare(FileRec f, String email, long ttlSeconds) {
        Share sh = new Share();
        sh.slug = randomId(12);
        sh.file_id = f.id;
        sh.email = email;
        sh.created_at = iso(System.currentTimeMillis());
        sh.expires_ms = System.currentTimeMillis() + ttlSeconds * 1000;
        state.shares.add(sh);
        save();
        return sh;
    }

    /** The share's file; 404 unknown, 403 revoked, 410 expired, 404 when its file is gone. */
    private FileRec sharedFile(String slug) {
        for (Share sh : state.shares) {
            if (!sh.slug.equals(slug)) continue;
            if (sh.revoked) throw new HttpError(403, "share link revoked");
            if (sh.expires_ms < System.currentTimeMillis()) throw new HttpError(410, "share link expired");
            FileRec f = fileById(sh.file_id);
            if (f == null) throw new HttpError(404, "the shared file no longer exists");
            return f;
        }
        throw new HttpError(404, "share link not found");
    }

    private void resolveShare(HttpExchange ex, String slug) throws IOException {
        FileRec f = sharedFile(slug);
        Share sh = state.shares.stream().filter(x -> x.slug.equals(slug)).findFirst().get();
        send(ex, 200, json("file_id", f.id, "file_name", f.name, "file_type", f.file_type, "size", f.size, "expires_at", iso(sh.expires_ms)));
    }

    private void shareDownload(HttpExchange ex, String slug) throws IOException {
        sendFile(ex, sharedFile(slug));
    }

    private void sharePage(HttpExchange ex, String slug) throws IOException {
        FileRec f = sharedFile(slug);
        html(ex, "<h1>" + escape(f.name) + "</h1><p>" + f.size + " bytes</p><p><a href=\"/s/" + escape(slug)
                + "/download\">Download</a></p>");
    }

    private void uploadPage(HttpExchange ex, Map<String, String> q) throws IOException {
        String token = q.getOrDefault("guest_token", "");
        html(ex, "<h1>Upload a file</h1><input type=file id=f><button onclick=\"var f=document.getElementById('f').files[0];"
                + "fetch('/api/files?name='+encodeURIComponent(f.name)+'&guest_token=" + URLEncoder.encode(token, StandardCharsets.UTF_8)
                + "',{method:'POST',body:f}).then(r=>r.json()).then(j=>document.getElementById('r').textContent=j.message||('Uploaded '+j.name))\">"
                + "Upload</button><p id=r></p>");
    }

    // ---- e-mail ----

    private void email(HttpExchange ex, String id) throws IOException {
        Session s = session(ex);
        FileRec f = ownFile(s.email, id);
        JsonObject body = jsonBody(ex);
        String to = string(body, "email");
        if (to == null || !to.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(400, "invalid e-mail address");
        to = to.trim();
        if (!body.has("consent") || !body.get("consent").getAsBoolean()) throw new HttpError(400, "consent is required");
        Share sh = newShare(f, s.email, config().get("share_ttl_seconds").getAsLong());
        long now = System.currentTimeMillis();
        JsonObject msg = json("from", s.email, "to", to, "file_id", f.id, "file_name", f.name, "size", f.size, "consent", true,
                "link", base(ex) + "s/" + sh.slug, "expires_at", iso(sh.expires_ms), "sent_at", iso(now));
        Files.writeString(dataDir.resolve("outbox").resolve(now + "-" + randomId(6) + ".json"), PRETTY.toJson(msg));
        Recipient r = null;
        for (Recipient x : state.recipients) if (x.owner.equals(s.email) && x.email.equalsIgnoreCase(to)) r = x;
        if (r == null) {
            r = new Recipient();
            r.id = randomId(12);
            r.owner = s.email;
            r.email = to;
            state.recipients.add(r);
        }
        r.last_used_at = iso(now);
        save();
        send(ex, 200, json("delivery", "queued", "recipient", to, "expires_at", iso(sh.expires_ms)));
    }

    private void recipients(HttpExchange ex) throws IOException {
        Session s = session(ex);
        List<Recipient> mine = new ArrayList<>();
        for (Recipient r : state.recipients) if (r.owner.equals(s.email)) mine.add(r);
        mine.sort(Comparator.comparing((Recipient r) -> r.last_used_at).reversed());
        JsonArray list = new JsonArray();
        for (Recipient r : mine) list.add(json("id", r.id, "email", r.email, "last_used_at", r.last_used_at));
        send(ex, 200, json("recipients", list));
    }

    private void deleteRecipient(HttpExchange ex, String id) throws IOException {
        Session s = session(ex);
        if (!state.recipients.removeIf(r -> r.id.equals(id) && r.owner.equals(s.email))) throw new HttpError(404, "recipient not found");
        save();
        send(ex, 200, message("recipient deleted"));
    }

    // ---- tasks ----

    private void photoJob(HttpExchange ex) throws IOException {
        Session s = session(ex);
        Map<String, byte[]> parts = multipart(ex);
        byte[] photo = parts.get("photo");
        byte[] name = parts.containsKey("taskName") ? parts.get("taskName") : parts.get("task_name");
        byte[] cup = parts.containsKey("cupFileId") ? parts.get("cupFileId") : parts.get("cup_file_id");
        if (photo == null) throw new HttpError(400, "the photo part is required");
        if (name == null || new String(name, StandardCharsets.UTF_8).isBlank()) throw new HttpError(400, "the taskName part is required");
        long now = System.currentTimeMillis();
        Job j = new Job();
        j.id = randomId(16);
        j.owner = s.email;
        j.user_id = user(s.email).id;
        j.task_name = new String(name, StandardCharsets.UTF_8).trim();
        j.cup_file_id = cup == null || new String(cup, StandardCharsets.UTF_8).isBlank() ? null : new String(cup, StandardCharsets.UTF_8).trim();
        j.status = "pending";
        j.created_at = j.updated_at = iso(now);
        j.expires_at = iso(now + config().get("task_job_ttl_seconds").getAsLong() * 1000);
        Files.write(dataDir.resolve("jobs").resolve(j.id + ".photo"), photo);
        state.jobs.add(j);
        save();
        send(ex, 201, jobResponse(j));
    }

    private Job ownJob(Session s, String id) {
        for (Job j : state.jobs) if (j.id.equals(id) && j.owner.equals(s.email)) return j;
        throw new HttpError(404, "task job not found");
    }

    private void getJob(HttpExchange ex, String id) throws IOException {
        Job j = ownJob(session(ex), id);
        advance(j);
        sendJob(ex, j);
    }

    /** The newest job of the user that is neither cancelled, delivered nor expired. */
    private void currentJob(HttpExchange ex) throws IOException {
        Session s = session(ex);
        String now = iso(System.currentTimeMillis());
        for (int i = state.jobs.size() - 1; i >= 0; i--) {
            Job j = state.jobs.get(i);
            if (j.owner.equals(s.email) && !j.cancelled && !j.delivered && j.expires_at.compareTo(now) > 0) {
                advance(j);
                sendJob(ex, j);
                return;
            }
        }
        throw new HttpError(404, "no current task job");
    }

    /** A job's answer; a failure that it carries has reached the app, so the job is no longer current. */
    private void sendJob(HttpExchange ex, Job j) throws IOException {
        if (j.status.equals("failed") && !j.delivered) {
            j.delivered = true;
            save();
        }
        send(ex, 200, jobResponse(j));
    }

    private void cancelJob(HttpExchange ex, String id) throws IOException {
        Job j = ownJob(session(ex), id);
        if (j.status.equals("draft") || j.status.equals("failed")) {
            j.cancelled = true;
            save();
            send(ex, 200, message("task job already finished"));
            return;
        }
        j.cancelled = true;
        j.status = "failed";
        j.last_error = "cancelled";
        j.finished_at = j.updated_at = iso(System.currentTimeMillis());
        save();
        send(ex, 200, message("task job cancelled"));
    }

    private void jobDownload(HttpExchange ex, String id) throws IOException {
        Job j = ownJob(session(ex), id);
        if (!j.status.equals("draft")) throw new HttpError(400, "the task job has no draft (status " + j.status + ")");
        j.delivered = true;
        save();
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + j.suggested_name.replace("\"", "'") + "\"");
        sendBytes(ex, 200, Files.readAllBytes(dataDir.resolve("jobs").resolve(j.id + ".tsk")));
    }

    /** Each poll moves the job on one step: pending, running, then draft or failed. */
    private void advance(Job j) throws IOException {
        long now = System.currentTimeMillis();
        if (j.status.equals("pending")) {
            j.status = "running";
            j.attempts++;
            j.started_at = j.updated_at = iso(now);
        } else if (j.status.equals("running")) {
            recognize(j);
            j.finished_at = j.updated_at = iso(now);
        } else {
            return;
        }
        save();
    }

    /** Builds the draft: the task name and the first waypoints of the chosen points file. */
    private void recognize(Job j) throws IOException {
        byte[] photo = Files.readAllBytes(dataDir.resolve("jobs").resolve(j.id + ".photo"));
        String error = null;
        List<FileFormats.Point> points = new ArrayList<>();
        FileRec cup = j.cup_file_id == null ? null : fileById(j.cup_file_id);
        if (!isImage(photo)) {
            error = "the photo is not a JPEG, PNG, WebP or HEIC image";
        } else if (j.cup_file_id == null) {
            error = "no points file chosen: the turnpoints cannot be placed";
        } else if (cup == null || !cup.owner.equals(j.owner) || !cup.file_type.equals("points")) {
            error = "points file not found: " + j.cup_file_id;
        } else {
            List<FileFormats.Point> wps = FileFormats.cupWaypoints(FileFormats.text(Files.readAllBytes(dataDir.resolve("blobs").resolve(cup.id))));
            points.addAll(wps.subList(0, Math.min(5, wps.size())));
            if (points.size() < 2) error = "the points file holds fewer than 2 waypoints";
        }
        if (error != null) {
            j.status = "failed";
            j.last_error = error;
            j.recognized_data = json("general_errors", List.of(error));
            return;
        }
        FileFormats.assignRoles(points);
        JsonArray pts = new JsonArray();
        JsonArray pointWarnings = new JsonArray();
        for (int i = 0; i < points.size(); i++) {
            FileFormats.Point p = points.get(i);
            pts.add(taskPoint(p));
            if (i > 0 && FileFormats.distance(points.get(i - 1).lat, points.get(i - 1).lon, p.lat, p.lon) < 1) {
                pointWarnings.add(FileFormats.warning(i, p.name, "same place as the previous point"));
            }
        }
        Double distance = FileFormats.taskDistance(points);
        j.recognized_data = json("summary", "Race task " + j.task_name + ": " + points.size() + " points from " + cup.name
                        + (distance == null ? "" : String.format(Locale.US, ", %.1f km", distance / 1000)),
                "task_type", "RT", "points", pts, "notes", List.of("turnpoints taken from " + cup.name), "warnings", List.of(),
                "general_warnings", List.of(), "point_warnings", pointWarnings, "general_errors", List.of(), "point_errors", List.of());
        byte[] tsk = FileFormats.tskXml(points, null).getBytes(StandardCharsets.UTF_8);
        Files.write(dataDir.resolve("jobs").resolve(j.id + ".tsk"), tsk);
        j.status = "draft";
        j.suggested_name = j.task_name.toLowerCase(Locale.ROOT).endsWith(".tsk") ? j.task_name : j.task_name + ".tsk";
        j.size = (long) tsk.length;
        j.crc32 = crc32(tsk);
    }

    private static JsonObject taskPoint(FileFormats.Point p) {
        JsonObject zone = json("type", p.zone, "r1_m", p.radius, "is_exit_zone", p.role.equals("Start"), "is_entry_zone", !p.role.equals("Start"));
        return json("name", p.name, "code", p.code == null || p.code.isEmpty() ? null : p.code, "role", p.role, "radius_m", p.radius,
                "lat", String.format(Locale.US, "%.6f", p.lat), "lon", String.format(Locale.US, "%.6f", p.lon), "observation_zone", zone);
    }

    private static boolean isImage(byte[] b) {
        return b.length > 12 && ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8
                || (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                || b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P'
                || b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p');
    }

    private JsonObject jobResponse(Job j) {
        JsonObject job = GSON.toJsonTree(j).getAsJsonObject();
        job.remove("owner");
        job.remove("cancelled");
        job.remove("delivered");
        return json("job", job);
    }

    private void qrTask(HttpExchange ex) throws IOException {
        session(ex);
        String payload = string(jsonBody(ex), "payload");
        if (payload == null) throw new HttpError(400, "payload is required");
        String text = payload.trim();
        if (text.regionMatches(true, 0, "XCTSK:", 0, 6)) text = text.substring(6).trim();
        if (!text.startsWith("{")) throw new HttpError(400, "not a task QR payload");
        send(ex, 200, taskFromXctrack(text));
    }

    /** A task link carries its task as XCTrack JSON in a query value or the fragment. */
    private void linkTask(HttpExchange ex) throws IOException {
        session(ex);
        String url = string(jsonBody(ex), "url");
        URI uri;
        try {
            uri = new URI(url == null ? "" : url.trim());
        } catch (Exception e) {
            throw new HttpError(400, "invalid link");
        }
        if (uri.getScheme() == null || uri.getHost() == null) throw new HttpError(400, "invalid link");
        List<String> values = new ArrayList<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) values.add(decode(pair.substring(pair.indexOf('=') + 1)));
        }
        if (uri.getRawFragment() != null) values.add(decode(uri.getRawFragment()));
        for (String v : values) {
            String t = v.trim();
            if (t.regionMatches(true, 0, "XCTSK:", 0, 6)) t = t.substring(6).trim();
            if (t.startsWith("{")) {
                send(ex, 200, taskFromXctrack(t));
                return;
            }
        }
        throw new HttpError(422, "the link carries no task");
    }

    private static JsonObject taskFromXctrack(String json) {
        JsonObject task;
        try {
            task = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "the task is not valid JSON");
        }
        List<String> warnings = new ArrayList<>();
        List<JsonObject> pointWarnings = new ArrayList<>();
        List<FileFormats.Point> points = FileFormats.xctrackPoints(task, warnings, pointWarnings);
        if (points.size() < 2) throw new HttpError(422, "the task has fewer than 2 points with coordinates");
        String name = (points.get(0).name + "-" + points.get(points.size() - 1).name).replaceAll("[^A-Za-z0-9._-]", "_") + ".tsk";
        return json("suggested_name", name, "task", FileFormats.tskXml(points, FileFormats.xctrackStartOpen(task)),
                "warnings", warnings, "point_warnings", pointWarnings);
    }

    // ---- helpers ----

    private JsonObject config() {
        try {
            return JsonParser.parseString(Files.readString(dataDir.resolve("config.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new HttpError(500, "cannot read config.json: " + e.getMessage());
        }
    }

    private User userByEmail(String email) {
        try {
            for (User u : GSON.fromJson(Files.readString(dataDir.resolve("users.json")), User[].class)) {
                if (u.email.equalsIgnoreCase(email.trim())) return u;
            }
            return null;
        } catch (IOException e) {
            throw new HttpError(500, "cannot read users.json: " + e.getMessage());
        }
    }

    private User user(String email) {
        User u = userByEmail(email);
        if (u == null) throw new HttpError(401, "account no longer exists");
        return u;
    }

    private void save() {
        try {
            Path tmp = dataDir.resolve("state.json.tmp");
            Files.writeString(tmp, PRETTY.toJson(state));
            Files.move(tmp, dataDir.resolve("state.json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new HttpError(500, "cannot save state: " + e.getMessage());
        }
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/" : "http://" + host + "/";
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
        } catch (NumberFormatException e) {
            throw new HttpError(400, key + " must be a number");
        }
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "the body is not a JSON object");
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new HttpError(400, "a multipart/form-data body is required");
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) if (data[i + k] != pattern[k]) continue outer;
            return i;
        }
        return -1;
    }

    static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String randomId(int hexChars) {
        byte[] b = new byte[hexChars / 2];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String iso(long ms) {
        return Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static JsonObject message(String text) {
        return json("message", text);
    }

    /** A JSON object from key, value pairs (null values kept as null). */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        sendBytes(ex, 200, ("<!doctype html><meta charset=utf-8><title>Cloud files</title>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, code, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
