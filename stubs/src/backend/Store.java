// Stands in for the app's REST backend: the in-memory store behind Backend, seeded from stubs/data/backend.json.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final class User {
        int uid;
        String name, pass, mail, firstname, lastname, city, country, fbid, gid, picture, cover, website, phone, gender;
        List<Integer> follows = new ArrayList<>(), wishlist = new ArrayList<>(), recognized = new ArrayList<>();
    }

    static final class Wine {
        int id, category, year, winery;
        String name, info, alcohol;
        double price, format;
        List<String> grapes = new ArrayList<>(), denomination = new ArrayList<>(), pairings = new ArrayList<>();
        List<Integer> awards = new ArrayList<>(), views = new ArrayList<>();
        transient List<Long> viewTimes = new ArrayList<>();
    }

    static final class Winery {
        int id;
        String name, country, region, city, address, website, phone, description;
        double lat, lng;
        List<Integer> admins = new ArrayList<>(), followers = new ArrayList<>();
    }

    static final class Venue {
        String id, name, category, address, city, country, hours;
        double lat, lng, rating;
        int photos;
    }

    static final class Post {
        int nid, uid, wine, winery, rate;
        String type, body, venue, media;
        double price;
        long ago, time;
        List<Integer> likes = new ArrayList<>();
    }

    static final class Comment {
        int cid, nid, winery, uid;
        String text;
        long ago, time;
    }

    static final class Rating {
        int uid, wine, value;
        long ago, time;
    }

    static final class Checkin {
        int uid, wine;
        String venue;
        long ago, time;
    }

    static final class Country {
        String name;
        Map<String, String> cities = new LinkedHashMap<>();
    }

    static final class TwUser {
        long id;
        String screen_name, name, location, description;
        long ago;
    }

    static final class Tweet {
        long id, user, time;
        String text, media;
    }

    static final class Twitter {
        TwUser account;
        List<TwUser> followers = new ArrayList<>();
        transient List<Tweet> tweets = new ArrayList<>();
    }

    static final class Session {
        String sessid, token;
        int uid;
    }

    static final class RequestToken {
        String token, secret, callback, verifier;
    }

    List<User> users = new ArrayList<>();
    List<Wine> wines = new ArrayList<>();
    List<Winery> wineries = new ArrayList<>();
    List<Venue> venues = new ArrayList<>();
    Map<String, Country> countries = new LinkedHashMap<>();
    List<Post> posts = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Rating> ratings = new ArrayList<>();
    List<Checkin> checkins = new ArrayList<>();
    Twitter twitter = new Twitter();

    final transient String sessionName = "SESS" + random(12);
    final transient Map<String, Session> sessions = new HashMap<>();
    final transient Map<String, byte[]> files = new HashMap<>();
    final transient Map<String, RequestToken> requestTokens = new HashMap<>();
    final transient Map<String, Long> accessTokens = new HashMap<>();
    transient Map<String, int[]> labels = new LinkedHashMap<>();

    static Store load(Path file) throws IOException {
        Store s;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Store.class);
        }
        long now = now();
        for (Post p : s.posts) p.time = now - p.ago;
        for (Comment c : s.comments) c.time = now - c.ago;
        for (Rating r : s.ratings) r.time = now - r.ago;
        for (Checkin c : s.checkins) c.time = now - c.ago;
        for (Wine w : s.wines)
            for (int d = 0; d < w.views.size(); d++)
                for (int k = 0; k < w.views.get(d); k++)
                    w.viewTimes.add(now - (w.views.size() - 1 - d) * 86400L - 60L * (k + 1));
        return s;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    User user(int uid) {
        for (User u : users) if (u.uid == uid) return u;
        return null;
    }

    User userByName(String name) {
        for (User u : users) if (u.name.equalsIgnoreCase(name) || u.mail.equalsIgnoreCase(name)) return u;
        return null;
    }

    Wine wine(int id) {
        for (Wine w : wines) if (w.id == id) return w;
        return null;
    }

    Winery winery(int id) {
        for (Winery w : wineries) if (w.id == id) return w;
        return null;
    }

    Venue venue(String id) {
        for (Venue v : venues) if (v.id.equals(id)) return v;
        return null;
    }

    Post post(int nid) {
        for (Post p : posts) if (p.nid == nid) return p;
        return null;
    }

    Session session(String sessid) {
        return sessid == null ? null : sessions.get(sessid);
    }

    Session login(User u) {
        Session s = new Session();
        s.sessid = random(16);
        s.token = random(16);
        s.uid = u.uid;
        sessions.put(s.sessid, s);
        return s;
    }

    User addUser(String name, String mail, String first, String last) {
        String base = name.replaceAll("[^A-Za-z0-9._-]", "").toLowerCase();
        if (base.isEmpty()) base = "user";
        String n = base;
        for (int k = 2; userByName(n) != null; k++) n = base + k;
        User u = new User();
        u.uid = users.stream().mapToInt(x -> x.uid).max().orElse(0) + 1;
        u.name = n;
        u.mail = mail;
        u.firstname = first;
        u.lastname = last;
        users.add(u);
        return u;
    }

    int nextNid() {
        return Math.max(1000, posts.stream().mapToInt(p -> p.nid).max().orElse(0)) + 1;
    }

    int nextCid() {
        return comments.stream().mapToInt(c -> c.cid).max().orElse(0) + 1;
    }

    Rating rating(int uid, int wine) {
        for (Rating r : ratings) if (r.uid == uid && r.wine == wine) return r;
        return null;
    }

    void rate(int uid, int wine, int value) {
        Rating r = rating(uid, wine);
        if (r == null) {
            r = new Rating();
            r.uid = uid;
            r.wine = wine;
            ratings.add(r);
        }
        r.value = Math.max(0, Math.min(100, value));
        r.time = now();
    }

    /** {average 0-100, count} over the given wines. */
    int[] average(List<Integer> wineIds) {
        int sum = 0, n = 0;
        for (Rating r : ratings)
            if (wineIds.contains(r.wine)) {
                sum += r.value;
                n++;
            }
        return new int[]{n == 0 ? 0 : Math.round((float) sum / n), n};
    }

    int[] average(int wine) {
        return average(List.of(wine));
    }

    List<Integer> wineIdsOf(int winery) {
        List<Integer> ids = new ArrayList<>();
        for (Wine w : wines) if (w.winery == winery) ids.add(w.id);
        return ids;
    }

    String countryName(String code) {
        Country c = code == null ? null : countries.get(code.toUpperCase());
        return c == null ? code : c.name;
    }

    String cityName(String country, String city) {
        Country c = country == null ? null : countries.get(country.toUpperCase());
        return c != null && city != null && c.cities.containsKey(city) ? c.cities.get(city) : city;
    }
}
