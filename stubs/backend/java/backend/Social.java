// Local stand-in of the app's backend: users, auth, profiles, the comment feed, polls, inbox, calendar, glossary, support.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import static backend.BackendServer.m;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.BackendServer.Raw;
import backend.BackendServer.Req;

/** The people side of the backend, all state in memory and changed by the requests. */
public class Social {
    static final int PAGE = 10;
    static final String GUEST = "misafir2";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    public static class User {
        public String auid, email, username, password, avatar = "", symbol, phone = "", pendingPhone, smsCode, desc = "", link = "";
        public boolean verified, admin, purchased, guest, verifyAsked;
        public String pkg;
        public int smsLeft = 0, seen;
        public final Map<String, String> settings = new LinkedHashMap<>();
        public final Set<String> followers = new LinkedHashSet<>(), following = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        public final List<Map<String, Object>> inbox = new ArrayList<>();
        public final Set<String> calendarAlarms = new LinkedHashSet<>();
    }

    /**
     * A feed entry: comment, reply, poll (kind "poll"), news (kind "news"), or a card the server mixes
     * into the feed: "message" (cell 2, 4, 45 or 100), "term" (a glossary term, text = its name),
     * "credit" and "ad" (cell 8, 9 or 43).
     */
    public static class Post {
        public int id, cell;
        public String kind = "comment", auid, text, code = "", type = "", parent, image = "", link = "", date, question, title = "", content = "";
        public boolean deleted, fixed, analysis;
        public final Set<String> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>(), reports = new LinkedHashSet<>();
        public final List<String> options = new ArrayList<>();
        public final Map<String, Integer> votes = new LinkedHashMap<>();
    }

    final BackendServer srv;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Post> posts = new ArrayList<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    public final List<Map<String, Object>> events = new ArrayList<>();
    public final List<Map<String, Object>> terms = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();
    /** The other apps of index/getOtherApps by key: their pages are apps/{key}, their icons images/app-{key}.jpg. */
    final Map<String, String> otherApps = new LinkedHashMap<>();
    /** Order ids the store has been paid for; only a test adds to it. */
    public final Set<String> paidOrders = new LinkedHashSet<>();
    final Map<String, String> pendingImage = new HashMap<>();
    final Random random = new Random(7);
    int seq = 100;

    Social(BackendServer srv) {
        this.srv = srv;
        seed();
        routes();
    }

    // ---- helpers -------------------------------------------------------------------------------

    static String now() { return LocalDateTime.now().format(STAMP); }

    String next() { return Integer.toString(++seq); }

    /** The user behind an auid; an auid never seen before is a new guest. */
    public User user(String auid) {
        if (auid == null || auid.isEmpty()) auid = GUEST;
        User u = users.get(auid);
        if (u == null) {
            u = new User();
            u.auid = auid;
            u.guest = true;
            u.username = "misafir" + users.size();
            u.symbol = "M";
            users.put(auid, u);
        }
        return u;
    }

    public User byEmail(String email) {
        for (User u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    User named(String who) {
        for (User u : users.values()) if (who.equals(u.auid) || who.equalsIgnoreCase(u.username)) return u;
        throw new Fail("User not found");
    }

    User newUser(String email, String username, String password) {
        if (byEmail(email) != null) throw new Fail("This e-mail is already registered");
        for (User o : users.values()) if (username.equalsIgnoreCase(o.username)) throw new Fail("This username is taken");
        User u = new User();
        u.auid = "u" + next();
        u.email = email;
        u.username = username;
        u.password = password;
        u.symbol = username.substring(0, 1).toUpperCase();
        users.put(u.auid, u);
        return u;
    }

    /** The small user record (cell 7) that lists and comments show. */
    Map<String, Object> card(User u, String viewer) {
        return m("cell", 7, "auid", u.auid, "id", u.auid, "avatar", u.avatar, "username", u.username, "symbol", u.symbol,
                "me", u.auid.equals(viewer), "following", user(viewer).following.contains(u.auid),
                "admin", u.admin, "verified", u.verified, "purchased", u.purchased);
    }

    /** The full profile (UserProfile2). */
    Map<String, Object> profile(User u, String viewer) {
        User v = user(viewer);
        Map<String, Object> p = m("auid", u.auid, "id", u.auid, "avatar", u.avatar, "username", u.username, "symbol", u.symbol,
                "verified", u.verified, "purchased", u.purchased, "member", u.purchased, "admin", u.admin, "newuser", u.guest,
                "following", v.following.contains(u.auid) ? "true" : "false",
                "isblocked", v.blocked.contains(u.auid) ? "on" : "off",
                "link", u.link, "desc", u.desc,
                "expert", m("title", expertTitle(u), "perc", expertPercent(u)),
                "counts", m("follower", u.followers.size(), "following", u.following.size(),
                        "ncount", u.inbox.size() - u.seen, "cmtcount", count(p2 -> u.auid.equals(p2.auid) && !p2.deleted)),
                "point", likesOf(u), "leveli", 1 + likesOf(u) / 10);
        if (u.auid.equals(viewer)) {
            p.put("email", u.email == null ? "" : u.email);
            p.put("phone", u.phone);
            for (Map.Entry<String, String> e : u.settings.entrySet())
                if (!e.getKey().equals("sfilter")) p.put(e.getKey(), intLike(e.getKey(), e.getValue()));
            p.put("sfilter", sfilter(u));
            p.putIfAbsent("passcode", "off");
            p.put("block", u.blocked.size());
        }
        return p;
    }

    static final String[] SFILTER = {"all", "portfolio", "exchange", "gold", "stock", "currency", "endex", "emtia", "coin"};

    /** The comment categories the user reads in the feed (settings "sfilter"; all on at first). */
    Map<String, Boolean> sfilter(User u) {
        Map<String, Boolean> f = new LinkedHashMap<>();
        for (String k : SFILTER) f.put(k, true);
        if (u.settings.containsKey("sfilter"))
            for (Map.Entry<?, ?> e : ((Map<?, ?>) BackendServer.GSON.fromJson(u.settings.get("sfilter"), Map.class)).entrySet())
                f.put(String.valueOf(e.getKey()), "true".equals(String.valueOf(e.getValue())));
        return f;
    }

    /** Whether a post passes the user's category filter. */
    boolean wanted(Post p, User v) {
        Map<String, Boolean> f = sfilter(v);
        if (f.get("all") || p.type.isEmpty()) return true;
        if (f.get("portfolio") && srv.market.portfolio(v.auid).stream().anyMatch(k -> k.startsWith(p.type + "|" + p.code + "|"))) return true;
        return f.getOrDefault(p.type, false);
    }

    static final Set<String> INT_SETTINGS = Set.of("privacy", "reportPortfolio", "reportInvestment", "notifTime", "block");

    /** Settings arrive as strings; UserProfile2 reads these as numbers, and notifEmail as a boolean. */
    static Object intLike(String k, String v) {
        if (k.equals("notifEmail")) return v.equals("on") || v.equals("true");
        try { return INT_SETTINGS.contains(k) ? (Object) Integer.parseInt(v) : v; } catch (NumberFormatException e) { return v; }
    }

    int likesOf(User u) {
        int n = 0;
        for (Post p : posts) if (u.auid.equals(p.auid) && !p.deleted) n += p.likes.size();
        return n;
    }

    String expertTitle(User u) { return likesOf(u) >= 5 ? "Expert" : "Member"; }

    double expertPercent(User u) {
        int up = 0, all = 0;
        for (Post p : posts) if (u.auid.equals(p.auid) && !p.deleted) { up += p.likes.size(); all += p.likes.size() + p.dislikes.size(); }
        return all == 0 ? 0 : Math.round(1000.0 * up / all) / 10.0;
    }

    int count(Predicate<Post> f) {
        int n = 0;
        for (Post p : posts) if (f.test(p)) n++;
        return n;
    }

    Post post(String id) {
        for (Post p : posts) if (Integer.toString(p.id).equals(id) && !p.deleted) return p;
        throw new Fail("Comment not found");
    }

    void notify(String to, String from, int type, String subject, Post about) {
        if (to == null || to.equals(from)) return;
        User u = user(to);
        u.inbox.add(0, m("cell", about == null ? 26 : 27, "id", next(), "auid", from, "type", type, "ago", now(), "subject", subject,
                "who", card(user(from), to), "ruser", card(user(from), to), "related", about == null ? "" : about.text, "cid", about == null ? "" : Integer.toString(about.id)));
    }

    /** A comment or poll as the feed shows it (Comment2, cell 1; Poll, cell 5; news, cell 3). */
    Map<String, Object> row(Post p, String viewer, boolean withChildren) {
        if (!p.kind.matches("comment|poll|news")) return notice(p);
        User a = user(p.auid), v = user(viewer);
        if (p.kind.equals("news"))
            return m("cell", 3, "id", Integer.toString(p.id), "comment", p.title, "date", p.date, "content", p.text,
                    "desc", p.text, "buttontype", p.link.isEmpty() ? 2 : 3, "link", p.link, "image", p.image);
        List<Post> children = replies(p);
        if (p.kind.equals("poll")) {
            List<Object> votes = new ArrayList<>();
            int total = p.votes.size();
            String[] colors = {"#4a90e2", "#f5a623", "#7ed321", "#d0021b", "#9013fe"};
            for (int i = 0; i < p.options.size(); i++) {
                int n = 0;
                for (int c : p.votes.values()) if (c == i) n++;
                // Poll.PollVote reads "vote" as the option's share in percent (PollChoiceView shows "%" + it).
                votes.add(m("id", i, "vote", total == 0 ? 0 : 100 * n / total, "color", colors[i % colors.length], "count", n));
            }
            List<Object> childs = new ArrayList<>();
            if (withChildren) for (Post c : children) childs.add(row(c, viewer, false));
            return m("cell", 5, "id", Integer.toString(p.id), "date", p.date, "rcount", children.size(), "options", p.options,
                    "name", a.username, "voted", p.votes.containsKey(viewer), "total", total, "question", p.question,
                    "votes", votes, "childs", childs, "auid", a.auid, "avatar", a.avatar, "symbol", a.symbol);
        }
        Map<String, Object> r = m("cell", 1, "id", Integer.toString(p.id), "auid", a.auid, "avatar", a.avatar, "symbol", a.symbol,
                "name", a.username, "comment", p.text, "date", p.date, "lcount", Integer.toString(p.likes.size()),
                "dlcount", Integer.toString(p.dislikes.size()), "level", p.parent == null ? 0 : 1, "rcount", children.size(),
                "ischild", p.parent != null, "isparent", p.parent == null, "isdelete", a.auid.equals(viewer) || v.admin, "isreport", !a.auid.equals(viewer) && !p.reports.contains(viewer),
                "code", p.code, "type", p.type, "image", p.image, "link", p.link,
                "following", v.following.contains(a.auid), "blocked", v.blocked.contains(a.auid), "fix", p.fixed,
                "isme", a.auid.equals(viewer), "liked", p.likes.contains(viewer), "disliked", p.dislikes.contains(viewer),
                "fixable", a.auid.equals(viewer) || v.admin, "noreply", false, "purchased", a.purchased, "verified", a.verified,
                "shareUrl", srv.serviceUrl() + "/comment/" + p.id);
        if (p.parent != null) {
            r.put("parent", p.parent);
            Post parent = posts.stream().filter(x -> Integer.toString(x.id).equals(p.parent)).findFirst().orElse(null);
            if (parent != null) { r.put("replyto", parent.auid); r.put("reply", user(parent.auid).username); }
        }
        if (withChildren) {
            List<Object> childs = new ArrayList<>();
            for (Post c : children) childs.add(row(c, viewer, false));
            r.put("childs", childs);
        }
        return r;
    }

    /** A card of the feed that is not a comment (see Post), in the shape that its cell reads. */
    Map<String, Object> notice(Post p) {
        String id = Integer.toString(p.id);
        switch (p.kind) {
            case "term":
                Map<String, Object> t = terms.stream().filter(x -> p.text.equals(x.get("term"))).findFirst().orElseThrow(() -> new Fail("Term not found"));
                return m("cell", 41, "id", id, "date", p.date, "name", t.get("term"), "comment", ((String) t.get("content")).replaceAll("<[^>]+>", ""),
                        "buttontype", 2, "content", t.get("content"));
            case "credit":
                return m("cell", 11, "id", id, "title", p.title, "buttontitle", "Compare", "desc", String.format(java.util.Locale.ROOT,
                        "Home loans from %%%.2f, car loans from %%%.2f, personal loans from %%%.2f a month.", Market.baseRate("home"), Market.baseRate("car"), Market.baseRate("need")));
            case "ad":
                if (p.cell == 8) return m("cell", 8, "id", id, "android", "", "size", "BANNER");
                // cell 9 (ActionBanner) and 43 (ActionItem): the image and the page it opens
                return m("cell", p.cell, "id", id, "title", p.title, "desc", p.text, "button", "Open", "buttonshow", true,
                        "action", m("page", p.link), "img", m("url", srv.serviceUrl() + "/images/" + p.image, "w", 48, "h", 48));
            default:
                return m("cell", p.cell, "id", id, "date", p.date, "name", p.title, "comment", p.text, "text", p.text, "link", p.link,
                        "content", p.content, "buttontype", !p.link.isEmpty() ? 3 : p.content.isEmpty() ? 0 : 2);
        }
    }

    /** An analysis post as the whole feed shows it (Comment, cell 6); its button opens the post's page. */
    Map<String, Object> analysis(Post p) {
        return m("cell", 6, "id", Integer.toString(p.id), "date", p.date, "name", p.code + " - " + user(p.auid).username, "comment", p.text,
                "ntype", 0, "link", "", "buttontype", 3, "html", "<p>" + esc(p.text) + "</p>");
    }

    /** The viewer's own cards that lead the first page of the whole feed: unread notifications, verification, pro. */
    List<Object> cards(User v) {
        List<Object> out = new ArrayList<>();
        if (v.inbox.size() > v.seen) out.add(m("cell", 36, "count", v.inbox.size() - v.seen, "title", "new notifications"));
        if (!v.guest && !v.verified && !v.verifyAsked)
            out.add(m("cell", 66, "id", "verify", "desc", "<b>Get the verified badge</b><br>Verified users are marked next to their name.",
                    "button", "Ask for it", "url", srv.baseUrl() + "/profile/verify?auid=" + v.auid));
        if (!v.purchased) out.add(proCell(v));
        return out;
    }

    Map<String, Object> proCell(User u) {
        return m("cell", 23, "id", "pro", "title", u.purchased ? "Pro member" : "Go pro",
                "buttontitle", u.purchased ? "Extend" : "Buy", "color", "f5a623",
                "desc", u.purchased ? "Package: " + u.pkg : "Unlock alarms, likers and more", "timeleft", u.purchased ? "365" : "0");
    }

    /** Adds a card of the feed (see Post) as the newest entry; spec is kind, cell, title, text, content, link. */
    void addNotice(String... spec) {
        Post p = new Post();
        p.id = ++seq; p.kind = spec[0]; p.cell = Integer.parseInt(spec[1]); p.title = spec[2]; p.text = spec[3]; p.content = spec[4]; p.link = spec[5];
        p.date = now();
        if (p.kind.equals("ad")) {
            p.image = "ad-" + p.id + ".jpg";
            images.put(p.image, icon(p.cell == 9 ? 0x4a90e2 : 0xf5a623));
        }
        posts.add(p);
    }

    /** A top-level comment, as a test sets up a long feed (the id keeps the server's order). */
    public Post addComment(String auid, String code, String type, String text) {
        Post p = new Post();
        p.id = ++seq; p.auid = auid; p.code = code; p.type = type; p.text = text; p.date = now();
        posts.add(p);
        return p;
    }

    List<Post> replies(Post p) {
        List<Post> out = new ArrayList<>();
        for (Post c : posts) if (!c.deleted && Integer.toString(p.id).equals(c.parent)) out.add(c);
        return out;
    }

    boolean hidden(Post p, User v) {
        return p.deleted || v.blocked.contains(p.auid);
    }

    /** One page by number: {items, more}. */
    static Map<String, Object> page(List<?> all, int page) {
        int from = Math.min(all.size(), Math.max(0, page) * PAGE), to = Math.min(all.size(), from + PAGE);
        return m("items", new ArrayList<>(all.subList(from, to)), "more", to < all.size());
    }

    /**
     * One page after a cursor, the id of the oldest row seen: {items, more, last}. Rows are newest
     * first; with pinnedFirst the pinned rows lead the first page and are left out after it.
     */
    Map<String, Object> after(List<Post> newestFirst, String last, String viewer, boolean pinnedFirst, int size) {
        boolean first = last == null || last.isEmpty();
        int cursor = Integer.MAX_VALUE;
        try { if (!first) cursor = Integer.parseInt(last); } catch (NumberFormatException e) { first = true; }
        List<Post> rest = new ArrayList<>();
        for (Post p : newestFirst) if (first || (p.id < cursor && !(pinnedFirst && p.fixed))) rest.add(p);
        List<Object> items = new ArrayList<>();
        int end = Math.min(rest.size(), size), oldest = cursor;
        for (int i = 0; i < end; i++) {
            Post p = rest.get(i);
            items.add(p.analysis ? analysis(p) : row(p, viewer, false));
            if (!(pinnedFirst && p.fixed) || end == rest.size()) oldest = Math.min(oldest, p.id);
        }
        return m("items", items, "more", end < rest.size(), "last", oldest == Integer.MAX_VALUE ? "" : Integer.toString(oldest));
    }

    List<Map<String, Object>> users(Iterable<String> auids, String viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String a : auids) out.add(card(user(a), viewer));
        return out;
    }

    Map<String, Object> session(User u, String message) {
        return ok(m("auid", u.auid, "message", message, "user", profile(u, u.auid), "login", "yes"));
    }

    // ---- routes --------------------------------------------------------------------------------

    private void routes() {
        // auth (the missing app.feed2.ApiClient, LogoutTask and the password check)
        srv.on("POST", "auth/login", "email,password", r -> {
            User u = byEmail(r.get("email"));
            if (u == null || !r.get("password").equals(u.password)) throw new Fail("E-mail or password is wrong");
            return session(u, "Welcome " + u.username);
        });
        srv.on("POST", "auth/register", "email,username,password", r -> {
            User u = newUser(r.get("email"), r.get("username"), r.get("password"));
            adoptGuest(r.auid, u);
            return session(u, "Registered");
        });
        srv.on("POST", "auth/google", "email", r -> {
            User u = byEmail(r.get("email"));
            if (u == null) {
                u = newUser(r.get("email"), r.get("username", r.get("email").replaceAll("@.*", "")), null);
                u.avatar = r.get("avatar", "");
                adoptGuest(r.auid, u);
            }
            return session(u, "Welcome " + u.username);
        });
        srv.on("POST", "auth/remember", "email", r -> {
            User u = byEmail(r.get("email"));
            if ("passcode".equals(r.get("type"))) {
                // The investment passcode reminder (PassLockActivity): goes to the signed-in user.
                User me = user(r.auid);
                if (!"on".equals(me.settings.get("passcode"))) throw new Fail("No passcode is set");
                if (u != me) throw new Fail("This is not your e-mail");
            } else if (u == null) throw new Fail("No account with this e-mail");
            String what = "passcode".equals(r.get("type")) ? "Passcode" : "Password";
            u.inbox.add(0, m("cell", 26, "id", next(), "auid", u.auid, "type", 9, "ago", now(), "subject", what + " reminder sent", "ruser", card(u, u.auid)));
            return ok(m("message", what + " reminder was sent to " + u.email));
        });
        srv.on("POST", "auth/logout", "", r -> {
            User g = user("g" + next());
            return ok(m("message", "Logged out", "auid", g.auid));
        });
        srv.on("POST", "auth/checkpass", "password", r -> {
            User u = user(r.auid);
            boolean valid = u.password != null && u.password.equals(r.get("password"));
            return ok(m("valid", valid, "message", valid ? "OK" : "Password is wrong"));
        });

        // profile and settings
        srv.on("GET", "profile", "", r -> {
            User who = named(r.get("who", r.auid));
            List<Object> items = new ArrayList<>();
            for (int i = posts.size() - 1; i >= 0; i--) {
                Post p = posts.get(i);
                if (who.auid.equals(p.auid) && !p.deleted && p.kind.matches("comment|poll")) items.add(row(p, r.auid, false));
            }
            Map<String, Object> pg = page(items, r.num("page", 0));
            Map<String, Object> prof = profile(who, r.auid);
            prof.putAll(pg);
            return ok(prof);
        });
        srv.on("GET", "profile/followers", "", r -> ok(page(users(named(r.get("who", r.auid)).followers, r.auid), r.num("page", 0))));
        srv.on("GET", "profile/followings", "", r -> ok(page(users(named(r.get("who", r.auid)).following, r.auid), r.num("page", 0))));
        srv.on("GET", "profile/blockeds", "", r -> {
            // cell 25: the user row with the unblock button
            List<Map<String, Object>> rows = users(user(r.auid).blocked, r.auid);
            for (Map<String, Object> row : rows) row.put("cell", 25);
            return ok(page(rows, r.num("page", 0)));
        });
        srv.on("GET", "profile/notifs", "", r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            String type = r.get("type", "all");
            user(r.auid).seen = user(r.auid).inbox.size();
            for (Map<String, Object> n : user(r.auid).inbox)
                if (!type.matches("[1-9]\\d*") || type.equals(String.valueOf(n.get("type")))) items.add(n);
            return ok(page(items, r.num("page", 0)));
        });
        srv.on("GET", "profile/verify", "", r -> {
            user(r.auid).verifyAsked = true;
            return ok(m("message", "Your request was received"));
        });
        srv.on("POST", "profile/follow", "who", r -> {
            User me = user(r.auid), who = named(r.get("who"));
            if (who.blocked.contains(me.auid)) throw new Fail("You cannot follow this user");
            if (me.following.add(who.auid)) notify(who.auid, me.auid, 1, me.username + " followed you", null);
            who.followers.add(me.auid);
            return ok(m("message", "Following " + who.username, "following", true));
        });
        srv.on("POST", "profile/unfollow", "who", r -> {
            User me = user(r.auid), who = named(r.get("who"));
            me.following.remove(who.auid);
            who.followers.remove(me.auid);
            return ok(m("message", "Unfollowed " + who.username, "following", false));
        });
        srv.on("POST", "profile/block", "who", r -> {
            User me = user(r.auid), who = named(r.get("who"));
            if (who.auid.equals(me.auid)) throw new Fail("You cannot block yourself");
            me.blocked.add(who.auid);
            me.following.remove(who.auid);
            who.followers.remove(me.auid);
            who.following.remove(me.auid);
            me.followers.remove(who.auid);
            return ok(m("message", who.username + " is blocked"));
        });
        srv.on("POST", "profile/unblock", "who", r -> {
            User me = user(r.auid), who = named(r.get("who"));
            me.blocked.remove(who.auid);
            return ok(m("message", who.username + " is unblocked"));
        });
        srv.on("GET", "profile/settings", "", r -> {
            User u = user(r.auid);
            List<Object> privacy = titles("Everyone", "Followers", "Only me");
            return ok(m("user", profile(u, u.auid), "privacy", privacy, "report", titles("Never", "Daily", "Weekly"),
                    "timesAndroid", titles("09:00", "12:00", "18:00", "21:00"),
                    "procell", List.of(proCell(u)),
                    "smscell", List.of(m("cell", 33, "id", "sms", "title", "SMS package", "buttontitle", "Buy", "color", "#4a90e2",
                            "desc", "Alarms by SMS", "smsLeft", Integer.toString(u.smsLeft)))));
        });
        srv.on("POST", "profile/settings", "", r -> {
            User u = user(r.auid);
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                String k = e.getKey(), v = e.getValue();
                switch (k) {
                    case "auid": break;
                    case "email":
                        if (v.isEmpty() || !v.contains("@")) throw new Fail("E-mail is not valid");
                        User o = byEmail(v);
                        if (o != null && o != u) throw new Fail("This e-mail is already registered");
                        u.email = v;
                        break;
                    case "username":
                        if (v.isEmpty()) throw new Fail("Username is empty");
                        for (User x : users.values()) if (x != u && v.equalsIgnoreCase(x.username)) throw new Fail("This username is taken");
                        u.username = v;
                        u.symbol = v.substring(0, 1).toUpperCase();
                        break;
                    case "password":
                        if (v.length() < 4) throw new Fail("Password is too short");
                        u.password = v;
                        break;
                    case "link": u.link = v; break;
                    case "desc": u.desc = v; break;
                    case "passcode":
                        if (v.equals("off")) u.settings.remove("passkey");
                        u.settings.put(k, v);
                        break;
                    default: u.settings.put(k, v);
                }
            }
            u.guest = u.guest && u.email == null;
            return ok(m("message", "Saved", "user", profile(u, u.auid)));
        });
        srv.on("POST", "sms/send", "phone", r -> {
            User u = user(r.auid);
            String phone = r.get("phone").trim();
            boolean already = phone.equals(u.phone);
            if (!already) {
                u.pendingPhone = phone;
                u.smsCode = String.format("%04d", random.nextInt(10000));
            }
            return ok(m("already", already ? 1 : 0, "message", already ? "This number is already verified" : "A code was sent to " + phone));
        });
        srv.on("POST", "sms/verify", "phone,code", r -> {
            User u = user(r.auid);
            if (u.smsCode == null || !r.get("phone").trim().equals(u.pendingPhone) || !r.get("code").trim().equals(u.smsCode))
                throw new Fail("The code is wrong");
            u.phone = u.pendingPhone;
            u.smsCode = null;
            return ok(m("message", "Your number " + u.phone + " is verified"));
        });
        srv.open("POST", "upload", r -> {
            byte[] img = r.files.get("fileName");
            if (!r.has("auid") || img == null) throw new Fail("Missing field: fileName");
            User u = user(r.auid);
            String name = "avatar-" + u.auid + "-" + next() + ".jpg";
            images.put(name, img);
            u.avatar = srv.serviceUrl() + "/images/" + name;
            return ok(m("avatar", u.avatar, "message", "Avatar updated"));
        });
        srv.open("POST", "uploadnotifimage", r -> {
            byte[] img = r.files.get("fileName");
            if (!r.has("auid") || img == null) throw new Fail("Missing field: fileName");
            String name = "notif-" + next() + ".jpg";
            images.put(name, img);
            // The comment posted next by this user carries the image (the app sends image=""),
            // protocol-relative: NotifCommentView loads "http:" + image.
            pendingImage.put(r.auid, "//127.0.0.1:" + srv.port() + "/images/" + name);
            return ok(m("image", pendingImage.get(r.auid)));
        });
        srv.open("GET", "images/*", r -> {
            byte[] img = images.get(r.route.substring("images/".length()));
            if (img == null) throw new Fail("No such image");
            return new Raw("image/jpeg", img);
        });
        srv.on("POST", "profile/cancel", "type", r -> {
            User u = user(r.auid);
            srv.market.resetInvestments(u.auid);
            if (!r.get("type").equals("all")) return ok(m("message", "Your investments were reset"));
            srv.market.forget(u.auid);
            for (Post p : posts) if (u.auid.equals(p.auid)) p.deleted = true;
            for (User o : users.values()) { o.followers.remove(u.auid); o.following.remove(u.auid); }
            users.remove(u.auid);
            User g = user("g" + next());
            return ok(m("message", "Your account was deleted", "auid", g.auid));
        });
        srv.on("POST", "profile/subscribe", "package,orderId", r -> {
            User u = user(r.auid);
            // Unpaid unless a test's own call recorded the order as paid (as the billing stand-in does).
            if (!paidOrders.contains(r.get("orderId")) || !BackendServer.md5Hex("YOUR_SECRET_SALT" + u.auid).equals(r.get("secret_key")))
                throw new Fail("Purchase could not be verified");
            if (r.get("package").equals("25SMSPackage")) u.smsLeft += 25;
            else { u.purchased = true; u.pkg = r.get("package"); }
            return ok(m("message", "Purchase saved"));
        });
        srv.on("POST", "onesignal", "", r -> {
            user(r.auid).settings.put("onesignal", r.get("onesignal", r.get("id", "")));
            return ok(m("message", "Saved"));
        });

        // comment feed
        srv.on("GET", "notif", "", r -> {
            User v = user(r.auid);
            if (r.has("code")) {
                boolean analysis = "true".equals(r.get("analiz"));
                List<Post> list = newest(p -> !hidden(p, v) && p.parent == null && p.code.equalsIgnoreCase(r.get("code"))
                        && p.analysis == analysis && (!r.has("type") || p.type.isEmpty() || p.type.equals(r.get("type"))));
                if (analysis) {
                    List<Object> rows = new ArrayList<>();
                    for (Post p : list) rows.add(row(p, r.auid, false));
                    Map<String, Object> pg = page(rows, r.num("page", 0));
                    pg.put("last", Integer.toString(r.num("page", 0) + 1));
                    return ok(pg);
                }
                return ok(after(list, r.get("last"), r.auid, false, PAGE));
            }
            String feed = r.get("feed", "all");
            Predicate<Post> f;
            switch (feed) {
                case "verified": f = p -> user(p.auid).verified; break;
                case "followings": f = p -> v.following.contains(p.auid); break;
                case "onlyme": f = p -> v.auid.equals(p.auid); break;
                default: f = p -> wanted(p, v);
            }
            Predicate<Post> filter = f;
            // the whole feed mixes in the analyses and the server's cards; the others hold comments alone
            List<Post> list = newest(p -> !hidden(p, v) && p.parent == null && (feed.equals("all") || !p.analysis && p.kind.matches("comment|poll|news")) && filter.test(p));
            list.sort(Comparator.comparing((Post p) -> !p.fixed));
            List<Object> cards = feed.equals("all") && !r.has("last") ? cards(v) : new ArrayList<>();
            Map<String, Object> pg = after(list, r.get("last"), r.auid, true, PAGE - cards.size());
            ((List<Object>) pg.get("items")).addAll(0, cards);
            return ok(pg);
        });
        srv.on("GET", "search", "keyword", r -> {
            User v = user(r.auid);
            String k = r.get("keyword").toLowerCase();
            List<Object> rows = new ArrayList<>();
            for (Post p : newest(p -> !hidden(p, v) && p.kind.matches("comment|poll") && (String.valueOf(p.text) + " " + p.question + " " + p.code).toLowerCase().contains(k)))
                rows.add(row(p, r.auid, false));
            return ok(page(rows, r.num("page", 0)));
        });
        srv.on("GET", "notif/detail", "id", r -> {
            Post p = post(r.get("id"));
            List<Post> rs = replies(p);
            if ("desc".equals(r.get("sort"))) java.util.Collections.reverse(rs);
            List<Object> rows = new ArrayList<>();
            if (r.num("page", 0) == 0) rows.add(row(p, r.auid, false));
            Map<String, Object> pg = page(rowsOf(rs, r.auid), r.num("page", 0));
            rows.addAll((List<?>) pg.get("items"));
            return ok(m("items", rows, "more", pg.get("more")));
        });
        srv.on("GET", "notif/comments", "id", r -> ok(page(rowsOf(replies(post(r.get("id"))), r.auid), r.num("page", 0))));
        srv.on("GET", "notif/likes", "id", r -> ok(page(users(post(r.get("id")).likes, r.auid), r.num("page", 0))));
        srv.on("GET", "notif/dislikes", "id", r -> ok(page(users(post(r.get("id")).dislikes, r.auid), r.num("page", 0))));
        srv.on("GET", "options/comment", "id,type", r -> {
            Post p = post(r.get("id"));
            boolean like = r.get("type").equals("like");
            Set<String> mine = like ? p.likes : p.dislikes, other = like ? p.dislikes : p.likes;
            if (!mine.remove(r.auid)) {
                mine.add(r.auid);
                other.remove(r.auid);
                if (like) notify(p.auid, r.auid, 2, user(r.auid).username + " liked your comment", p);
            }
            return ok(m("lcount", Integer.toString(p.likes.size()), "dlcount", Integer.toString(p.dislikes.size()),
                    "liked", p.likes.contains(r.auid), "disliked", p.dislikes.contains(r.auid)));
        });
        srv.on("POST", "notif/commentfeedback", "comment", r -> {
            Post p = new Post();
            p.id = ++seq;
            p.auid = user(r.auid).auid;
            p.text = r.get("comment");
            p.date = now();
            p.link = r.get("link", "");
            p.image = r.has("image") ? r.get("image") : pendingImage.getOrDefault(p.auid, "");
            pendingImage.remove(p.auid);
            if ("5".equals(r.get("stype"))) {
                p.parent = post(r.get("id", "")).kind.equals("poll") ? r.get("id") : null;
                if (p.parent == null) throw new Fail("Poll not found");
            } else {
                p.code = r.get("code", "");
                p.type = r.get("type", "");
                p.parent = r.has("parent") ? Integer.toString(post(r.get("parent")).id) : null;
            }
            posts.add(p);
            if (p.parent != null) notify(post(p.parent).auid, p.auid, 3, user(p.auid).username + " replied to you", p);
            for (String f : user(p.auid).followers) if (p.parent == null) notify(f, p.auid, 4, user(p.auid).username + " posted a comment", p);
            return ok(m("message", "Your comment was sent", "id", Integer.toString(p.id), "item", row(p, r.auid, false)));
        });
        srv.on("DELETE", "notif/commentfeedback", "id", r -> {
            Post p = post(r.get("id"));
            if (!p.auid.equals(r.auid) && !user(r.auid).admin) throw new Fail("You can delete only your own comment");
            p.deleted = true;
            return ok(m("message", "Deleted"));
        });
        srv.on("POST", "notif/fix", "id", r -> {
            Post p = post(r.get("id"));
            if (!p.auid.equals(r.auid) && !user(r.auid).admin) throw new Fail("You can pin only your own comment");
            p.fixed = !p.fixed;
            return ok(m("message", p.fixed ? "Pinned" : "Unpinned", "fix", p.fixed));
        });
        srv.on("POST", "notif/report", "id", r -> {
            Post p = post(r.get("id"));
            p.reports.add(r.auid);
            feedback.add(m("type", "report", "id", r.get("id"), "reason", r.get("reason", ""), "auid", r.auid));
            return ok(m("message", "Reported"));
        });
        BackendServer.Handler vote = r -> {
            Post p = post(r.get("id"));
            if (!p.kind.equals("poll")) throw new Fail("Poll not found");
            int choice = r.num("vote", -1);
            if (choice < 0 || choice >= p.options.size()) throw new Fail("Choose an option");
            p.votes.put(r.auid, choice);
            return ok(row(p, r.auid, true));
        };
        srv.on("POST", "survey/vote", "id,vote", vote);
        srv.open("GET", "index/newsdetail/*", r -> {
            Post p = post(r.route.substring("index/newsdetail/".length()));
            String html = "<html><body><h1>" + esc(p.title) + "</h1><p>" + esc(p.date) + "</p><p>" + esc(p.text) + "</p></body></html>";
            return new Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });

        // economic calendar
        srv.on("GET", "calendar", "", r -> {
            String t = r.get("time", "");
            if (!t.isEmpty() && !t.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("Invalid time: " + t);
            LocalDate day = t.isEmpty() ? LocalDate.now() : LocalDate.parse(t);
            List<Object> items = new ArrayList<>();
            User u = user(r.auid);
            for (Map<String, Object> e : events)
                if (day.toString().equals(e.get("day"))) {
                    Map<String, Object> row = new LinkedHashMap<>(e);
                    row.remove("day");
                    row.put("alarm", u.calendarAlarms.contains((String) e.get("id")));
                    items.add(row);
                }
            LocalDate first = LocalDate.now().minusDays(3), last = LocalDate.now().plusDays(3);
            return ok(m("date", day.toString(), "prev", day.isAfter(first) ? day.minusDays(1).toString() : "0",
                    "next", day.isBefore(last) ? day.plusDays(1).toString() : "0", "items", items));
        });
        srv.on("POST", "calendar/alarm", "id", r -> {
            User u = user(r.auid);
            String id = r.get("id");
            if (events.stream().noneMatch(e -> id.equals(e.get("id")))) throw new Fail("Event not found");
            boolean on = u.calendarAlarms.add(id);
            if (!on) u.calendarAlarms.remove(id);
            return ok(m("alarm", on, "message", on ? "Alarm set" : "Alarm removed"));
        });

        // glossary
        srv.on("GET", "terms", "", r -> {
            if (r.has("id")) {
                for (Map<String, Object> t : terms) if (r.get("id").equals(t.get("id"))) return ok(m("term", t));
                throw new Fail("Term not found");
            }
            Map<String, List<Object>> byLetter = new java.util.TreeMap<>();
            for (Map<String, Object> t : terms)
                byLetter.computeIfAbsent((String) t.get("letter"), k -> new ArrayList<>())
                        .add(m("id", t.get("id"), "letter", t.get("letter"), "term", t.get("term")));
            List<Object> groups = new ArrayList<>();
            byLetter.forEach((k, v) -> groups.add(m("code", k, "list", v)));
            return ok(m("terms", groups));
        });

        // support: other apps with the survey, feedback
        srv.on("GET", "index/getOtherApps", "", r -> {
            List<Object> apps = new ArrayList<>();
            otherApps.forEach((k, name) -> apps.add(m("url", srv.serviceUrl() + "/apps/" + k, "name", name, "icon", srv.serviceUrl() + "/images/app-" + k + ".jpg")));
            List<String> questions = new ArrayList<>();
            for (String q : new String[]{"Which feature should come next: more alarms?", "Which feature should come next: more markets?"}) {
                long n = feedback.stream().filter(f -> q.equals(f.get("question"))).count();
                questions.add(n == 0 ? q : q + " (" + n + ")");
            }
            return m("response", apps, "questions", questions);
        });
        srv.on("POST", "feedback", "email,text", r -> {
            if (!r.get("email").contains("@")) throw new Fail("E-mail is not valid");
            Map<String, Object> f = new LinkedHashMap<>(r.p);
            f.put("question", r.get("question", "").trim().replaceAll(" \\(\\d+\\)$", ""));
            f.put("date", now());
            feedback.add(f);
            return ok(m("message", "Thank you, your message was received"));
        });
        // the other apps' pages (also the credit offers' link)
        srv.open("GET", "apps/*", r -> {
            String name = otherApps.get(r.route.substring("apps/".length()));
            if (name == null) throw new Fail("No such app");
            return new Raw("text/html; charset=utf-8", ("<html><body><h1>" + esc(name) + "</h1></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        // InfoActivity's help page: the glossary and the other apps, as HTML
        srv.open("GET", "yardim.html", r -> {
            StringBuilder html = new StringBuilder("<html><body><h1>Help</h1><ul>");
            for (Map<String, Object> t : terms) html.append("<li><b>").append(esc((String) t.get("term"))).append("</b> ").append(t.get("content")).append("</li>");
            html.append("</ul><p>Messages received: ").append(feedback.size()).append("</p></body></html>");
            return new Raw("text/html; charset=utf-8", html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        // app.promo.ApiVersionFetcher: the API address the app should use
        srv.on("GET", "version", "", r -> ok(m("url", srv.baseUrl())));
    }

    /** A small solid-colour JPEG (the other apps' icons, the in-house ads' pictures). */
    static byte[] icon(int rgb) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) img.setRGB(i % 48, i / 48, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    List<Object> rowsOf(List<Post> list, String viewer) {
        List<Object> rows = new ArrayList<>();
        for (Post p : list) rows.add(row(p, viewer, false));
        return rows;
    }

    List<Post> newest(Predicate<Post> f) {
        List<Post> out = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) if (f.test(posts.get(i))) out.add(posts.get(i));
        return out;
    }

    static List<Object> titles(String... names) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < names.length; i++) out.add(m("id", i, "title", names[i]));
        return out;
    }

    /** A guest who registers keeps what they built as a guest. */
    void adoptGuest(String guestAuid, User u) {
        if (guestAuid == null || guestAuid.isEmpty() || guestAuid.equals(u.auid)) return;
        User g = users.get(guestAuid);
        if (g == null || !g.guest) return;
        srv.market.moveUser(guestAuid, u.auid);
    }

    // ---- seed ----------------------------------------------------------------------------------

    private void seed() {
        User a = newUser("ayse@example.com", "ayse", "secret1");
        a.verified = true;
        a.admin = true;
        User b = newUser("mehmet@example.com", "mehmet", "secret2");
        User c = newUser("zeynep@example.com", "zeynep", "secret3");
        c.verified = true;
        b.following.add(a.auid); a.followers.add(b.auid);
        c.following.add(a.auid); a.followers.add(c.auid);
        String[][] comments = {
                {a.auid, "USD", "currency", "Dollar looks strong this week."},
                {b.auid, "GA", "gold", "Gram gold is near its high."},
                {c.auid, "THYAO", "stock", "Good volume on THYAO today."},
                {a.auid, "", "", "Central bank meets on Thursday."},
                {b.auid, "BTC", "coin", "Bitcoin is back above support."},
        };
        // the server's cards, mixed in between the posts
        String[][] notices = {{"message", "2", "Price alarms", "Set an alarm on any quote and hear when it is reached.", "<p>Open a quote, tap the alarm button and choose a price.</p>", ""},
                {"term", "41", "", "Parity", "", ""}, {"ad", "9", "Economic calendar", "This week's rate decisions, with alarms.", "", "Calendar"},
                {"credit", "11", "Loan rates", "", "", ""}, {"message", "4", "New in the app", "The economic calendar has alarms now.", "", srv.serviceUrl() + "/apps/calendar"},
                {"ad", "43", "", "", "", "Credit"}, {"message", "45", "Signal", "<b>USD</b> closed above its weekly average.", "", ""},
                {"ad", "8", "", "", "", ""}, {"message", "100", "Weekly summary", "Markets were calm this week.", "", ""}};
        int n = 0;
        for (String[] s : comments) {
            Post p = new Post();
            p.id = ++seq; p.auid = s[0]; p.code = s[1]; p.type = s[2]; p.text = s[3]; p.date = now();
            posts.add(p);
            addNotice(notices[n++]);
        }
        Post reply = new Post();
        reply.id = ++seq; reply.auid = c.auid; reply.text = "Agreed."; reply.date = now();
        reply.parent = Integer.toString(posts.get(0).id);
        posts.add(reply);
        posts.get(0).likes.add(b.auid);
        posts.get(0).likes.add(c.auid);
        Post poll = new Post();
        poll.id = ++seq; poll.kind = "poll"; poll.auid = a.auid; poll.date = now();
        poll.question = "Where will the dollar close this week?";
        poll.text = poll.question;
        poll.options.add("Higher"); poll.options.add("Lower"); poll.options.add("Flat");
        poll.votes.put(b.auid, 0);
        posts.add(poll);
        Post news = new Post();
        news.id = ++seq; news.kind = "news"; news.auid = a.auid; news.date = now();
        news.title = "Inflation data announced";
        news.text = "Monthly inflation came in below the forecast.";
        posts.add(news);
        Post analysis = new Post();
        analysis.id = ++seq; analysis.auid = a.auid; analysis.code = "USD"; analysis.type = "currency"; analysis.analysis = true;
        analysis.text = "USD/TRY weekly analysis: the trend stays up."; analysis.date = now();
        posts.add(analysis);
        while (n < notices.length) addNotice(notices[n++]);

        String[][] ev = {{"-1", "USD", "Non-farm payrolls", "3", "red"}, {"0", "TRY", "Inflation rate", "3", "red"},
                {"0", "EUR", "ECB rate decision", "2", "yellow"}, {"1", "USD", "Fed minutes", "2", "yellow"}, {"2", "GBP", "Retail sales", "1", "green"}};
        for (String[] e : ev) {
            int off = Integer.parseInt(e[0]);
            events.add(m("cell", 14, "id", "e" + next(), "day", LocalDate.now().plusDays(off).toString(), "time", (9 + events.size()) + ":30",
                    "code", e[1], "title", e[2], "color", e[4], "importance", Double.parseDouble(e[3]),
                    "previous", 1.5 + events.size(), "forecast", 1.7 + events.size(), "result", off < 0 ? 1.9 + events.size() : 0.0,
                    "change_rate", off < 0 ? 0.2 : 0.0, "alarmable", off >= 0));
        }
        otherApps.put("calendar", "Economic Calendar");
        otherApps.put("credit", "Credit Calculator");
        for (String k : otherApps.keySet()) images.put("app-" + k + ".jpg", icon(k.hashCode() & 0xffffff));
        String[][] tr = {{"Arbitrage", "Buying and selling the same asset in different markets to profit from the price difference."},
                {"Bond", "A debt security that pays interest to its holder."}, {"Dividend", "A share of profit paid to shareholders."},
                {"Inflation", "The rise of the general price level over time."}, {"Parity", "The exchange ratio between two currencies."}};
        for (String[] t : tr)
            terms.add(m("id", "t" + next(), "letter", t[0].substring(0, 1), "term", t[0], "content", "<p>" + t[1] + "</p>"));
    }
}
