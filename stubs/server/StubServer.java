// Server replacement for the app's backend, which can't be had here: answers the app's form POSTs to <DOMAIN>api/services-v2.php from data.txt, keeping users, tokens and favourites in memory.
// Run from the repo root: java stubs/server/StubServer.java [port=8765] [dataFile=stubs/server/data.txt]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the app's API and upload files from tables loaded once at start. Every edit a request
 * makes (new users, passwords, phones, tokens, favourites) lives only in these static maps and is
 * lost on restart, because nothing writes the data file back.
 */
public class StubServer {
    /**
     * Any request path ending in this is handled as an API call. The part before it becomes the
     * base for image URLs, so "/app/api/services-v2.php" gives a base ending in "/app/".
     */
    static final String API = "api/services-v2.php";
    /**
     * Every user row ends up with all of these keys: load fills missing ones with "" and
     * REGISTER-STEP-3 creates rows with all of them. Lookups such as r.get("phone").equals(...) or
     * isEmpty() rely on never getting null for these keys.
     */
    static final String[] USER_KEYS = {"id", "username", "email", "password", "country_id", "phone", "first_name", "last_name",
            "street", "street_2", "city", "state", "zip", "privacy_accepted_date", "privacy_accepted_ip",
            "sms_privacy_accepted_date", "sms_privacy_accepted_ip", "fcm_token", "device_type"};
    /**
     * Largest Euclidean RGB distance that still counts as a scan match. For a query of (200,0,0),
     * a stored C80A00 is at distance 10 and 8C0000 at exactly 60, so both match; 8B0000 is at 61
     * and is left out.
     */
    static final int SCAN_THRESHOLD = 60;
    /**
     * Maps a section name from the data file to its rows, in file order. The rows are mutable maps
     * that requests edit in place.
     */
    static final Map<String, List<Map<String, String>>> D = new HashMap<>();
    /**
     * Maps a random UUID string to a pending OTP flow. The last step of register, forgot-password
     * and change-contact removes the entry; flows that never finish stay in the map.
     */
    static final Map<String, Tok> TOKENS = new HashMap<>();
    /**
     * Maps a user id to colour ids in insertion order, so favourites are listed in the order they
     * were added. A colour removed and added again moves to the end.
     */
    static final Map<String, LinkedHashSet<String>> FAVS = new HashMap<>();
    static final SecureRandom RND = new SecureRandom();
    static Path uploads;

    /**
     * The purpose is "register", "forgot" or "contact", and user is the id of the account
     * concerned ("" for registration). sendOtp replaces otp and clears verified, so a resend
     * undoes an earlier verification.
     */
    static class Tok { String purpose, country, phone, user, otp; boolean verified; }
    /**
     * The status is the RC code placed in the JSON body; the HTTP status stays 200 regardless.
     */
    static class Fail extends RuntimeException { final String status; Fail(String s, String m) { super(m); status = s; } }
    /**
     * Message and payload of a successful action, wrapped by api() in an RC200 envelope.
     */
    record Res(String message, Object data) {}

    public static void main(String[] a) throws Exception {
        // Optional arguments are the port (default 8765) and the data file path, which is resolved
        // relative to the working directory.
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8765;
        Path file = Path.of(a.length > 1 ? a[1] : "stubs/server/data.txt").toAbsolutePath();
        load(file);
        // Uploads are looked for next to the data file first. Otherwise the repo-relative folder
        // is used; if that is missing too, file() answers 404 for everything except generated
        // swatches.
        uploads = file.getParent().resolve("uploads");
        if (!Files.isDirectory(uploads)) uploads = Path.of("stubs/server/uploads").toAbsolutePath();
        // Binds to the loopback address only, so only clients on the same host reach it. A backlog
        // of 0 asks for the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context for every path; handle() does all routing.
        s.createContext("/", StubServer::handle);
        s.start();
        log("StubServer on http://127.0.0.1:" + port + "/ data=" + file + " uploads=" + uploads);
    }

    /** data.txt: "[section]" line, then a "|"-separated header line, then rows; blank and "#" lines ignored. */
    static void load(Path f) throws IOException {
        // Rows are added to cur, so the file must open a section before its first data line, or
        // cur is still null when that row is added.
        List<Map<String, String>> cur = null;
        String[] head = null;
        for (String line : Files.readAllLines(f, UTF_8)) {
            String s = line.strip();
            if (s.isEmpty() || s.startsWith("#")) continue;
            // A section line starts a new table and resets head, so the next non-comment line is
            // read as that table's header. A repeated section name replaces the earlier table.
            if (s.startsWith("[") && s.endsWith("]")) { D.put(s.substring(1, s.length() - 1), cur = new ArrayList<>()); head = null; continue; }
            // The -1 limit keeps trailing empty fields, so "3|Red|" gives three values rather than
            // two.
            String[] v = s.split("\\|", -1);
            if (head == null) { head = v; continue; }
            Map<String, String> row = new LinkedHashMap<>();
            // Short rows are padded with "" for the missing columns. Values past the header's
            // width are dropped.
            for (int i = 0; i < head.length; i++) row.put(head[i].strip(), i < v.length ? v[i].strip() : "");
            cur.add(row);
        }
        // t() creates an empty table when a section is absent, so these loops simply do nothing
        // then.
        for (var u : t("users")) for (String k : USER_KEYS) u.putIfAbsent(k, "");
        // Colours are normalised to bare uppercase hex, e.g. "#ff8800" becomes "FF8800", which
        // rgb() and the JSON "color" field expect. A colour row without a color column would fail
        // here at startup.
        for (var c : t("colors")) c.put("color", c.get("color").replace("#", "").toUpperCase());
    }

    /**
     * Static synchronized makes requests run one at a time. That is what lets the plain HashMaps
     * and row maps be shared without other locking. The finally block closes the exchange even
     * when sending fails.
     */
    static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // lastIndexOf picks the final "/uploads/", and adding 9 (its length) skips past it.
            // For example, "/x/uploads/img/a.png" yields "img/a.png".
            int i = path.lastIndexOf("/uploads/");
            // API paths are tested first, so they win even if they contain "/uploads/". Non-GET
            // requests for uploads fall through to the 404.
            if (path.endsWith(API)) api(ex, path);
            else if (i >= 0 && ex.getRequestMethod().equals("GET")) file(ex, path.substring(i + 9));
            else send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
        } finally { ex.close(); }
    }

    static void file(HttpExchange ex, String name) throws IOException {
        // Swatch names are answered with a generated image rather than a file. For
        // "swatch/FF8800.png", characters 7 to 12 give FF8800, and every pixel of the 64x64
        // picture gets that RGB value.
        if (name.matches("swatch/[0-9A-Fa-f]{6}\\.png")) {
            var img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, Integer.parseInt(name.substring(7, 13), 16));
            var png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            log("FILE " + name + " -> 200");
            send(ex, 200, "image/png", png.toByteArray());
            return;
        }
        // Normalising and then requiring the result to start with uploads makes names like
        // "../data.txt" resolve outside the folder and get 404.
        Path f = uploads.resolve(name).normalize();
        boolean ok = f.startsWith(uploads) && Files.isRegularFile(f);
        // With no dot in the name, lastIndexOf gives -1, so the whole name is taken as the
        // extension and the type falls to octet-stream.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png"; case "jpg", "jpeg" -> "image/jpeg"; case "gif" -> "image/gif";
            case "webp" -> "image/webp"; case "svg" -> "image/svg+xml"; default -> "application/octet-stream"; };
        log("FILE " + name + " -> " + (ok ? 200 : 404));
        if (ok) send(ex, 200, type, Files.readAllBytes(f)); else send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
    }

    static void api(HttpExchange ex, String path) throws IOException {
        // Query parameters are parsed first and the body second, so a body field overrides a query
        // field of the same name.
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1" : host) + path.substring(0, path.length() - API.length());
        // A missing action becomes "", which reaches the default branch and gets "Unknown action".
        String action = v(p, "action"), ip = ex.getRemoteAddress().getAddress().getHostAddress();
        Map<String, Object> out = new LinkedHashMap<>();
        // On success the body holds status, message and data. A Fail holds only its code and
        // message. Any other runtime error, such as a non-numeric user id in REGISTER-STEP-3,
        // becomes RC500 with the exception text.
        try {
            Res r = act(action, p, base, ip);
            out.put("status", "RC200"); out.put("message", r.message()); out.put("data", r.data());
        } catch (Fail f) {
            out.put("status", f.status); out.put("message", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.put("status", "RC500"); out.put("message", "Server error: " + e);
        }
        log("ACTION " + action + " -> " + out.get("status"));
        send(ex, 200, "application/json; charset=utf-8", json(out).getBytes(UTF_8));
    }

    static Res act(String a, Map<String, String> p, String base, String ip) {
        switch (a) {
            case "SET-SERVICE": // the operator's switch (no app screen sends it): opens or closes the service
                // Requires a "service" table with at least one row. Only the exact value "1"
                // counts as open; anything else, including an empty value, closes the service.
                t("service").get(0).put("open", v(p, "open"));
                return new Res("Service " + (v(p, "open").equals("1") ? "open" : "closed"), obj());
            case "GET-COUNTRY": {
                var service = t("service").get(0);
                // While closed, the country list (the app's first call) fails with RC503 and the
                // message stored in the service row.
                if (!service.get("open").equals("1")) throw new Fail("RC503", service.get("message"));
                // The about_us table is optional; missing fields come out as "".
                var about = t("about_us").isEmpty() ? new HashMap<String, String>() : t("about_us").get(0);
                return new Res("Success", obj(
                        "country", map(t("countries"), r -> pick(r, "id", "name", "country_code", "selected")),
                        "banners", map(t("banners"), r -> obj("id", r.get("id"), "title", r.get("title"), "image", url(base, r.get("image")), "link", r.get("link"))),
                        "social_media", map(t("social_media"), r -> obj("id", r.get("id"), "name", r.get("name"), "link", r.get("link"), "icon", url(base, r.get("icon")))),
                        "about_us", obj("title", about.getOrDefault("title", ""), "description", about.getOrDefault("description", ""), "image", url(base, about.getOrDefault("image", "")))));
            }
            case "LOGIN": {
                String name = v(p, "username");
                // The login name matches either the username or the email, ignoring case; an empty
                // name matches no one. The password must match exactly.
                var u = first(t("users"), r -> !name.isEmpty() && (r.get("username").equalsIgnoreCase(name) || r.get("email").equalsIgnoreCase(name)));
                if (u == null || !u.get("password").equals(v(p, "password"))) throw new Fail("RC401", "Invalid username or password");
                return new Res("Login successful", obj("id", u.get("id"), "username", u.get("username"), "contact_no", u.get("phone"), "email", u.get("email"),
                        "is_show_privacy_policy", u.get("privacy_accepted_date").isEmpty() ? "1" : "0",
                        "is_show_sms_privacy_policy", u.get("sms_privacy_accepted_date").isEmpty() ? "1" : "0"));
            }
            case "ACCEPT-PRIVACY":
            case "ACCEPT-SMS-PRIVACY": {
                var u = user(p);
                // The prefix picks the key pair: "" for the general policy and "sms_" for the SMS
                // one. The date is server local time, formatted like "2024-01-31 09:05:00".
                String pre = a.equals("ACCEPT-PRIVACY") ? "" : "sms_", now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                u.put(pre + "privacy_accepted_date", now);
                u.put(pre + "privacy_accepted_ip", ip);
                return new Res(pre.isEmpty() ? "Privacy policy accepted" : "SMS privacy policy accepted", obj("accepted_date", now, "accepted_ip", ip));
            }
            case "SAVE-FCM": {
                var u = user(p);
                u.put("fcm_token", v(p, "fcm_token"));
                u.put("device_type", v(p, "device_type"));
                log("SAVE-FCM user " + u.get("id") + " token " + u.get("fcm_token"));
                return new Res("Token saved", obj());
            }
            // A number only has to be unused within the chosen country; the same digits may exist
            // under another country.
            case "REGISTER-STEP-1": {
                var c = country(p);
                if (byPhone(c, phone(p)) != null) throw new Fail("RC409", "Contact number already registered");
                return newToken("register", c, phone(p), "");
            }
            case "FORGOT-PASSWORD-STEP-1": {
                var c = country(p);
                var u = byPhone(c, phone(p));
                if (u == null) throw new Fail("RC404", "Contact number not registered");
                return newToken("forgot", c, phone(p), u.get("id"));
            }
            case "REGISTER-STEP-2":
            case "FORGOT-PASSWORD-STEP-2": {
                // A wrong OTP leaves the token unverified but still stored, so the client can try
                // again. The same token id is returned for step 3.
                Tok k = token(p, a.startsWith("REGISTER") ? "register" : "forgot", false);
                if (!k.otp.equals(v(p, "otp"))) throw new Fail("RC400", "Invalid OTP");
                k.verified = true;
                return new Res("OTP verified successfully", obj("token", v(p, "token")));
            }
            case "REGISTER-STEP-3": {
                // Needs a verified register token whose phone and country_id match the request.
                // The number is checked again because another account may have taken it since step
                // 1.
                Tok k = token(p, "register", true);
                String name = v(p, "username"), email = v(p, "email"), pw = v(p, "password");
                if (name.isEmpty() || email.isEmpty() || pw.isEmpty()) throw new Fail("RC400", "Username, email and password are required");
                checkTaken(name, email, "");
                var c = country(p);
                if (byPhone(c, k.phone) != null) throw new Fail("RC409", "Contact number already registered");
                Map<String, String> u = new LinkedHashMap<>();
                for (String key : USER_KEYS) u.put(key, "");
                // The new id is the highest numeric id plus one, so ids 1, 2 and 7 give 8, and an
                // empty table gives 1. Every id must parse as an integer.
                int id = t("users").stream().mapToInt(r -> Integer.parseInt(r.get("id"))).max().orElse(0) + 1;
                u.put("id", String.valueOf(id)); u.put("username", name); u.put("email", email); u.put("password", pw);
                u.put("country_id", c.get("id")); u.put("phone", k.phone);
                t("users").add(u);
                // Removing the token means a finished registration cannot be repeated with it.
                TOKENS.remove(v(p, "token"));
                return new Res("Account created successfully", obj("id", u.get("id"), "username", name, "contact_no", k.phone, "email", email));
            }
            case "FORGOT-PASSWORD-STEP-3": {
                // The account comes from the user id stored in the token, not from any id in the
                // request.
                Tok k = token(p, "forgot", true);
                if (v(p, "password").isEmpty()) throw new Fail("RC400", "Please enter password");
                var u = first(t("users"), r -> r.get("id").equals(k.user));
                if (u == null) throw new Fail("RC404", "User not found");
                u.put("password", v(p, "password"));
                TOKENS.remove(v(p, "token"));
                return new Res("Password changed successfully", obj());
            }
            case "RESEND-OTP": {
                // Any purpose is accepted. The new OTP replaces the old one under the same token
                // id and clears verified, so a verified token must be verified again.
                Tok k = token(p, null, false);
                sendOtp(k, country(p));
                return new Res("OTP re-sent to " + country(p).get("country_code") + k.phone, obj("token", v(p, "token")));
            }
            case "CHANGE-CONTACT-STEP-1": {
                var u = user(p);
                var c = country(p);
                var other = byPhone(c, phone(p));
                // The number may already belong to this same user; only a different holder is
                // refused.
                if (other != null && other != u) throw new Fail("RC409", "Contact number already registered");
                return newToken("contact", c, phone(p), u.get("id"));
            }
            case "CHANGE-CONTACT-STEP-2": {
                var u = user(p);
                // This flow has no separate verify step: the OTP is checked here and the change is
                // applied at once. The token must also have been created for this user_id.
                Tok k = token(p, "contact", false);
                if (!k.user.equals(u.get("id"))) throw new Fail("RC400", "Invalid request");
                if (!k.otp.equals(v(p, "otp"))) throw new Fail("RC400", "Invalid OTP");
                var other = byPhone(country(p), k.phone);
                if (other != null && other != u) throw new Fail("RC409", "Contact number already registered");
                u.put("phone", k.phone);
                // The country comes from the token, which token() has already matched against the
                // request's country_id.
                u.put("country_id", k.country);
                TOKENS.remove(v(p, "token"));
                return new Res("Contact number changed successfully", obj("contact_no", k.phone));
            }
            case "GET-PROFILE": {
                var u = user(p);
                var d = pick(u, "first_name", "last_name", "username", "email", "phone", "street", "street_2", "city", "state", "zip");
                // An unknown country_id gives an empty country_name rather than an error.
                var c = first(t("countries"), r -> r.get("id").equals(u.get("country_id")));
                d.put("country_name", c == null ? "" : c.get("name"));
                d.putAll(pick(u, "privacy_accepted_date", "privacy_accepted_ip", "sms_privacy_accepted_date", "sms_privacy_accepted_ip"));
                if (u.get("street_2").isEmpty()) d.put("street_2", null); // an unset optional line is a JSON null
                return new Res("Success", d);
            }
            case "UPDATE-PROFILE": {
                var u = user(p);
                // Fields absent from the request keep their current values. Only the username and
                // email, as they would be after the update, must be non-empty and unused by other
                // users.
                String name = p.containsKey("username") ? v(p, "username") : u.get("username");
                String email = p.containsKey("email") ? v(p, "email") : u.get("email");
                if (name.isEmpty() || email.isEmpty()) throw new Fail("RC400", "Username and email are required");
                checkTaken(name, email, u.get("id"));
                // Pairs of request key and row key. For example, address_1 sets street and zipcode
                // sets zip. A key that is present but empty sets that field to "".
                String[] map = {"first_name", "first_name", "last_name", "last_name", "username", "username", "email", "email",
                        "address_1", "street", "address_2", "street_2", "city", "city", "state", "state", "zipcode", "zip"};
                for (int i = 0; i < map.length; i += 2) if (p.containsKey(map[i])) u.put(map[i + 1], v(p, map[i]));
                return new Res("Profile updated successfully", obj());
            }
            case "CHANGE-PASSWORD": {
                var u = user(p);
                if (!u.get("password").equals(v(p, "current_password"))) throw new Fail("RC400", "Current password is incorrect");
                if (v(p, "new_password").isEmpty()) throw new Fail("RC400", "Please enter new password");
                u.put("password", v(p, "new_password"));
                return new Res("Password changed successfully", obj());
            }
            case "GET-COLLECTIONS":
                // The total is the number of colours whose product belongs to the collection, sent
                // as a string. Colours whose product id matches no product are not counted.
                return new Res("Success", map(t("collections"), r -> obj("id", r.get("id"), "name", r.get("name"), "total", String.valueOf(
                        t("colors").stream().filter(c -> { var pr = product(c.get("product_id")); return pr != null && pr.get("collection_id").equals(r.get("id")); }).count()))));
            case "GET-PRODUCTS": {
                // Products from other collections map to null and are removed just below. An empty
                // result is still RC200, with a different message.
                var list = map(t("products"), r -> r.get("collection_id").equals(v(p, "collection_id"))
                        ? obj("id", r.get("id"), "name", r.get("name"), "small_desc", r.get("small_desc"), "url", r.get("url"), "image", url(base, r.get("image"))) : null);
                list.removeIf(Objects::isNull);
                return new Res(list.isEmpty() ? "No vinyl series found" : "Success", list);
            }
            case "GET-COLORS": {
                var pr = product(v(p, "product_id"));
                if (pr == null) throw new Fail("RC404", "Product not found");
                // Lists this product's colours without product fields; the product's two spec
                // values go alongside the list.
                var list = map(t("colors"), c -> c.get("product_id").equals(pr.get("id")) ? color(c, base, false) : null);
                list.removeIf(Objects::isNull);
                return new Res("Success", obj("app_spc", pr.get("app_spc"), "cutting_spc", pr.get("cutting_spc"), "colors", list));
            }
            case "GET-COLOR-DETAILS": {
                var c = colorRow(p);
                var pr = product(c.get("product_id"));
                // user_id is not checked here, so an unknown or missing user simply gets
                // has_favourite false.
                boolean fav = FAVS.getOrDefault(v(p, "user_id"), new LinkedHashSet<>()).contains(c.get("id"));
                return new Res("Success", obj("id", c.get("id"), "name", c.get("name"), "color", c.get("color"), "image", url(base, c.get("image")),
                        "product_id", c.get("product_id"), "product_name", pr == null ? "" : pr.get("name"), "buy_link", c.get("buy_link"), "has_favourite", fav));
            }
            case "SAVE-FAVOURITE-COLOR": {
                var u = user(p);
                var c = colorRow(p);
                var set = FAVS.computeIfAbsent(u.get("id"), k -> new LinkedHashSet<>());
                // Acts as a toggle: remove() returns true when the colour was already a favourite,
                // which undoes it; otherwise the colour is added.
                if (set.remove(c.get("id"))) return new Res("Removed from favourites", obj("has_favourite", false));
                set.add(c.get("id"));
                return new Res("Added to favourites", obj("has_favourite", true));
            }
            case "GET-FAVOURITE-COLORS": {
                var u = user(p);
                var list = new ArrayList<Object>();
                // Stored ids whose colour row no longer exists are skipped instead of failing.
                for (String id : FAVS.getOrDefault(u.get("id"), new LinkedHashSet<>())) {
                    var c = first(t("colors"), r -> r.get("id").equals(id));
                    if (c != null) list.add(color(c, base, true));
                }
                return new Res(list.isEmpty() ? "No favourite colours yet" : "Success", list);
            }
            case "SCAN-COLOR": {
                int[] q = new int[3];
                String[] keys = {"red", "green", "blue"};
                // All three channels are required and must be integers, or the answer is RC400.
                // They are not range-checked, so a value like 300 just increases every distance.
                try { for (int i = 0; i < 3; i++) q[i] = Integer.parseInt(v(p, keys[i])); }
                catch (NumberFormatException e) { throw new Fail("RC400", "Invalid colour"); }
                Function<Map<String, String>, Double> dist = c -> { int[] x = rgb(c.get("color")); return Math.sqrt(Math.pow(x[0] - q[0], 2) + Math.pow(x[1] - q[1], 2) + Math.pow(x[2] - q[2], 2)); };
                var list = new ArrayList<Object>();
                // Matches come nearest first. The stream sort is stable, so colours at equal
                // distance keep their file order.
                t("colors").stream().filter(c -> dist.apply(c) <= SCAN_THRESHOLD).sorted(Comparator.comparing(dist)).forEach(c -> list.add(color(c, base, true)));
                return new Res(list.isEmpty() ? "No matching colour found" : "Matching colours found", list);
            }
            case "GET-VIDEOS":
                return new Res("Success", map(t("videos"), r -> obj("id", r.get("id"), "title", r.get("title"), "thumbnail", url(base, r.get("thumbnail")), "link", r.get("link"))));
            default:
                throw new Fail("RC400", "Unknown action");
        }
    }

    // ---- helpers over the data ----
    static List<Map<String, String>> t(String name) { return D.computeIfAbsent(name, k -> new ArrayList<>()); }
    /**
     * Linear scan that returns the first matching row, or null when none matches.
     */
    static Map<String, String> first(List<Map<String, String>> l, Predicate<Map<String, String>> f) { for (var r : l) if (f.test(r)) return r; return null; }
    static List<Object> map(List<Map<String, String>> l, Function<Map<String, String>, Object> f) { List<Object> o = new ArrayList<>(); for (var r : l) o.add(f.apply(r)); return o; }
    /**
     * Missing parameters read as "", and surrounding whitespace is stripped, so " 5 " matches id
     * "5".
     */
    static String v(Map<String, String> p, String k) { return p.getOrDefault(k, "").strip(); }
    static String phone(Map<String, String> p) { String s = v(p, "phone"); if (s.isEmpty()) throw new Fail("RC400", "Please enter contact number"); return s; }
    static String url(String base, String s) { return s == null || s.isEmpty() || s.contains("://") ? (s == null ? "" : s) : base + s; }
    static Map<String, String> product(String id) { return first(t("products"), r -> r.get("id").equals(id)); }

    static Map<String, String> user(Map<String, String> p) {
        var u = first(t("users"), r -> r.get("id").equals(v(p, "user_id")));
        if (u == null) throw new Fail("RC404", "User not found");
        return u;
    }

    static Map<String, String> country(Map<String, String> p) {
        var c = first(t("countries"), r -> r.get("id").equals(v(p, "country_id")));
        if (c == null) throw new Fail("RC400", "Invalid country");
        return c;
    }

    static Map<String, String> byPhone(Map<String, String> c, String phone) {
        // Phone numbers are compared as exact strings after stripping; "0123" and "123" count as
        // different numbers.
        return first(t("users"), r -> r.get("country_id").equals(c.get("id")) && r.get("phone").equals(phone));
    }

    static Map<String, String> colorRow(Map<String, String> p) {
        var c = first(t("colors"), r -> r.get("id").equals(v(p, "color_id")));
        if (c == null) throw new Fail("RC404", "Colour not found");
        return c;
    }

    /**
     * Rows are scanned in order, and for each row the username is tested before the email. The
     * first conflicting row therefore decides which message is sent.
     */
    static void checkTaken(String name, String email, String selfId) {
        for (var r : t("users")) {
            if (r.get("id").equals(selfId)) continue;
            if (r.get("username").equalsIgnoreCase(name)) throw new Fail("RC409", "Username already taken");
            if (r.get("email").equalsIgnoreCase(email)) throw new Fail("RC409", "Email already registered");
        }
    }

    /**
     * Parses six hex digits and splits the channels; shifts bind tighter than &. "FF8800" gives
     * 0xFF8800, which becomes [255, 136, 0].
     */
    static int[] rgb(String hex) { int x = Integer.parseInt(hex, 16); return new int[]{x >> 16 & 255, x >> 8 & 255, x & 255}; }

    /**
     * Builds the colour summary with decimal channel strings. withProduct adds product_id and
     * product_name, and the name is "" when the product is missing.
     */
    static Map<String, Object> color(Map<String, String> c, String base, boolean withProduct) {
        int[] x = rgb(c.get("color"));
        var o = obj("id", c.get("id"), "name", c.get("name"), "image", url(base, c.get("image")), "color", c.get("color"),
                "red", String.valueOf(x[0]), "green", String.valueOf(x[1]), "blue", String.valueOf(x[2]));
        if (withProduct) {
            var pr = product(c.get("product_id"));
            o.put("product_id", c.get("product_id"));
            o.put("product_name", pr == null ? "" : pr.get("name"));
        }
        return o;
    }

    // ---- OTP tokens ----
    static Res newToken(String purpose, Map<String, String> c, String phone, String user) {
        Tok k = new Tok();
        k.purpose = purpose; k.country = c.get("id"); k.phone = phone; k.user = user;
        // The random UUID is the only handle the client gets; later steps must send it back
        // together with the same phone and country_id.
        String id = UUID.randomUUID().toString();
        TOKENS.put(id, k);
        sendOtp(k, c);
        return new Res("OTP sent to " + c.get("country_code") + phone, obj("token", id));
    }

    static void sendOtp(Tok k, Map<String, String> c) {
        // 100000 plus a value in [0, 900000) always gives a six-digit code between 100000 and
        // 999999. Here the code is only printed to standard output.
        k.otp = String.valueOf(100000 + RND.nextInt(900000));
        k.verified = false;
        log("OTP for " + c.get("country_code") + k.phone + ": " + k.otp);
    }

    /** The token must exist, have the purpose (null = any), match the sent phone and country, and be verified if asked. */
    static Tok token(Map<String, String> p, String purpose, boolean verified) {
        Tok k = TOKENS.get(v(p, "token"));
        // Every mismatch gives the same RC400 "Invalid request", whatever the cause.
        if (k == null || (purpose != null && !k.purpose.equals(purpose)) || !k.phone.equals(v(p, "phone"))
                || !k.country.equals(v(p, "country_id")) || (verified && !k.verified)) throw new Fail("RC400", "Invalid request");
        return k;
    }

    // ---- JSON, HTTP, log ----
    static Map<String, Object> obj(Object... kv) { Map<String, Object> m = new LinkedHashMap<>(); for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]); return m; }
    /**
     * Missing keys become "". The values are typed as Object so callers can later store null or
     * non-string values.
     */
    static Map<String, Object> pick(Map<String, String> r, String... keys) { Map<String, Object> m = new LinkedHashMap<>(); for (String k : keys) m.put(k, r.getOrDefault(k, "")); return m; }

    /**
     * Writes numbers and booleans bare, maps and collections recursively, and everything else as a
     * quoted string via String.valueOf. Map keys are therefore quoted too.
     */
    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Boolean || o instanceof Number) return o.toString();
        if (o instanceof Map<?, ?> m) { StringJoiner j = new StringJoiner(",", "{", "}"); m.forEach((k, v) -> j.add(json(k) + ":" + json(v))); return j.toString(); }
        if (o instanceof Collection<?> c) { StringJoiner j = new StringJoiner(",", "[", "]"); c.forEach(v -> j.add(json(v))); return j.toString(); }
        StringBuilder b = new StringBuilder("\"");
        for (char ch : String.valueOf(o).toCharArray()) {
            switch (ch) {
                case '"' -> b.append("\\\""); case '\\' -> b.append("\\\\"); case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r"); case '\t' -> b.append("\\t");
                default -> { if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) b.append(String.format("\\u%04x", (int) ch)); else b.append(ch); }
            }
        }
        return b.append('"').toString();
    }

    static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        // Each pair splits at its first "=", so "a=b=c" gives key a and value "b=c". A key without
        // "=" gets "". URLDecoder turns "+" into a space, and a later duplicate key overwrites an
        // earlier one.
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            String[] x = kv.split("=", 2);
            p.put(URLDecoder.decode(x[0], UTF_8), x.length > 1 ? URLDecoder.decode(x[1], UTF_8) : "");
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The length passed is the exact body size. The output stream is not closed here; handle()
        // closes the whole exchange afterwards.
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    /**
     * Flushing right away keeps OTP codes and request lines visible in the console as they happen.
     */
    static void log(String s) { System.out.println(s); System.out.flush(); }
}
