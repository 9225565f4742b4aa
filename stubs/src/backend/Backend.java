// Stands in for the app's REST backend (server.example, app-server.example, winery-api.example) and the Twitter endpoints it reaches.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import backend.Store.*;

public final class Backend {

    private static final int PAGE = 10;
    /** People lists page by 20: the profiles preview 10 of the first page and offer "see all" past that. */
    private static final int PEOPLE_PAGE = 20;
    private static final double NEAR_METRES = 50_000;
    private static final int MATCH_LIMIT = 24;
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final Store st;
    private final Path dataDir;
    private final Map<String, byte[]> images = new HashMap<>();

    private Backend(HttpServer server, Store st, Path dataDir) {
        this.server = server;
        this.st = st;
        this.dataDir = dataDir;
    }

    public static Backend start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/data/backend.json")).toAbsolutePath();
        Store st = Store.load(data);
        HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Backend b = new Backend(hs, st, data.getParent());
        for (Wine w : st.wines) {
            BufferedImage im = ImageIO.read(b.dataDir.resolve("labels/" + w.id + ".png").toFile());
            if (im != null) st.labels.put(String.valueOf(w.id), signature(im));
        }
        hs.createContext("/", b::handle);
        hs.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public void pointTwitter4j() {
        String t = url() + "/twitter/";
        System.setProperty("twitter4j.restBaseURL", t + "1.1/");
        System.setProperty("twitter4j.streamBaseURL", t + "stream/1.1/");
        System.setProperty("twitter4j.userStreamBaseURL", t + "userstream/1.1/");
        System.setProperty("twitter4j.siteStreamBaseURL", t + "sitestream/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", t + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", t + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", t + "oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", t + "oauth/authenticate");
        System.setProperty("twitter4j.oauth2.tokenURL", t + "oauth2/token");
        System.setProperty("twitter4j.oauth2.invalidateTokenURL", t + "oauth2/invalidate_token");
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(b.url());
    }

    // ---- transport

    /** A non-200 reply: the status code (its standard reason phrase) and a JSON body. */
    private static final class Fail extends RuntimeException {
        final int code;
        final JsonElement body;

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, JsonElement body) {
            super(msg, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private record Raw(String type, byte[] bytes) {
    }

    private static final class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> q;
        final byte[] body;
        private JsonObject json;
        Session session;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
            path = decode(p.isEmpty() ? "/" : p);
            q = form(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
        }

        String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        String p(String k) {
            return q.get(k);
        }

        int num(String k, int def) {
            try {
                return q.containsKey(k) ? (int) Double.parseDouble(q.get(k).trim()) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = body.length == 0 ? new JsonObject() : new JsonParser().parse(text());
                    if (!e.isJsonObject()) throw new Fail(406, "A JSON object body is expected");
                    json = e.getAsJsonObject();
                } catch (RuntimeException e) {
                    if (e instanceof Fail) throw e;
                    throw new Fail(406, "The body is not valid JSON");
                }
            }
            return json;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = JSON;
        byte[] out;
        try {
            Req r = new Req(ex);
            Object res;
            synchronized (st) {
                res = route(r);
            }
            if (res instanceof Raw raw) {
                type = raw.type;
                out = raw.bytes;
            } else {
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = (f.body != null ? f.body : o("error", f.getMessage(), "code", f.code)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = o("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/api/v1/")) return api(r, p.substring(7));
        if (p.startsWith("/twitter/")) return twitter(r, p.substring(8));
        if (p.startsWith("/labels/")) {
            Path f = dataDir.resolve("labels").resolve(Paths.get(p.substring(8)).getFileName().toString());
            if (!Files.isRegularFile(f)) throw new Fail(404, "No such label");
            return new Raw("image/png", Files.readAllBytes(f));
        }
        if (p.startsWith("/files/")) {
            byte[] b = st.files.get(p.substring(7));
            if (b == null) throw new Fail(404, "No such file");
            return new Raw(imageType(b), b);
        }
        if (p.startsWith("/img/") && p.endsWith(".png")) return new Raw("image/png", generated(p.substring(5, p.length() - 4)));
        throw new Fail(404, "Not found: " + p);
    }

    // ---- REST API

    private Object api(Req r, String p) throws IOException {
        String call = r.method + " " + p;
        switch (call) {
            case "POST /user/login": return login(r);
            case "POST /user": return register(r);
            case "POST /user/loginwithsm": return social(r);
            case "POST /user/forgot_password": return forgot(r);
            default:
        }
        User me = auth(r);
        switch (call) {
            case "POST /user/logout":
                st.sessions.remove(r.session.sessid);
                return a(true);
            case "POST /user/profile_picture":
                me.picture = upload(r);
                return o("uri", me.picture);
            case "POST /user/cover_picture":
                me.cover = upload(r);
                return o("uri", me.cover);
            case "POST /user/invite_facebook": return invite(r, me, "fbids", u -> u.fbid);
            case "POST /user/invite_google": return invite(r, me, "gids", u -> u.gid);
            case "GET /user_profile": return a(profile(me, subject(r.p("uid"), me)));
            case "GET /user_followerlist": return followers(r, me);
            case "GET /user_following": return following(r, me);
            case "GET /edit_profile": return a(editProfile(me));
            case "GET /search_people": return searchPeople(r, me);
            case "POST /location/countries": return countries();
            case "POST /location/cities": return cities(r);
            case "POST /flag/flag": return flag(r, me);
            case "GET /homepage_content": return timeline(r, me);
            case "GET /userliked_posts": return userPosts(r, me, subject(r.p("username"), me), true);
            case "GET /user_posts": return userPosts(r, me, subject(r.p("username"), me), false);
            case "POST /like": return like(r, me);
            case "POST /node/createpost": return createPost(r, me);
            case "GET /wine_profile": return a(wineProfile(me, wine(r.p("wineid"))));
            case "GET /charts": return charts(wine(r.p("wineid")));
            case "GET /wine_categorization": return categorization(r, me);
            case "GET /wishlist": return wineList(subject(r.p("username"), me).wishlist, "winename");
            case "GET /rated_by_me": return ratedByMe(subject(r.p("username"), me));
            case "GET /recognized_wines": return recognized(r, subject(r.p("username"), me));
            case "GET /winery_profile": return a(wineryProfile(me, winery(r.p("wineryid"))));
            case "GET /winerycomments": return wineryComments(r);
            case "GET /winery_wines": return wineryWines(r);
            case "GET /all_wineries": return allWineries(r);
            case "GET /winerynews": return wineryNews(r, me);
            case "GET /comments": return comments(r);
            case "POST /comment": return addComment(r, me);
            case "GET /venues_near": return venuesNear(r);
            case "POST /user_location": return checkin(r, me);
            case "POST /recognize": return recognize(r);
            default:
        }
        if (r.method.equals("PUT") && p.matches("/user/\\d+")) return putUser(r, me, Integer.parseInt(p.substring(6)));
        throw new Fail(404, "Unknown endpoint " + call);
    }

    private User auth(Req r) {
        String cookie = r.header("Cookie");
        if (cookie != null)
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(st.sessionName) && st.session(kv[1]) != null) r.session = st.session(kv[1]);
            }
        if (r.session == null) throw new Fail(401, "Access denied: no valid session");
        if ((r.method.equals("POST") || r.method.equals("PUT")) && !r.session.token.equals(r.header("X-CSRF-Token")))
            throw new Fail(401, "CSRF validation failed");
        return st.user(r.session.uid);
    }

    // ---- accounts

    private JsonObject sessionReply(User u) {
        Session s = st.login(u);
        return o("sessid", s.sessid, "session_name", st.sessionName, "token", s.token,
                "user", o("uid", u.uid, "name", u.name, "mail", u.mail, "picture", o("uri", picture(u))));
    }

    private Object login(Req r) {
        JsonObject b = r.json();
        User u = st.userByName(nz(str(b, "username")));
        if (u == null || u.pass == null || !u.pass.equals(str(b, "password"))) throw new Fail(401, "Wrong username or password");
        return sessionReply(u);
    }

    private Object register(Req r) {
        JsonObject b = r.json();
        String mail = nz(str(b, "mail")).trim(), pass = nz(str(b, "pass"));
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(406, "A valid e-mail address is required");
        if (pass.isEmpty()) throw new Fail(406, "A password is required");
        if (byMail(mail) != null) throw new Fail(406, "The e-mail address " + mail + " is already taken");
        User u = st.addUser(mail.substring(0, mail.indexOf('@')), mail, und(b, "field_name_first", "value"), und(b, "field_name_last", "value"));
        u.pass = pass;
        return o("uid", u.uid, "uri", url() + "/api/v1/user/" + u.uid);
    }

    private Object social(Req r) {
        JsonObject b = r.json();
        String fbid = und(b, "fbid", "value"), gid = und(b, "gid", "value"), mail = nz(str(b, "mail")).trim();
        if (nz(fbid).isEmpty() && nz(gid).isEmpty()) throw new Fail(406, "fbid or gid is required");
        User u = null;
        for (User x : st.users)
            if (fbid != null && fbid.equals(x.fbid) || gid != null && gid.equals(x.gid)) u = x;
        if (u == null && !mail.isEmpty()) u = byMail(mail);
        if (u == null) {
            if (mail.isEmpty()) throw new Fail(406, "An e-mail address is required");
            u = st.addUser(mail.substring(0, Math.max(0, mail.indexOf('@'))), mail, und(b, "firstname", "value"), und(b, "lastname", "value"));
        }
        if (fbid != null && !fbid.isEmpty()) u.fbid = fbid;
        if (gid != null && !gid.isEmpty()) u.gid = gid;
        if (u.picture == null && str(b, "picture") != null && !str(b, "picture").isEmpty()) u.picture = str(b, "picture");
        return sessionReply(u);
    }

    private Object forgot(Req r) {
        User u = byMail(nz(str(r.json(), "email")).trim());
        if (u == null) throw new Fail(404, "The e-mail address is not registered");
        return o("message", "Further instructions have been sent to " + u.mail);
    }

    private User byMail(String mail) {
        for (User u : st.users) if (u.mail != null && u.mail.equalsIgnoreCase(mail)) return u;
        return null;
    }

    private Object putUser(Req r, User me, int uid) {
        if (st.user(uid) == null) throw new Fail(404, "No user " + uid);
        if (uid != me.uid) throw new Fail(403, "You may only edit your own account");
        JsonObject b = r.json();
        if (b.has("pass")) {
            String cur = nz(str(b, "current_pass")), pass = nz(str(b, "pass"));
            if (!cur.equals(me.pass)) throw new Fail(406, "Your current password is missing or incorrect");
            if (pass.isEmpty()) throw new Fail(406, "The new password is empty");
            me.pass = pass;
            return o("uid", uid, "current_pass", cur, "pass", pass);
        }
        String real = str(b, "realname");
        if (real != null && !real.trim().isEmpty()) {
            String[] parts = real.trim().split("\\s+", 2);
            me.firstname = parts[0];
            me.lastname = parts.length > 1 ? parts[1] : "";
        }
        me.city = or(und(b, "field_city", "value"), me.city);
        me.country = or(und(b, "field_country", "value"), me.country);
        me.website = or(und(b, "field_website", "value"), me.website);
        me.phone = or(und(b, "field_phone", "value"), me.phone);
        me.gender = or(und(b, "field_gender", "value"), me.gender);
        return o("uid", uid, "name", me.name, "mail", me.mail);
    }

    private String upload(Req r) {
        String b64 = str(r.json(), "filecontent");
        if (b64 == null || b64.isEmpty()) throw new Fail(406, "No file was received");
        return saveFile(b64, nz(str(r.json(), "filename")));
    }

    private String saveFile(String b64, String name) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            throw new Fail(406, "The file is not valid base64");
        }
        String clean = name.replaceAll("[^A-Za-z0-9._-]", "");
        String key = (st.files.size() + 1) + "-" + (clean.isEmpty() ? "upload" : clean);
        st.files.put(key, bytes);
        return url() + "/files/" + key;
    }

    private Object invite(Req r, User me, String key, Function<User, String> id) {
        JsonObject res = new JsonObject();
        JsonElement ids = r.json().get(key);
        if (ids != null && ids.isJsonArray())
            for (JsonElement e : ids.getAsJsonArray())
                for (User u : st.users)
                    if (!e.isJsonNull() && e.getAsString().equals(id.apply(u)))
                        res.add(e.getAsString(), o("userid", u.uid, "follows", me.follows.contains(u.uid) ? 1 : 0));
        return res;
    }

    // ---- people

    private User findUser(String key) {
        User u = key.matches("\\d+") ? st.user(Integer.parseInt(key)) : null;
        if (u == null) u = st.userByName(key);
        if (u == null) throw new Fail(404, "No user " + key);
        return u;
    }

    /** The user named by a uid or username parameter; the caller when it is absent. */
    private User subject(String key, User me) {
        return key == null || key.isEmpty() || key.equals("null") ? me : findUser(key);
    }

    private String picture(User u) {
        return u.picture != null ? u.picture : url() + "/img/avatar-" + u.uid + ".png";
    }

    private List<User> followersOf(User u) {
        return st.users.stream().filter(x -> x.follows.contains(u.uid)).collect(Collectors.toList());
    }

    private List<Post> likedBy(User u) {
        return sorted(st.posts.stream().filter(p -> winePost(p) && p.likes.contains(u.uid)));
    }

    private List<Post> postsBy(User u) {
        return sorted(st.posts.stream().filter(p -> winePost(p) && p.uid == u.uid));
    }

    /** The timeline and a user's lists carry only posts about a known wine: news and a photo waiting to be recognised have none. */
    private static boolean winePost(Post p) {
        return p.wine > 0;
    }

    private JsonObject profile(User me, User u) {
        return o("uid", u.uid, "name", u.name, "firstname", s(u.firstname), "lastname", s(u.lastname),
                "city", s(st.cityName(u.country, u.city)), "country", s(st.countryName(u.country)),
                "ifollow", me.follows.contains(u.uid) ? me.uid : 0, "followers", followersOf(u).size(), "following", u.follows.size(),
                "nrliked", likedBy(u).size(), "nrpost", postsBy(u).size(), "profilepicture", picture(u),
                "coverphoto", u.cover != null ? u.cover : url() + "/img/cover-u" + u.uid + ".png");
    }

    private JsonObject person(User me, User u) {
        return o("uid", u.uid, "username", u.name, "firstname", s(u.firstname), "lastname", s(u.lastname),
                "profilepicture", picture(u), "ifollow", me.follows.contains(u.uid) ? 1 : null);
    }

    private JsonArray people(Req r, User me, List<User> list) {
        return arr(page(list, r, PEOPLE_PAGE), u -> person(me, u));
    }

    private Object followers(Req r, User me) {
        return people(r, me, followersOf(subject(r.p("uid"), me)));
    }

    private Object following(Req r, User me) {
        User u = subject(r.p("uid"), me);
        return people(r, me, u.follows.stream().map(st::user).filter(x -> x != null).collect(Collectors.toList()));
    }

    private Object searchPeople(Req r, User me) {
        String k = nz(r.p("key")).trim().toLowerCase(Locale.ROOT);
        return people(r, me, st.users.stream().filter(u -> u.uid != me.uid && (k.isEmpty()
                || (u.name + " " + nz(u.firstname) + " " + nz(u.lastname) + " " + nz(u.firstname) + nz(u.lastname)).toLowerCase(Locale.ROOT).contains(k)))
                .sorted(Comparator.comparing(u -> u.name)).collect(Collectors.toList()));
    }

    private JsonObject editProfile(User me) {
        return o("uid", me.uid, "name", me.name, "firstname", s(me.firstname), "lastname", s(me.lastname),
                "country", s(st.countryName(me.country)), "city", s(st.cityName(me.country, me.city)), "website", s(me.website),
                "email", s(me.mail), "phone", s(me.phone), "gender", s(me.gender), "profilepicture", picture(me));
    }

    private Object countries() {
        JsonObject res = new JsonObject();
        st.countries.forEach((k, c) -> res.addProperty(k, c.name));
        return res;
    }

    private Object cities(Req r) {
        String key = nz(r.p("country"));
        Store.Country c = st.countries.get(key.toUpperCase(Locale.ROOT));
        if (c == null)
            for (Store.Country x : st.countries.values()) if (x.name.equalsIgnoreCase(key)) c = x;
        if (c == null) throw new Fail(404, "No country " + key);
        JsonObject res = new JsonObject();
        c.cities.forEach(res::addProperty);
        return res;
    }

    private Object flag(Req r, User me) {
        JsonObject b = r.json();
        String name = nz(str(b, "flag_name")), action = nz(str(b, "action"));
        int id = toInt(str(b, "entity_id"));
        if (!action.equals("flag") && !action.equals("unflag")) return a(false);
        boolean on = action.equals("flag");
        switch (name) {
            case "commons_follow_user":
                if (st.user(id) == null) throw new Fail(404, "No user " + id);
                if (id == me.uid) return a(false);
                toggle(me.follows, id, on);
                break;
            case "wishlist":
                if (st.wine(id) == null) throw new Fail(404, "No wine " + id);
                toggle(me.wishlist, id, on);
                break;
            case "commons_follow_node":
                if (st.winery(id) == null) throw new Fail(404, "No winery " + id);
                toggle(st.winery(id).followers, me.uid, on);
                break;
            default:
                throw new Fail(404, "No flag " + name);
        }
        return a(true);
    }

    private static void toggle(List<Integer> list, int id, boolean on) {
        list.remove(Integer.valueOf(id));
        if (on) list.add(id);
    }

    // ---- posts

    private List<Post> sorted(Stream<Post> posts) {
        return posts.sorted(Comparator.comparingLong((Post p) -> p.time).thenComparingInt(p -> p.nid).reversed()).collect(Collectors.toList());
    }

    private JsonObject postJson(User me, Post p) {
        User u = st.user(p.uid);
        Wine w = st.wine(p.wine);
        Winery wy = p.winery > 0 ? st.winery(p.winery) : w != null ? st.winery(w.winery) : null;
        int[] avg = w != null ? st.average(w.id) : new int[]{0, 0};
        String media = p.media != null ? p.media : w != null ? label(w) : wy != null ? cover(wy) : null;
        Venue v = p.venue != null ? st.venue(p.venue) : null;
        return o("postid", p.nid, "uid", p.uid, "username", u.name, "firstname", s(u.firstname), "lastname", s(u.lastname),
                "profilepicture", picture(u), "posttype", p.type, "posttime", p.time, "postbody", s(p.body),
                "wineid", w != null ? w.id : null, "winename", w != null ? w.name : "[]", "wineyear", w != null ? w.year : null,
                "winetype", w != null ? typeName(w.category) : "[]", "wineregion", wy != null ? wy.region : "[]",
                "wineryid", wy != null ? wy.id : null, "wineryname", wy != null ? wy.name : "[]",
                "media", media != null ? a(media) : new JsonArray(), "user_rate", p.rate, "price", p.price,
                "averageprice", w != null ? averagePrice(w) : 0, "winerating", o("user", p.rate, "average", avg[0], "count", avg[1]),
                "likedbyme", p.likes.contains(me.uid) ? 1 : 0, "postliked", p.likes.size(),
                "comment_count", st.comments.stream().filter(c -> c.nid == p.nid).count(),
                "userlocation", v != null ? v.name : s(st.cityName(u.country, u.city)));
    }

    private JsonArray posts(User me, List<Post> list) {
        return arr(list, p -> postJson(me, p));
    }

    private Object timeline(Req r, User me) {
        return posts(me, page(sorted(st.posts.stream().filter(p -> winePost(p) && (p.uid == me.uid || me.follows.contains(p.uid)))), r, PAGE));
    }

    private Object userPosts(Req r, User me, User u, boolean liked) {
        return posts(me, page(liked ? likedBy(u) : postsBy(u), r, PAGE));
    }

    private Object like(Req r, User me) {
        JsonObject b = r.json();
        String widget = nz(str(b, "widget_id"));
        int id = toInt(str(b, "content_id"));
        if (widget.equals("1")) {
            Post p = st.post(id);
            if (p == null) throw new Fail(404, "No post " + id);
            boolean liked = !p.likes.remove(Integer.valueOf(me.uid));
            if (liked) p.likes.add(me.uid);
            return o("liked", liked, "count", p.likes.size());
        }
        if (widget.equals("3")) {
            Wine w = st.wine(id);
            if (w == null) throw new Fail(404, "No wine " + id);
            double v;
            try {
                v = Double.parseDouble(nz(str(b, "value")).trim());
            } catch (NumberFormatException e) {
                throw new Fail(406, "The rating value is not a number");
            }
            st.rate(me.uid, w.id, (int) Math.round(v <= 5 ? v * 20 : v));
            int[] avg = st.average(w.id);
            return o("user", st.rating(me.uid, w.id).value, "average", avg[0], "count", avg[1]);
        }
        throw new Fail(404, "No widget " + widget);
    }

    private Object createPost(Req r, User me) {
        JsonObject b = r.json();
        JsonObject post = b.has("post") && b.get("post").isJsonObject() ? b.getAsJsonObject("post") : new JsonObject();
        String type = or(und(post, "field_post_type", "value"), "recognize");
        if (!List.of("recognize", "rating", "tastingnote", "news").contains(type)) throw new Fail(406, "Unknown post type " + type);
        Post p = new Post();
        p.uid = me.uid;
        p.type = type;
        p.body = und(post, "body", "value");
        if (type.equals("news")) {
            int id = idInParens(und(post, "field_winery", "target_id"));
            Winery wy = st.winery(id);
            if (wy == null) throw new Fail(404, "No winery " + id);
            if (!wy.admins.contains(me.uid)) throw new Fail(403, "Only the winery's administrators post its news");
            p.winery = id;
        } else {
            int id = b.has("wineid") ? toInt(str(b, "wineid")) : idInParens(und(post, "field_wine", "target_id"));
            if (id > 0 && st.wine(id) == null) throw new Fail(404, "No wine " + id);
            if (id <= 0 && !type.equals("recognize")) throw new Fail(406, "A review needs a wine");
            p.wine = Math.max(0, id);
        }
        JsonObject rate = b.has("rate") && b.get("rate").isJsonObject() ? b.getAsJsonObject("rate") : null;
        if (rate != null && !type.equals("recognize") && !type.equals("news")) p.rate = Math.max(0, Math.min(100, toInt(str(rate, "value"))));
        if (p.rate > 0) st.rate(me.uid, p.wine, p.rate);
        try {
            p.price = Math.max(0, Double.parseDouble(nz(str(post, "wineprice"))));
        } catch (NumberFormatException e) {
            p.price = 0;
        }
        Venue v = st.venue(nz(str(post, "venueid")));
        if (v != null) {
            p.venue = v.id;
            if (p.wine > 0) addCheckin(me, p.wine, v);
        }
        if (type.equals("recognize") && p.wine > 0 && !me.recognized.contains(p.wine)) me.recognized.add(p.wine);
        JsonObject img = b.has("imagefile") && b.get("imagefile").isJsonObject() ? b.getAsJsonObject("imagefile") : null;
        if (img != null && str(img, "file") != null) p.media = saveFile(str(img, "file"), nz(str(img, "filename")));
        p.nid = st.nextNid();
        p.time = Store.now();
        st.posts.add(p);
        return o("nid", p.nid);
    }

    // ---- wines

    private Wine wine(String id) {
        Wine w = st.wine(toInt(id));
        if (w == null) throw new Fail(404, "No wine " + id);
        return w;
    }

    private Winery winery(String id) {
        Winery w = st.winery(toInt(id));
        if (w == null) throw new Fail(404, "No winery " + id);
        return w;
    }

    private String label(Wine w) {
        return url() + "/labels/" + w.id + ".png";
    }

    private String cover(Winery w) {
        return url() + "/img/winery-" + w.id + ".png";
    }

    private static String typeName(int category) {
        return category == 12 ? "Red" : category == 11 ? "White" : "Other";
    }

    private int averagePrice(Wine w) {
        double sum = 0;
        int n = 0;
        for (Post p : st.posts)
            if (p.wine == w.id && p.price > 0) {
                sum += p.price;
                n++;
            }
        return (int) Math.round(n == 0 ? w.price : sum / n);
    }

    private JsonObject wineProfile(User me, Wine w) {
        w.viewTimes.add(Store.now());
        Winery wy = st.winery(w.winery);
        int[] avg = st.average(w.id), wavg = st.average(st.wineIdsOf(wy.id));
        Rating mine = st.rating(me.uid, w.id);
        int[] stars = new int[5];
        for (Rating r : st.ratings) if (r.wine == w.id) stars[Math.max(1, Math.min(5, Math.round(r.value / 20f))) - 1]++;
        JsonObject details = new JsonObject();
        for (int i = 0; i < 5; i++) details.addProperty(String.valueOf(i + 1), stars[i]);
        JsonObject res = o("wineid", w.id, "wineName", w.name, "wineType", typeName(w.category), "winetype", o("tid", w.category),
                "productionYear", w.year, "info", s(w.info), "alcoholDegree", s(w.alcohol), "buyPrice", w.price, "formatValue", w.format,
                "wineryid", wy.id, "wineryname", wy.name, "winerystate", st.countryName(wy.country), "wineryRegion", a(wy.region),
                "wineryCountWines", st.wineIdsOf(wy.id).size(), "denomination", w.denomination,
                "grapeNames", arr(w.grapes, g -> o("grape", g)), "pairings", w.pairings, "urlPrizesPhotos", arr(w.awards, x -> o("first", x)),
                "averageRating", o("average", avg[0], "count", avg[1], "user", mine != null ? mine.value : 0),
                "AverageRatingOfWinery", o("average", wavg[0], "count", wavg[1]), "ratingdetails", details,
                "countrynameflag", "/img/flag-" + wy.country.toLowerCase(Locale.ROOT) + ".png", "urlWinePhoto", label(w),
                "wishlist", me.wishlist.contains(w.id) ? 1 : null, "recognized", me.recognized.contains(w.id) ? 1 : null);
        Comment last = commentsOn(w.id).stream().findFirst().orElse(null);
        if (last != null) {
            User cu = st.user(last.uid);
            put(res, "lastcommentuid", cu.uid, "lastcommentuserurl", picture(cu), "lastcomment", last.text, "lastcommentuser", cu.name, "lastcommenttime", last.time);
        }
        Map<String, Integer> at = new LinkedHashMap<>();
        for (Checkin c : st.checkins) if (c.wine == w.id) at.merge(c.venue, 1, Integer::sum);
        if (!at.isEmpty())
            res.add("wheretofind", arr(at.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).collect(Collectors.toList()),
                    e -> o("venueid", e.getKey(), "place", st.venue(e.getKey()) != null ? st.venue(e.getKey()).name : "",
                            "total_place", e.getValue(), "total_wine", winesAt(e.getKey()))));
        return res;
    }

    private int winesAt(String venue) {
        return (int) st.checkins.stream().filter(c -> c.venue.equals(venue)).mapToInt(c -> c.wine).distinct().count();
    }

    private Object charts(Wine w) {
        long now = Store.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM").withZone(ZoneId.systemDefault());
        JsonArray res = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            long from = now - (i + 1) * 86400L, to = now - i * 86400L;
            Predicate<Long> in = t -> t > from && t <= to;
            res.add(o("nrviews", w.viewTimes.stream().filter(in).count(),
                    "nrcheckins", st.checkins.stream().filter(c -> c.wine == w.id && in.test(c.time)).count(),
                    "nrcomments", st.comments.stream().filter(c -> c.nid == w.id && in.test(c.time)).count(),
                    "timestamp", f.format(Instant.ofEpochSecond(to))));
        }
        return res;
    }

    private JsonObject wineItem(User me, Wine w) {
        int[] avg = st.average(w.id);
        Rating mine = st.rating(me.uid, w.id);
        return o("wineid", w.id, "winename", w.name, "year", w.year, "wineryname", st.winery(w.winery).name, "winetype", o("tid", w.category),
                "rating", o("user", mine != null ? mine.value : 0, "count", avg[1], "average", avg[0]), "media", a(label(w)));
    }

    private Object categorization(Req r, User me) {
        String name = nz(r.p("winename")).trim().toLowerCase(Locale.ROOT);
        int cat = toInt(r.p("category")), producer = toInt(r.p("producer"));
        String by = nz(r.p("sort_by"));
        Comparator<Wine> cmp;
        switch (by) {
            case "field_year_value": cmp = Comparator.comparingInt(w -> w.year); break;
            case "title_field_value": cmp = Comparator.comparing(w -> w.name.toLowerCase(Locale.ROOT)); break;
            case "created": cmp = Comparator.comparingInt(w -> w.id); break;
            default: cmp = Comparator.comparingInt(w -> st.average(w.id)[0]);
        }
        boolean asc = r.p("sort_order") != null ? r.p("sort_order").equalsIgnoreCase("ASC") : by.equals("title_field_value");
        cmp = (asc ? cmp : cmp.reversed()).thenComparingInt(w -> w.id);
        List<Wine> list = st.wines.stream()
                .filter(w -> name.isEmpty() ? cat <= 0 || w.category == cat
                        : (w.name + " " + st.winery(w.winery).name).toLowerCase(Locale.ROOT).contains(name))
                .filter(w -> producer <= 0 || w.winery == producer).sorted(cmp).collect(Collectors.toList());
        int per = r.num("items_per_page", PAGE);
        return arr(page(list, r, per > 0 ? per : PAGE), w -> wineItem(me, w));
    }

    private JsonArray wineList(List<Integer> ids, String nameKey) {
        return arr(ids.stream().map(st::wine).filter(w -> w != null).collect(Collectors.toList()),
                w -> o(nameKey, w.name, "wineid", w.id, "media", a(label(w)), "year", w.year));
    }

    private Object ratedByMe(User u) {
        List<Rating> mine = st.ratings.stream().filter(x -> x.uid == u.uid)
                .sorted(Comparator.comparingLong((Rating x) -> x.time).reversed()).collect(Collectors.toList());
        JsonArray res = wineList(mine.stream().map(x -> x.wine).collect(Collectors.toList()), "name");
        for (int i = 0; i < res.size(); i++) res.get(i).getAsJsonObject().addProperty("rating", mine.get(i).value);
        return res;
    }

    private Object recognized(Req r, User u) {
        List<Integer> ids = new ArrayList<>(u.recognized);
        if (!"ASC".equalsIgnoreCase(r.p("sort_order"))) Collections.reverse(ids);
        return wineList(ids, "winename");
    }

    // ---- producers

    private JsonObject wineryProfile(User me, Winery w) {
        List<Integer> ids = st.wineIdsOf(w.id);
        int[] avg = st.average(ids);
        Set<Integer> awards = new TreeSet<>();
        Set<Integer> years = new TreeSet<>();
        for (int id : ids) {
            awards.addAll(st.wine(id).awards);
            years.add(st.wine(id).year);
        }
        return o("wineryid", w.id, "title", w.name, "country", st.countryName(w.country), "city", w.city, "region", a(w.region),
                "address", s(w.address), "phone", s(w.phone), "website", s(w.website), "winerydescription", s(w.description),
                "latitude", w.lat, "longitude", w.lng, "nrwines", ids.size(), "nrfollowers", w.followers.size(),
                "rating", o("count", avg[1], "average", avg[0]), "isadmin", w.admins.contains(me.uid) ? 1 : 0,
                "ifollow", w.followers.contains(me.uid) ? me.uid : 0, "coverimage", a(cover(w)),
                "riconoscimenti", arr(awards, x -> o("first", x)), "vintage", arr(years, y -> o("value", String.valueOf(y))));
    }

    private Object wineryComments(Req r) {
        Winery w = winery(r.p("parentid"));
        List<Comment> list = st.comments.stream().filter(c -> c.winery == w.id)
                .sorted(Comparator.comparingLong((Comment c) -> c.time).reversed()).collect(Collectors.toList());
        return arr(page(list, r, PAGE), this::commentJson);
    }

    private Object wineryWines(Req r) {
        Winery w = winery(r.p("wineryid"));
        String vintage = nz(r.p("vintage"));
        List<Wine> list = st.wines.stream().filter(x -> x.winery == w.id)
                .filter(x -> !vintage.matches("\\d{4}") || x.year == Integer.parseInt(vintage))
                .sorted(Comparator.comparingInt((Wine x) -> x.year).reversed().thenComparing(x -> x.name)).collect(Collectors.toList());
        return arr(page(list, r, PAGE), x -> {
            int[] avg = st.average(x.id);
            return o("winename", x.name, "wineid", String.valueOf(x.id), "vintage", String.valueOf(x.year), "winetype", x.category > 0 ? o("tid", x.category) : null,
                    "grapeNames", arr(x.grapes, g -> o("grape", g)), "winerating", o("average", avg[0], "count", avg[1]), "media", a(label(x)));
        });
    }

    private Object allWineries(Req r) {
        String name = nz(r.p("wineryname")).trim().toLowerCase(Locale.ROOT), country = nz(r.p("countryname")), region = nz(r.p("region"));
        int cat = toInt(r.p("category"));
        List<Winery> list = st.wineries.stream()
                .filter(w -> name.isEmpty() || w.name.toLowerCase(Locale.ROOT).contains(name))
                .filter(w -> cat <= 0 || st.wines.stream().anyMatch(x -> x.winery == w.id && x.category == cat))
                .filter(w -> country.isEmpty() || country.equalsIgnoreCase(w.country) || country.equalsIgnoreCase(st.countryName(w.country)))
                .filter(w -> region.isEmpty() || region.equalsIgnoreCase(w.region))
                .sorted(Comparator.comparing(w -> w.name.toLowerCase(Locale.ROOT))).collect(Collectors.toList());
        int per = r.num("items_per_page", 20);
        return arr(page(list, r, per > 0 ? per : 20), w -> {
            int[] avg = st.average(st.wineIdsOf(w.id));
            return o("wineryid", w.id, "wineryname", w.name, "coverimage", a(cover(w)), "nr_wines", st.wineIdsOf(w.id).size(),
                    "rating", o("average", avg[0], "count", avg[1]), "country", st.countryName(w.country), "region", w.region, "city", w.city);
        });
    }

    private Object wineryNews(Req r, User me) {
        Winery w = winery(r.p("wineryid"));
        return posts(me, page(sorted(st.posts.stream().filter(p -> "news".equals(p.type) && p.winery == w.id)), r, PAGE));
    }

    // ---- comments

    private List<Comment> commentsOn(int nid) {
        return st.comments.stream().filter(c -> c.nid == nid)
                .sorted(Comparator.comparingLong((Comment c) -> c.time).thenComparingInt(c -> c.cid).reversed()).collect(Collectors.toList());
    }

    private JsonObject commentJson(Comment c) {
        User u = st.user(c.uid);
        return o("cid", c.cid, "userid", u.uid, "username", u.name, "firstname", s(u.firstname), "lastname", s(u.lastname),
                "profilepicture", picture(u), "comment", c.text, "commentdate", c.time);
    }

    private int commentable(String nid) {
        int id = toInt(nid);
        if (st.post(id) == null && st.wine(id) == null) throw new Fail(404, "No post or wine " + nid);
        return id;
    }

    private Object comments(Req r) {
        return arr(commentsOn(commentable(r.p("nid"))), this::commentJson);
    }

    private Object addComment(Req r, User me) {
        JsonObject b = r.json();
        int nid = commentable(str(b, "nid"));
        String text = nz(und(b, "comment_body", "value")).trim();
        if (text.isEmpty()) throw new Fail(406, "The comment is empty");
        Comment c = new Comment();
        c.cid = st.nextCid();
        c.nid = nid;
        c.uid = me.uid;
        c.text = text;
        c.time = Store.now();
        st.comments.add(c);
        return o("cid", c.cid);
    }

    // ---- venues

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6_371_000 * 2 * Math.asin(Math.sqrt(h));
    }

    private Object venuesNear(Req r) {
        String[] ll = nz(r.p("latlng")).split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            throw new Fail(406, "latlng must be LAT,LNG");
        }
        return arr(st.venues.stream().filter(v -> metres(lat, lng, v.lat, v.lng) <= NEAR_METRES)
                .sorted(Comparator.comparingDouble(v -> metres(lat, lng, v.lat, v.lng))).collect(Collectors.toList()), v -> {
            List<String> photos = new ArrayList<>();
            for (int i = 1; i <= Math.max(1, v.photos); i++) photos.add(url() + "/img/venue-" + v.id + "-" + i + ".png");
            return o("venueid", v.id, "place", v.name, "category", s(v.category), "address", s(v.address), "city", s(v.city),
                    "country", s(v.country), "latitude", v.lat, "longitude", v.lng, "distance", Math.round(metres(lat, lng, v.lat, v.lng)),
                    "rating", v.rating, "photo", photos.get(0), "photos", photos, "openhours", s(v.hours),
                    "total_wine", winesAt(v.id), "count_wines", st.checkins.stream().filter(c -> c.venue.equals(v.id)).count());
        });
    }

    private void addCheckin(User me, int wine, Venue v) {
        Checkin c = new Checkin();
        c.uid = me.uid;
        c.wine = wine;
        c.venue = v.id;
        c.time = Store.now();
        st.checkins.add(c);
    }

    private Object checkin(Req r, User me) {
        JsonObject b = r.json();
        Wine w = wine(str(b, "wineid"));
        String id = nz(str(b, "venueid")), name = nz(str(b, "venuename"));
        Venue v = st.venue(id);
        if (v == null) {
            try {
                v = new Venue();
                v.lat = Double.parseDouble(nz(str(b, "lat")));
                v.lng = Double.parseDouble(nz(str(b, "lng")));
            } catch (NumberFormatException e) {
                throw new Fail(406, "An unknown venue needs lat and lng");
            }
            if (name.isEmpty()) throw new Fail(406, "An unknown venue needs a name");
            v.id = id.isEmpty() ? "v" + (st.venues.size() + 1) : id;
            v.name = name;
            v.category = "Place";
            st.venues.add(v);
        }
        addCheckin(me, w.id, v);
        return o("status", true, "venueid", v.id, "wineid", w.id);
    }

    // ---- label recognition

    static int[] signature(BufferedImage im) {
        int[] sig = new int[48];
        int w = im.getWidth(), h = im.getHeight();
        for (int gy = 0; gy < 4; gy++)
            for (int gx = 0; gx < 4; gx++) {
                long r = 0, g = 0, b = 0, n = 0;
                for (int y = gy * h / 4; y < (gy + 1) * h / 4; y++)
                    for (int x = gx * w / 4; x < (gx + 1) * w / 4; x++) {
                        int c = im.getRGB(x, y);
                        r += (c >> 16) & 255;
                        g += (c >> 8) & 255;
                        b += c & 255;
                        n++;
                    }
                int k = (gy * 4 + gx) * 3;
                n = Math.max(1, n);
                sig[k] = (int) (r / n);
                sig[k + 1] = (int) (g / n);
                sig[k + 2] = (int) (b / n);
            }
        return sig;
    }

    private Object recognize(Req r) throws IOException {
        JsonObject img = r.json().has("imagefile") && r.json().get("imagefile").isJsonObject() ? r.json().getAsJsonObject("imagefile") : null;
        String b64 = img == null ? null : str(img, "file");
        if (b64 == null || b64.isEmpty()) throw new Fail(406, "No image was received");
        BufferedImage im;
        try {
            im = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        } catch (IllegalArgumentException e) {
            im = null;
        }
        if (im == null) throw new Fail(406, "The file is not an image");
        int[] sig = signature(im);
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        for (Map.Entry<String, int[]> e : st.labels.entrySet()) {
            double d = 0;
            for (int i = 0; i < sig.length; i++) d += Math.abs(sig[i] - e.getValue()[i]);
            d /= sig.length;
            if (d < bestDist) {
                bestDist = d;
                best = Integer.parseInt(e.getKey());
            }
        }
        return o("wineid", bestDist <= MATCH_LIMIT ? best : 0);
    }

    // ---- generated pictures (avatars, covers, venue photos, flags)

    private static final Map<String, int[][]> FLAGS = Map.of(
            "it", new int[][]{{0, 146, 70}, {245, 245, 240}, {206, 43, 55}}, "fr", new int[][]{{0, 85, 164}, {245, 245, 240}, {239, 65, 53}},
            "es", new int[][]{{170, 21, 27}, {241, 191, 0}, {170, 21, 27}}, "pt", new int[][]{{0, 102, 0}, {255, 0, 0}, {255, 0, 0}},
            "de", new int[][]{{0, 0, 0}, {221, 0, 0}, {255, 206, 0}}, "al", new int[][]{{228, 30, 32}, {20, 20, 20}, {228, 30, 32}});

    private byte[] generated(String key) throws IOException {
        byte[] cached = images.get(key);
        if (cached != null) return cached;
        boolean flag = key.startsWith("flag-"), avatar = key.startsWith("avatar-");
        if (!flag && !avatar && !key.startsWith("cover-") && !key.startsWith("winery-") && !key.startsWith("venue-"))
            throw new Fail(404, "No image " + key);
        int w = flag ? 90 : avatar ? 160 : 480, h = flag ? 60 : avatar ? 160 : 300;
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        if (flag) {
            int[][] c = FLAGS.getOrDefault(key.substring(5), new int[][]{{120, 120, 120}, {200, 200, 200}, {120, 120, 120}});
            boolean vertical = !List.of("es", "de").contains(key.substring(5));
            for (int i = 0; i < 3; i++) {
                g.setColor(new Color(c[i][0], c[i][1], c[i][2]));
                if (vertical) g.fillRect(i * w / 3, 0, w / 3 + 1, h);
                else g.fillRect(0, i * h / 3, w, h / 3 + 1);
            }
        } else {
            Color base = Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f);
            g.setColor(base);
            g.fillRect(0, 0, w, h);
            g.setColor(base.brighter());
            if (avatar) {
                g.fillOval(50, 25, 60, 60);
                g.fillOval(25, 95, 110, 110);
            } else {
                g.fillOval(-w / 4, h / 2, w, h);
                g.setColor(base.darker());
                g.fillOval(w / 3, h * 2 / 3, w, h);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        images.put(key, out.toByteArray());
        return out.toByteArray();
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 255) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I') return "image/gif";
        if (b.length > 2 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8) return "image/jpeg";
        return "application/octet-stream";
    }

    // ---- Twitter

    private static final Pattern OAUTH = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** OAuth parameters from the Authorization header, the query and a url-encoded body. */
    private static Map<String, String> oauth(Req r) {
        Map<String, String> m = new HashMap<>(r.q);
        if (nz(r.header("Content-Type")).startsWith("application/x-www-form-urlencoded")) m.putAll(form(r.text()));
        Matcher mt = OAUTH.matcher(nz(r.header("Authorization")));
        while (mt.find()) m.put(mt.group(1), decode(mt.group(2)));
        return m;
    }

    private static Fail twitterFail(int code, int err, String msg) {
        return new Fail(code, msg, o("errors", a(o("code", err, "message", msg))));
    }

    private TwUser twUser(long id) {
        if (st.twitter.account.id == id) return st.twitter.account;
        for (TwUser u : st.twitter.followers) if (u.id == id) return u;
        return null;
    }

    private static String twDate(long secs) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(secs * 1000));
    }

    private JsonObject twUserJson(TwUser u) {
        boolean me = u == st.twitter.account;
        return o("id", u.id, "id_str", String.valueOf(u.id), "name", u.name, "screen_name", u.screen_name, "location", nz(u.location),
                "description", nz(u.description), "protected", false, "verified", false, "lang", "en",
                "followers_count", me ? st.twitter.followers.size() : 0, "friends_count", me ? 0 : 1, "listed_count", 0, "favourites_count", 0,
                "statuses_count", st.twitter.tweets.stream().filter(t -> t.user == u.id).count(), "created_at", twDate(Store.now() - u.ago),
                "profile_image_url", url() + "/img/avatar-tw" + u.id + ".png", "profile_image_url_https", url() + "/img/avatar-tw" + u.id + ".png");
    }

    private JsonObject tweetJson(Tweet t) {
        // Entities are always empty here, whatever the text holds. Twitter fills hashtags, urls
        // and user_mentions from the tweet text.
        JsonObject entities = o("hashtags", new JsonArray(), "urls", new JsonArray(), "user_mentions", new JsonArray(), "symbols", new JsonArray());
        return o("id", t.id, "id_str", String.valueOf(t.id), "text", t.text, "created_at", twDate(t.time), "source", "web",
                "truncated", false, "favorited", false, "retweeted", false, "favorite_count", 0, "retweet_count", 0, "lang", "en",
                "entities", entities, "user", twUserJson(twUser(t.user)));
    }

    private Object twitter(Req r, String p) {
        switch (p) {
            case "/oauth/request_token": {
                Map<String, String> a = oauth(r);
                // This stub only checks that a consumer key is present and issues a random token.
                // Twitter also verifies the request's OAuth signature against the consumer secret
                // and rejects a bad one.
                if (nz(a.get("oauth_consumer_key")).isEmpty()) throw new Fail(401, "Missing consumer key");
                RequestToken t = new RequestToken();
                t.token = Store.random(12);
                t.secret = Store.random(16);
                t.callback = or(a.get("oauth_callback"), "oob");
                st.requestTokens.put(t.token, t);
                return formReply("oauth_token=" + t.token + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
            }
            case "/oauth/authenticate":
            case "/oauth/authorize": {
                RequestToken t = st.requestTokens.get(nz(r.p("oauth_token")));
                if (t == null) throw new Fail(404, "Unknown request token");
                if (t.verifier == null) t.verifier = Store.random(10);
                String sep = t.callback.contains("?") ? "&" : "?";
                String allow = t.callback + sep + "oauth_token=" + t.token + "&oauth_verifier=" + t.verifier;
                String deny = t.callback + sep + "denied=" + t.token;
                TwUser u = st.twitter.account;
                return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>Authorize app</title></head><body>"
                        + "<h1>Authorize the app to use your account?</h1><p>Signed in as @" + u.screen_name + " (" + u.name + ")</p>"
                        + "<p><a id=\"allow\" href=\"" + allow + "\">Authorize app</a></p><p><a id=\"cancel\" href=\"" + deny + "\">Cancel</a></p>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
            case "/oauth/access_token": {
                Map<String, String> a = oauth(r);
                RequestToken t = st.requestTokens.get(nz(a.get("oauth_token")));
                String verifier = a.get("oauth_verifier");
                // A token is exchanged here once its verifier matches, with no signature check,
                // unlike Twitter, which verifies the OAuth signature. The token secret returned
                // below is random and never checked on later calls.
                if (t == null || t.verifier == null || !t.verifier.equals(verifier)) throw new Fail(401, "Invalid request token or verifier");
                st.requestTokens.remove(t.token);
                TwUser u = st.twitter.account;
                String token = u.id + "-" + Store.random(12);
                st.accessTokens.put(token, u.id);
                return formReply("oauth_token=" + token + "&oauth_token_secret=" + Store.random(16) + "&user_id=" + u.id + "&screen_name=" + u.screen_name);
            }
            default:
        }
        String token = nz(oauth(r).get("oauth_token"));
        Long uid = st.accessTokens.get(token);
        // Besides tokens it issued, this stub accepts any token shaped like "<id>-<word>" whose id
        // names a known account or follower, and it never checks a signature. Twitter accepts only
        // tokens it issued and verifies each request's OAuth signature.
        if (uid == null && token.matches("\\d+-\\w+") && twUser(Long.parseLong(token.substring(0, token.indexOf('-')))) != null)
            uid = Long.parseLong(token.substring(0, token.indexOf('-')));
        if (uid == null) throw twitterFail(401, 89, "Invalid or expired token.");
        TwUser me = twUser(uid);
        switch (p) {
            case "/1.1/account/verify_credentials.json":
                return twUserJson(me);
            case "/1.1/followers/list.json": {
                TwUser u = r.p("user_id") != null ? twUser(toLong(r.p("user_id"))) : r.p("screen_name") != null ? byScreenName(r.p("screen_name")) : me;
                if (u == null) throw twitterFail(404, 50, "User not found.");
                // Only the configured account has followers in this stub; asking for any other
                // user gives an empty list. Twitter returns that user's real followers.
                List<TwUser> all = u == st.twitter.account ? st.twitter.followers : List.of();
                int per = Math.max(1, r.num("count", 20));
                long cursor = toLong(r.p("cursor"));
                // The cursor here is a plain page index: a cursor of 0 or below, including
                // Twitter's usual starting value -1, gives page 0, and next_cursor is the next
                // page number. Twitter's cursors are opaque values rather than page numbers.
                int pg = cursor <= 0 ? 0 : (int) cursor;
                int from = Math.min(all.size(), pg * per), to = Math.min(all.size(), from + per);
                long next = to < all.size() ? pg + 1 : 0, prev = pg > 0 ? -(pg - 1) - 1 : 0;
                return o("users", arr(all.subList(from, to), this::twUserJson), "next_cursor", next, "next_cursor_str", String.valueOf(next),
                        "previous_cursor", prev, "previous_cursor_str", String.valueOf(prev));
            }
            case "/1.1/statuses/update.json":
            case "/1.1/statuses/update_with_media.json": {
                Map<String, String> f = params(r);
                String text = nz(f.get("status")).trim();
                if (text.isEmpty()) throw twitterFail(403, 170, "Missing required parameter: status.");
                Tweet t = new Tweet();
                // Tweet ids here count up from a fixed base. This stub also accepts a repeated or
                // over-long status. Twitter rejects a duplicate status with an error.
                t.id = 900000000L + st.twitter.tweets.size() + 1;
                t.user = me.id;
                t.text = text;
                t.time = Store.now();
                t.media = f.get("media[]");
                st.twitter.tweets.add(t);
                return tweetJson(t);
            }
            case "/1.1/statuses/user_timeline.json": {
                JsonArray res = new JsonArray();
                // This stub ignores every query parameter (user_id, screen_name, count, since_id,
                // max_id) and always returns all of the caller's own tweets, newest first. Twitter
                // honours those parameters.
                for (int i = st.twitter.tweets.size() - 1; i >= 0; i--)
                    if (st.twitter.tweets.get(i).user == me.id) res.add(tweetJson(st.twitter.tweets.get(i)));
                return res;
            }
            default:
                throw twitterFail(404, 34, "Sorry, that page does not exist.");
        }
    }

    private TwUser byScreenName(String n) {
        if (st.twitter.account.screen_name.equalsIgnoreCase(n)) return st.twitter.account;
        for (TwUser u : st.twitter.followers) if (u.screen_name.equalsIgnoreCase(n)) return u;
        return null;
    }

    private static Raw formReply(String body) {
        return new Raw("application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The form fields of a Twitter POST: url-encoded, or multipart (media stored as a file URL under "media[]"). */
    private Map<String, String> params(Req r) {
        String type = nz(r.header("Content-Type"));
        Map<String, String> m = new HashMap<>(r.q);
        if (!type.startsWith("multipart/")) {
            m.putAll(form(r.text()));
            return m;
        }
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            Matcher nm = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
            if (sep < 0 || !nm.find() || nm.start() > sep) continue;
            String value = part.substring(sep + 4, Math.max(sep + 4, part.length() - 2));
            byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, sep).contains("filename=")) {
                String key = (st.files.size() + 1) + "-tweet";
                st.files.put(key, raw);
                m.put(nm.group(1), url() + "/files/" + key);
            } else {
                m.put(nm.group(1), new String(raw, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    // ---- small helpers

    private static Map<String, String> form(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null) return m;
        for (String kv : query.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static <T> List<T> page(List<T> all, Req r, int size) {
        int from = Math.max(0, r.num("page", 0)) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String or(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }

    /** Empty fields are sent as "[]", as the app expects. */
    private static String s(String v) {
        return v == null || v.isEmpty() ? "[]" : v;
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int idInParens(String ref) {
        Matcher m = Pattern.compile("\\((\\d+)\\)\\s*$").matcher(nz(ref));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A Drupal field value: {"und":[{key:v}]} or {"und":{key:v}}. */
    private static String und(JsonObject o, String field, String key) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || !e.isJsonObject()) return null;
        JsonElement u = e.getAsJsonObject().get("und");
        if (u != null && u.isJsonArray()) u = u.getAsJsonArray().size() > 0 ? u.getAsJsonArray().get(0) : null;
        return u != null && u.isJsonObject() ? str(u.getAsJsonObject(), key) : null;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    /** Builds an object from key/value pairs; null values are left out. */
    private static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    private static JsonArray a(Object... xs) {
        JsonArray a = new JsonArray();
        for (Object x : xs) a.add(el(x));
        return a;
    }

    private static <T> JsonArray arr(Collection<T> xs, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T x : xs) a.add(f.apply(x));
        return a;
    }
}
