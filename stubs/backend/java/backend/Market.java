// Local stand-in of the app's backend: quotes, votes, operations, portfolio, alarms, investments, converter, credit.
package backend;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.BackendServer.m;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

/** The market side of the backend, all state in memory and changed by the requests. */
public class Market {
    public static final String[] GROUPS = {"currency", "gold", "stock", "exchange", "coin", "endex", "emtia"};
    static final String[] BANKS = {"Ziraat", "Garanti", "Akbank"};

    /** One quote: price now, previous close, history of (time, selling). */
    public static class Q {
        public String type, code, name;
        public double buying, selling, close;
        public LocalDateTime utime = LocalDateTime.now();
        public final List<Object[]> history = new ArrayList<>();
        public int up, down;
        public final Map<String, Integer> voters = new HashMap<>();
    }

    final BackendServer srv;
    public final Map<String, List<Q>> quotes = new LinkedHashMap<>();
    /** Per user: portfolio keys "type|code|bank" in the user's order. */
    public final Map<String, List<String>> portfolio = new HashMap<>();
    public final Map<String, List<Map<String, Object>>> alarms = new HashMap<>();
    public final Map<String, List<String>> pivots = new HashMap<>();
    public final Map<String, List<Map<String, Object>>> holdings = new HashMap<>();
    public final Map<String, List<Map<String, Object>>> logs = new HashMap<>();
    public final Map<String, List<Map<String, Object>>> invAlarms = new HashMap<>();
    public final Map<String, Double> realized = new HashMap<>();
    public final List<Map<String, Object>> ops = new ArrayList<>();
    public final List<Map<String, Object>> creditPlansSent = new ArrayList<>();
    final Random random = new Random(11);
    int seq = 1000;

    Market(BackendServer srv) {
        this.srv = srv;
        seed();
        routes();
    }

    String next() { return Integer.toString(++seq); }

    // ---- quotes --------------------------------------------------------------------------------

    public Q quote(String type, String code) {
        for (Q q : quotes.getOrDefault(type, List.of())) if (q.code.equalsIgnoreCase(code)) return q;
        if (type == null || type.isEmpty())
            for (List<Q> l : quotes.values()) for (Q q : l) if (q.code.equalsIgnoreCase(code)) return q;
        throw new Fail("Unknown code: " + code);
    }

    static double round(double v) { return Math.round(v * 10000) / 10000.0; }

    double bankFactor(String bank) {
        for (int i = 0; i < BANKS.length; i++) if (BANKS[i].equals(bank)) return 1 + (i + 1) * 0.002;
        return 1;
    }

    /** A quote as the app's Quote parses it; bank "" is the market price. */
    Map<String, Object> json(Q q, String bank, String auid) {
        double f = bankFactor(bank);
        double buying = round(q.buying / f), selling = round(q.selling * f);
        String key = q.type + "|" + q.code + "|" + bank;
        return m("cell", 21, "id", q.type + ":" + q.code + (bank.isEmpty() ? "" : ":" + bank), "code", q.code, "name", q.name,
                "title", q.code, "full_name", q.name, "subtitle", bank.isEmpty() ? q.name : bank, "type", q.type, "bank", bank,
                "buying", buying, "selling", selling, "latest", q.close, "change_rate", round((q.selling - q.close) / q.close * 100),
                "max", round(max(q, 1)), "min", round(min(q, 1)), "utime", q.utime.format(Social.STAMP), "graph", "weekly",
                "already", portfolio(auid).contains(key),
                "alarmProps", m("min", round(q.selling * 0.5), "max", round(q.selling * 1.5), "step", step(q)));
    }

    static double step(Q q) { return q.selling >= 100 ? 1 : q.selling >= 1 ? 0.01 : 0.0001; }

    double max(Q q, int days) {
        double v = q.selling;
        for (Object[] h : since(q, days)) v = Math.max(v, (Double) h[1]);
        return v;
    }

    double min(Q q, int days) {
        double v = q.selling;
        for (Object[] h : since(q, days)) v = Math.min(v, (Double) h[1]);
        return v;
    }

    List<Object[]> since(Q q, int days) {
        LocalDateTime from = LocalDateTime.now().minusDays(days);
        List<Object[]> out = new ArrayList<>();
        for (Object[] h : q.history) if (!((LocalDateTime) h[0]).isBefore(from)) out.add(h);
        return out;
    }

    static int days(String time) {
        switch (time == null ? "" : time) {
            case "daily": return 1;
            case "weekly": return 7;
            case "monthly": return 30;
            case "threeweekly": case "threemonthly": return 90;
            case "yearly": return 365;
            default: return 7;
        }
    }

    /** The chart points of a period (SellingInfo rows), at most 60. */
    List<Object> stats(Q q, String time) {
        List<Object[]> h = since(q, days(time));
        List<Object> out = new ArrayList<>();
        int stepBy = Math.max(1, h.size() / 60);
        for (int i = 0; i < h.size(); i += stepBy)
            out.add(m("selling", h.get(i)[1], "update_date", ((LocalDateTime) h.get(i)[0]).format(Social.STAMP), "show", i % (stepBy * 10) == 0));
        return out;
    }

    List<Object> list(String type, String auid) {
        List<Object> out = new ArrayList<>();
        for (Q q : quotes.getOrDefault(type, List.of())) out.add(json(q, "", auid));
        return out;
    }

    Map<String, Object> detail(Q q, String bank, String auid) {
        Map<String, Object> d = json(q, bank, auid);
        d.put("vote", votes(q));
        d.put("opcount", opCount(q));
        d.put("values", stats(q, "weekly"));
        d.put("analyse", srv.social.posts.stream().anyMatch(p -> p.analysis && !p.deleted && p.code.equalsIgnoreCase(q.code)));
        d.put("marketOp", m("show", true, "type", q.type, "title", "Trade " + q.code + " at a broker", "link", srv.serviceUrl() + "/broker/" + q.code, "cell", 0));
        List<Object> banks = new ArrayList<>();
        if (q.type.equals("currency") || q.type.equals("gold"))
            for (String b : BANKS) {
                Map<String, Object> r = json(q, b, auid);
                banks.add(m("cell", 13, "id", r.get("id"), "bank", b, "code", q.code, "buying", r.get("buying"), "selling", r.get("selling"),
                        "already", r.get("already")));
            }
        d.put("banks", banks);
        // The detail's extra rows: market status, bank rates under a header, day figures, pivot alarm switch.
        boolean open = q.utime.isAfter(LocalDateTime.now().minusHours(1));
        List<Object> extras = new ArrayList<>();
        extras.add(m("cell", 29, "text", open ? "Market open" : "Market closed", "status", open ? "on" : "off"));
        if (!banks.isEmpty()) {
            extras.add(m("cell", 40, "title", "Bank rates", "time", q.utime.format(Social.STAMP)));
            extras.addAll(banks);
        }
        extras.add(m("cell", 44, "title", "Today"));
        extras.add(m("cell", 39, "title", "Previous close", "value", String.valueOf(q.close)));
        extras.add(m("cell", 39, "title", "Change", "value", "%" + round((q.selling - q.close) / q.close * 100)));
        extras.add(m("cell", 46, "title", "Pivot alarm", "stat", pivots(auid).contains(q.type + "|" + q.code),
                "code", q.code, "type", q.type));
        d.put("extras", extras);
        return d;
    }

    Map<String, Object> votes(Q q) {
        // up and down are the percentages of the votes, total their count.
        int total = q.up + q.down, up = total == 0 ? 0 : Math.round(100f * q.up / total);
        return m("title", "What do you expect for " + q.code + "?", "total", total, "up", up, "down", total == 0 ? 0 : 100 - up);
    }

    int opCount(Q q) {
        int n = 0;
        for (Map<String, Object> o : ops) if (q.code.equals(o.get("code")) && q.type.equals(o.get("type"))) n++;
        return n;
    }

    /** Moves every price a little and sends the changed quotes over the feed, one event per group. */
    public void tick() {
        synchronized (srv) {
            for (List<Q> l : quotes.values()) {
                for (Q q : l) move(q, q.selling * (1 + (random.nextDouble() - 0.5) / 100));
                srv.broadcast("all", rows(l));
            }
        }
    }

    /** Sets one price, as a market move would, and sends the changed quote over the feed. */
    public void setPrice(String type, String code, double selling) {
        synchronized (srv) {
            Q q = quote(type, code);
            move(q, selling);
            srv.broadcast("all", rows(List.of(q)));
        }
    }

    void move(Q q, double selling) {
        double spread = q.selling - q.buying;
        q.selling = round(selling);
        q.buying = round(selling - spread);
        q.utime = LocalDateTime.now();
        q.history.add(new Object[]{q.utime, q.selling});
    }

    /** Quotes of one group, market and bank prices, as the feed's JSON text. */
    String rows(List<Q> list) {
        List<Object> rows = new ArrayList<>();
        for (Q q : list) {
            String type = q.type;
            rows.add(json(q, "", ""));
            if (type.equals("currency") || type.equals("gold")) for (String b : BANKS) rows.add(json(q, b, ""));
        }
        return BackendServer.GSON.toJson(rows);
    }

    // ---- per-user state ------------------------------------------------------------------------

    List<String> portfolio(String auid) {
        return portfolio.computeIfAbsent(auid == null ? "" : auid, k -> new ArrayList<>(List.of("currency|USD|", "currency|EUR|", "gold|GA|", "endex|XU100|")));
    }

    List<String> pivots(String auid) { return pivots.computeIfAbsent(auid, k -> new ArrayList<>()); }

    List<Map<String, Object>> of(Map<String, List<Map<String, Object>>> map, String auid) {
        return map.computeIfAbsent(auid, k -> new ArrayList<>());
    }

    static Map<String, Object> byId(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> e : list) if (String.valueOf(e.get("id")).equals(id)) return e;
        throw new Fail("Not found: " + id);
    }

    void resetInvestments(String auid) {
        holdings.remove(auid);
        logs.remove(auid);
        invAlarms.remove(auid);
        realized.remove(auid);
    }

    void forget(String auid) {
        portfolio.remove(auid);
        alarms.remove(auid);
        pivots.remove(auid);
    }

    void moveUser(String from, String to) {
        for (Map<String, ?> map : List.of(portfolio, alarms, pivots, holdings, logs, invAlarms, realized)) {
            @SuppressWarnings("unchecked") Map<String, Object> mm = (Map<String, Object>) map;
            if (mm.containsKey(from)) mm.put(to, mm.remove(from));
        }
    }

    /** Value of one unit of a holding in TRY. */
    double price(String type, String code) {
        Q q = quote(type, code);
        if (q.type.equals("exchange") || q.type.equals("coin") || q.code.equals("ONS")) return q.selling * quote("currency", "USD").selling;
        return q.selling;
    }

    Map<String, Object> summary() { return m("total", 0.0, "realChange", 0.0, "totalChange", 0.0); }

    /** The investments page: holdings grouped by code with totals in TRY, USD and EUR. */
    Map<String, Object> investmentSummary(String auid) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        double total = 0, cost = 0;
        for (Map<String, Object> h : of(holdings, auid)) {
            String type = (String) h.get("type"), code = (String) h.get("code");
            double count = (Double) h.get("count"), unit = (Double) h.get("buyingValue"), extra = (Double) h.get("extra");
            double value = count * price(type, code), paid = count * unit + extra;
            Map<String, Object> g = groups.computeIfAbsent(code, k -> m("code", code, "count", 0.0, "totalValue", 0.0, "buyingValue", 0.0,
                    "changeValue", 0.0, "changeRate", 0.0, "subitems", new ArrayList<>()));
            g.put("count", (Double) g.get("count") + count);
            g.put("totalValue", round((Double) g.get("totalValue") + value));
            g.put("buyingValue", round((Double) g.get("buyingValue") + paid));
            g.put("changeValue", round((Double) g.get("totalValue") - (Double) g.get("buyingValue")));
            g.put("changeRate", (Double) g.get("buyingValue") == 0 ? 0.0 : round((Double) g.get("changeValue") / (Double) g.get("buyingValue") * 100));
            Map<String, Object> sub = new LinkedHashMap<>(h);
            sub.put("totalValue", round(value));
            sub.put("buyingValue", unit); // the unit price, as the buy form sends it
            sub.put("changeValue", round(value - paid));
            sub.put("change_rate", paid == 0 ? 0.0 : round((value - paid) / paid * 100));
            sub.put("exchangeable", quotes.get(type).size() > 1);
            sub.put("sellable", count > 0);
            sub.put("info", json(quote(type, code), (String) h.get("bank"), auid));
            @SuppressWarnings("unchecked") List<Object> subs = (List<Object>) g.get("subitems");
            subs.add(sub);
            if (!"0".equals(String.valueOf(h.get("include")))) { total += value; cost += paid; }
        }
        double real = realized.getOrDefault(auid, 0.0);
        Map<String, Object> sum = new LinkedHashMap<>();
        for (String[] c : new String[][]{{"try", ""}, {"usd", "USD"}, {"eur", "EUR"}}) {
            double rate = c[1].isEmpty() ? 1 : quote("currency", c[1]).selling;
            sum.put(c[0], m("total", round(total / rate), "realChange", round(real / rate), "totalChange", round((total - cost) / rate)));
        }
        return m("summary", sum, "items", new ArrayList<>(groups.values()));
    }

    void log(String auid, String otype, Map<String, Object> h, double count, double unit, String date, String notes, Map<String, Object> extra) {
        Map<String, Object> l = m("cell", 16, "id", next(), "date", date, "code", h.get("code"), "otype", otype, "count", count,
                "notes", notes, "volume", round(count * unit), "total", round(count * unit), "bank", h.get("bank"), "value", unit);
        l.put(otype.equals("sell") ? "selling" : "buying", unit);
        l.putAll(extra);
        of(logs, auid).add(0, l);
    }

    Map<String, Object> holding(Req r, Map<String, Object> h) {
        String type = r.get("type", (String) h.get("type")), code = r.get("code", (String) h.get("code"));
        Q q = quote(type, code);
        h.put("type", q.type);
        h.put("code", q.code);
        h.put("count", r.dbl("count", h.containsKey("count") ? (Double) h.get("count") : 0));
        h.put("buyingValue", r.dbl("buyingValue", h.containsKey("buyingValue") ? (Double) h.get("buyingValue") : q.selling));
        h.put("date", r.get("date", (String) h.getOrDefault("date", LocalDateTime.now().toLocalDate().toString())));
        h.put("bank", r.get("bank", (String) h.getOrDefault("bank", "")));
        h.put("extra", r.dbl("extra", h.containsKey("extra") ? (Double) h.get("extra") : 0));
        h.put("include", r.num("include", 0)); // the app sends include=1 only while it is checked
        h.put("notes", r.get("notes", (String) h.getOrDefault("notes", "")));
        if ((Double) h.get("count") <= 0) throw new Fail("Enter an amount");
        return h;
    }

    /** Monthly annuity plan; home loans carry no KKDF/BSMV. */
    Map<String, Object> plan(String type, double amount, int months, double monthlyRate) {
        double tax = type.equals("home") ? 0 : 0.20;
        double r = monthlyRate / 100 * (1 + tax);
        double pay = r == 0 ? amount / months : amount * r / (1 - Math.pow(1 + r, -months));
        double left = amount, interestSum = 0;
        List<Object> fees = new ArrayList<>();
        for (int i = 1; i <= months; i++) {
            double interest = left * monthlyRate / 100, main = pay - left * r;
            interestSum += interest;
            left = Math.max(0, left - main);
            fees.add(m("ind", i, "fee", round(pay), "main", round(main), "left", round(left), "interest", round(interest)));
        }
        return m("amount", amount, "kkdf", round(interestSum * (type.equals("home") ? 0 : 0.15)), "bsmv", round(interestSum * (type.equals("home") ? 0 : 0.05)),
                "interest", monthlyRate, "timeslot", months, "total", round(pay * months), "monthly", round(pay), "fees", fees);
    }

    /** The loan a monthly payment buys (credit requests with amounttype=2). */
    static double principal(String type, double monthly, int months, double monthlyRate) {
        double r = monthlyRate / 100 * (type.equals("home") ? 1 : 1.2);
        return r == 0 ? monthly * months : monthly * (1 - Math.pow(1 + r, -months)) / r;
    }

    static double baseRate(String type) { return type.equals("home") ? 2.49 : type.equals("car") ? 3.19 : 3.89; }

    Map<String, Object> limits(int timeMax, int timeStep, double base) {
        List<Object> banks = new ArrayList<>();
        for (int i = 0; i < BANKS.length; i++) banks.add(m("bank", BANKS[i], "timeMax", timeMax - i * timeStep, "perc", round(base + i * 0.07)));
        return m("min", 1000, "max", 5000000, "timeMax", timeMax, "timeStep", timeStep, "banks", banks);
    }

    /** The limits of one credit type (home, car or need): the ones api/calculation/interestRates gives. */
    Map<String, Object> limits(String type) {
        return type.equals("home") ? limits(120, 12, baseRate(type)) : type.equals("car") ? limits(48, 6, baseRate(type)) : limits(36, 3, baseRate(type));
    }

    // ---- routes --------------------------------------------------------------------------------

    private void routes() {
        for (String g : GROUPS)
            srv.on("GET", g, "", r -> {
                if (r.has("code")) return ok(detail(quote(g, r.get("code")), "1".equals(r.get("bank")) ? "" : r.get("bank", ""), r.auid));
                List<Object> items = list(g, r.auid);
                Map<String, Object> out = m("items", items);
                if (g.equals("stock")) {
                    out.put("filter", List.of(m("title", "Name", "sortby", "name", "dir", "asc"), m("title", "Rising", "sortby", "change_rate", "dir", "desc"),
                            m("title", "Falling", "sortby", "change_rate", "dir", "asc"), m("title", "Price", "sortby", "selling", "dir", "desc")));
                    String by = r.get("sortby", "");
                    if (!by.isEmpty()) {
                        Comparator<Object> c = Comparator.comparing(o -> {
                            Object v = ((Map<?, ?>) o).get(by.equals("name") ? "code" : by);
                            return v instanceof Double ? String.format("%020.4f", (Double) v + 1e9) : String.valueOf(v);
                        });
                        items.sort("desc".equals(r.get("dir")) ? c.reversed() : c);
                    }
                }
                return ok(out);
            });
        srv.on("GET", "market", "", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String g : GROUPS) if (!g.equals("stock")) out.put(g, list(g, r.auid));
            return ok(out);
        });
        srv.on("GET", "all", "", r -> {
            // WriteCommentActivity's item picker (FeedApi.loadPolls): each group with its items
            List<Object> out = new ArrayList<>();
            for (String g : GROUPS) out.add(m("title", g.substring(0, 1).toUpperCase() + g.substring(1), "type", g, "subitems", list(g, r.auid)));
            return ok(m("items", out));
        });
        srv.on("GET", "converter", "", r -> ok(m("currency", list("currency", r.auid), "gold", list("gold", r.auid), "coin", list("coin", r.auid))));
        srv.on("GET", "stats", "code", r -> ok(stats(quote(r.get("type", ""), r.get("code")), r.get("time", "weekly"))));
        srv.on("POST", "vote", "code,type,direction", r -> {
            Q q = quote(r.get("type"), r.get("code"));
            Integer before = q.voters.put(r.auid, r.num("direction", 1));
            if (before != null) { if (before == 1) q.up--; else q.down--; }
            if (r.num("direction", 1) == 1) q.up++; else q.down++;
            return ok(votes(q));
        });
        for (String side : new String[]{"buy", "sell"})
            srv.on("POST", "market/" + side, "code,type,price", r -> {
                Q q = quote(r.get("type"), r.get("code"));
                ops.add(m("auid", r.auid, "code", q.code, "type", q.type, "price", r.dbl("price", q.selling), "side", side, "time", LocalDateTime.now()));
                return ok(m("total", opCount(q)));
            });
        srv.on("GET", "market/ops", "code,type", r -> {
            // One day of operations; prev/next page by day ("0": no page).
            String side = r.get("type").equals("2") ? "sell" : "buy";
            java.time.LocalDate today = java.time.LocalDate.now(), day = today;
            try { day = java.time.LocalDate.parse(r.get("time", "")); } catch (Exception e) { day = today; }
            LocalDateTime from = day.atStartOfDay(), to = day.plusDays(1).atStartOfDay();
            Map<String, List<String>> ranges = new java.util.TreeMap<>();
            int buys = 0, sells = 0;
            Q q = null;
            for (Map<String, Object> o : ops) {
                LocalDateTime t = (LocalDateTime) o.get("time");
                if (!r.get("code").equalsIgnoreCase((String) o.get("code")) || t.isBefore(from) || !t.isBefore(to)) continue;
                q = quote((String) o.get("type"), (String) o.get("code"));
                if (o.get("side").equals("buy")) buys++; else sells++;
                if (!o.get("side").equals(side)) continue;
                double width = Math.max(step(q), q.selling / 100), low = Math.floor((Double) o.get("price") / width) * width;
                String key = String.format("%.4f - %.4f", low, low + width);
                ranges.computeIfAbsent(key, k -> new ArrayList<>()).add((String) o.get("auid"));
            }
            List<Object> rows = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : ranges.entrySet())
                rows.add(m("range", e.getKey(), "count", e.getValue().size(), "code", r.get("code"),
                        "items", srv.social.users(new java.util.LinkedHashSet<>(e.getValue()), r.auid)));
            return ok(m("title", r.get("code") + (side.equals("buy") ? " buyers " : " sellers ") + day, "prev", day.isAfter(today.minusDays(30)) ? day.minusDays(1).toString() : "0",
                    "next", day.isBefore(today) ? day.plusDays(1).toString() : "0",
                    "totalBuy", buys, "totalSell", sells, "ranges", rows));
        });
        srv.on("PUT", "pivotAlarm", "", r -> {
            if (r.has("id")) return saveAlarm(r, 47);
            if (!r.has("code") || !r.has("type")) throw new Fail("Missing field: code");
            Q q = quote(r.get("type"), r.get("code"));
            String key = q.type + "|" + q.code;
            boolean on = !pivots(r.auid).remove(key);
            if (on) pivots(r.auid).add(key);
            return ok(m("stat", on));
        });
        srv.on("POST", "pivotAlarm", "code", r -> saveAlarm(r, 47));

        // portfolio (also the widget's list)
        // The widgets' requests are unsigned (header "widget: 1"); the app's own are checked.
        srv.open("GET", "personal", r -> {
            boolean widget = r.has("widget") || r.headers.containsKey("widget");
            if (!widget) srv.checkToken(r);
            String auid = r.auid;
            if (!widget && (auid.isEmpty() || auid.equals(Social.GUEST))) {
                auid = srv.social.user("g" + srv.social.next()).auid;
                if (portfolio.containsKey(r.auid)) portfolio.put(auid, new ArrayList<>(portfolio.get(r.auid)));
            }
            if (r.has("onesignal")) srv.social.user(auid).settings.put("onesignal", r.get("onesignal"));
            List<Object> items = new ArrayList<>();
            for (String key : portfolio(auid)) {
                String[] k = key.split("\\|", -1);
                Map<String, Object> row = json(quote(k[0], k[1]), k[2], auid);
                row.put("sort", items.size() + 1);
                items.add(row);
            }
            return m("auid", auid, "response", m("items", items));
        });
        srv.on("POST", "personal", "", r -> {
            List<String> mine = portfolio(r.auid);
            if (r.has("orderify")) {
                List<String> order = new ArrayList<>();
                for (String id : r.get("items", "").split(",")) {
                    String key = id.trim().replaceFirst(":", "|");
                    key = key.contains(":") ? key.replace(":", "|") : key + "|";
                    if (mine.contains(key) && !order.contains(key)) order.add(key);
                }
                for (String k : mine) if (!order.contains(k)) order.add(k);
                mine.clear();
                mine.addAll(order);
                return ok(true);
            }
            if (!r.has("code") || !r.has("type")) throw new Fail("Missing field: code");
            Q q = quote(r.get("type"), r.get("code"));
            String key = q.type + "|" + q.code + "|" + r.get("bank", "");
            boolean added = !mine.remove(key);
            if (added) mine.add(key);
            return ok(added);
        });

        // price alarms
        srv.on("GET", "alarm", "", r -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> a : of(alarms, r.auid)) {
                Map<String, Object> row = new LinkedHashMap<>(a);
                Q q = quote((String) a.get("type"), (String) a.get("code"));
                row.put("info", json(q, (String) a.get("bank"), r.auid));
                row.put("alarmProps", m("min", round(q.selling * 0.5), "max", round(q.selling * 1.5), "step", step(q)));
                items.add(row);
            }
            if (items.isEmpty()) items.add(m("cell", 28, "type", "alarm", "title", "No alarms", "message", "Add an alarm from a quote's page."));
            return ok(m("items", items));
        });
        srv.on("POST", "alarm", "code,type,value", r -> saveAlarm(r, 10));
        srv.on("PUT", "alarm", "id", r -> saveAlarm(r, 10));
        srv.on("DELETE", "alarm", "id", r -> {
            of(alarms, r.auid).remove(byId(of(alarms, r.auid), r.get("id")));
            return ok(m("message", "Deleted"));
        });

        // investments
        srv.on("GET", "investment", "", r -> m("response", investmentSummary(r.auid), "info",
                "Values are in TRY at today's selling prices; USD and EUR totals use the same prices."));
        srv.on("GET", "investment/logs", "", r -> {
            List<Map<String, Object>> l = of(logs, r.auid);
            double volume = 0;
            for (Map<String, Object> e : l) volume += (Double) e.get("volume");
            return ok(m("logs", l, "volume", round(volume), "count", l.size(),
                    "delete", m("id", l.isEmpty() ? "" : l.get(0).get("id"), "message", "Delete the last record?")));
        });
        srv.on("GET", "investment/alarm", "", r -> ok(m("alarms", of(invAlarms, r.auid))));
        srv.on("GET", "options/investment", "", r -> {
            List<Object> items = new ArrayList<>();
            // the types, each with its items (InvestmentAddActivity searches a type's "codes")
            if (!r.has("id")) for (String g : GROUPS) items.add(m("id", g, "code", g, "type", g, "title", g.substring(0, 1).toUpperCase() + g.substring(1), "codes", list(g, r.auid)));
            else items.addAll(list(r.get("id"), r.auid));
            return ok(m("items", items));
        });
        srv.on("GET", "options/investment2", "code,type", r -> {
            Map<String, Object> item = json(quote(r.get("type"), r.get("code")), "", r.auid);
            item.put("banks", List.of(BANKS)); // the sources the buy form offers
            if (r.has("id")) item.putAll(byId(of(holdings, r.auid), r.get("id")));
            return ok(m("item", item));
        });
        srv.on("GET", "investment/exlist", "id", r -> {
            Map<String, Object> h = byId(of(holdings, r.auid), r.get("id"));
            List<Object> codes = new ArrayList<>();
            for (Q q : quotes.get((String) h.get("type")))
                if (!q.code.equals(h.get("code"))) codes.add(m("code", h.get("code") + "/" + q.code, "code1", h.get("code"), "code2", q.code));
            return ok(m("codes", codes));
        });
        srv.on("POST", "investment", "code,type,count", r -> {
            Map<String, Object> h = holding(r, m("id", next()));
            of(holdings, r.auid).add(h);
            log(r.auid, "buy", h, (Double) h.get("count"), (Double) h.get("buyingValue"), (String) h.get("date"), (String) h.get("notes"), Map.of());
            return ok(m("message", "Saved", "id", h.get("id")));
        });
        srv.on("PUT", "investment", "id", r -> {
            holding(r, byId(of(holdings, r.auid), r.get("id")));
            return ok(m("message", "Saved"));
        });
        srv.on("DELETE", "investment", "id", r -> {
            of(holdings, r.auid).remove(byId(of(holdings, r.auid), r.get("id")));
            return ok(m("message", "Deleted"));
        });
        srv.on("POST", "investment/sell", "id,count,sellingValue", r -> {
            Map<String, Object> h = byId(of(holdings, r.auid), r.get("id"));
            double count = r.dbl("count", 0), have = (Double) h.get("count"), unit = r.dbl("sellingValue", 0);
            if (count <= 0 || count > have) throw new Fail("You can sell at most " + have);
            realized.merge(r.auid, count * (unit - (Double) h.get("buyingValue")), Double::sum);
            h.put("count", have - count);
            if (have - count <= 0) of(holdings, r.auid).remove(h);
            log(r.auid, "sell", h, count, unit, r.get("date", LocalDateTime.now().toLocalDate().toString()), r.get("notes", ""), Map.of("countSelling", count));
            return ok(m("message", "Sold"));
        });
        srv.on("POST", "investment/exchange", "id,code,countBuying,countSelling", r -> {
            Map<String, Object> h = byId(of(holdings, r.auid), r.get("id"));
            double sell = r.dbl("countSelling", 0), buy = r.dbl("countBuying", 0), have = (Double) h.get("count");
            if (sell <= 0 || sell > have || buy <= 0) throw new Fail("Check the amounts");
            String target = r.get("code").contains("/") ? r.get("code").replaceAll(".*/", "") : r.get("code");
            Q to = quote((String) h.get("type"), target);
            double unitCost = (Double) h.get("buyingValue") * sell / buy;
            h.put("count", have - sell);
            if (have - sell <= 0) of(holdings, r.auid).remove(h);
            Map<String, Object> nh = m("id", next(), "type", to.type, "code", to.code, "count", buy, "buyingValue", round(unitCost),
                    "date", r.get("date", LocalDateTime.now().toLocalDate().toString()), "bank", "", "extra", 0.0, "include", 1, "notes", r.get("notes", ""));
            of(holdings, r.auid).add(nh);
            log(r.auid, "exchange", h, sell, (Double) h.get("buyingValue"), (String) nh.get("date"), (String) nh.get("notes"),
                    Map.of("countBuying", buy, "countSelling", sell));
            return ok(m("message", "Exchanged"));
        });
        srv.on("DELETE", "investment/log", "id", r -> {
            of(logs, r.auid).remove(byId(of(logs, r.auid), r.get("id")));
            return ok(m("message", "Deleted"));
        });
        srv.on("POST", "investment/alarm", "value,direction", r -> {
            of(invAlarms, r.auid).add(m("cell", 17, "id", next(), "atype", r.dbl("atype", 1), "ttype", r.get("ttype", ""),
                    "value", r.dbl("value", 0), "direction", r.dbl("direction", 1), "status", true));
            return ok(m("message", "Alarm saved"));
        });
        srv.on("PUT", "investment/alarm", "id", r -> {
            Map<String, Object> a = byId(of(invAlarms, r.auid), r.get("id"));
            if (r.has("value")) a.put("value", r.dbl("value", 0));
            if (r.has("direction")) a.put("direction", r.dbl("direction", 1));
            a.put("status", r.has("stat") || r.has("status") ? List.of("1", "true", "on").contains(r.get("stat", r.get("status", ""))) : !(Boolean) a.get("status"));
            return ok(m("message", "Saved", "status", a.get("status")));
        });
        srv.on("DELETE", "investment/alarm", "id", r -> {
            of(invAlarms, r.auid).remove(byId(of(invAlarms, r.auid), r.get("id")));
            return ok(m("message", "Deleted"));
        });

        // credit calculator (second host)
        srv.on("GET", "api/calculation/interestRates", "", r -> ok(m("home", limits("home"), "car", limits("car"), "need", limits("need"))));
        BackendServer.Handler credit = r -> {
            String type = r.get("type", "need");
            double amount = r.dbl("amount", 0);
            int months = r.num("timeslot", r.num("time", 12));
            if (amount <= 0) throw new Fail("Missing field: amount");
            double rate = r.has("interest") ? r.dbl("interest", 0) : baseRate(type);
            if ("2".equals(r.get("amounttype"))) amount = principal(type, amount, months, rate);
            Map<String, Object> p = plan(type, round(amount), months, rate);
            if (r.has("email")) {
                creditPlansSent.add(m("email", r.get("email"), "plan", p));
                return ok(m("message", "The plan was sent to " + r.get("email")));
            }
            return ok(p);
        };
        srv.on("GET", "api/calculation/credit", "", credit);
        srv.on("POST", "api/calculation/credit", "", credit);
        BackendServer.Handler find = r -> {
            double amount = r.dbl("amount", 0);
            int months = r.num("time", 12);
            if (amount <= 0) throw new Fail("Missing field: amount");
            String type = r.get("ctype", r.num("type", 1) == 2 ? "home" : r.num("type", 1) == 3 ? "car" : "need");
            Map<String, Object> lim = limits(type);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Object o : (List<?>) lim.get("banks")) {
                Map<?, ?> b = (Map<?, ?>) o;
                int n = Math.min(months, (Integer) b.get("timeMax"));
                double loan = "2".equals(r.get("amounttype")) ? principal(type, amount, n, (Double) b.get("perc")) : amount;
                Map<String, Object> p = plan(type, round(loan), n, (Double) b.get("perc"));
                items.add(m("cell", 15, "bank", b.get("bank"), "interest", b.get("perc"), "cost", round((Double) p.get("total") - loan),
                        "total_amount", p.get("total"), "monthly_amount", p.get("monthly"), "link", srv.serviceUrl() + "/apps/credit"));
            }
            items.sort(Comparator.comparing(i -> (Double) i.get("total_amount")));
            return ok(m("items", items));
        };
        srv.on("GET", "kbul/find", "", find);
        srv.on("POST", "kbul/find", "", find);
    }

    /** Adds (no id) or edits a price alarm (cell 10) or pivot alarm (cell 47). */
    Map<String, Object> saveAlarm(Req r, int cell) {
        if (r.has("value") && r.dbl("value", 0) == 0) throw new Fail("Missing field: value");
        List<Map<String, Object>> mine = of(alarms, r.auid);
        Map<String, Object> a;
        if (r.has("id")) a = byId(mine, r.get("id"));
        else {
            a = m("id", next(), "cell", cell, "stat", "on");
            Q q = quote(r.get("type", ""), r.get("code"));
            a.put("code", q.code);
            a.put("type", q.type);
            a.put("title", q.code + (cell == 47 ? " pivot" : ""));
            mine.add(a);
        }
        if (r.has("stat")) a.put("stat", r.get("stat"));
        if (r.has("value")) a.put("value", r.dbl("value", 0));
        if (r.has("atype")) a.put("atype", r.num("atype", 1));
        if (r.has("sellbuy")) a.put("sellbuy", r.get("sellbuy"));
        if (r.has("direction")) a.put("direction", r.num("direction", 1));
        a.put("bank", r.get("bank", (String) a.getOrDefault("bank", "")));
        a.put("auid", r.auid);
        return ok(m("message", "Alarm saved", "id", a.get("id")));
    }

    // ---- seed ----------------------------------------------------------------------------------

    private void seed() {
        Object[][] s = {
                {"currency", "USD", "US Dollar", 32.50}, {"currency", "EUR", "Euro", 35.20}, {"currency", "GBP", "British Pound", 41.10},
                {"currency", "CHF", "Swiss Franc", 36.80}, {"gold", "GA", "Gram Gold", 2450.0}, {"gold", "C", "Quarter Gold", 4010.0},
                {"gold", "ONS", "Gold Ounce", 2340.0}, {"stock", "THYAO", "Turkish Airlines", 285.5}, {"stock", "GARAN", "Garanti BBVA", 110.2},
                {"stock", "ASELS", "Aselsan", 62.35}, {"stock", "BIMAS", "BIM", 480.0}, {"exchange", "EURUSD", "Euro / Dollar", 1.0830},
                {"exchange", "GBPUSD", "Pound / Dollar", 1.2650}, {"coin", "BTC", "Bitcoin", 64000.0}, {"coin", "ETH", "Ethereum", 3100.0},
                {"endex", "XU100", "BIST 100", 9800.0}, {"endex", "XU030", "BIST 30", 10650.0}, {"emtia", "BRENT", "Brent Oil", 82.4},
                {"emtia", "SILVER", "Silver Ounce", 29.1}};
        LocalDateTime start = LocalDateTime.now().minusDays(365);
        for (Object[] row : s) {
            Q q = new Q();
            q.type = (String) row[0];
            q.code = (String) row[1];
            q.name = (String) row[2];
            double now = (Double) row[3], p = 1;
            double[] walk = new double[365 * 4];
            for (int i = 0; i < walk.length; i++) walk[i] = p *= 1 + (random.nextDouble() - 0.495) / 60;
            // The walk is scaled so that it ends at today's price.
            for (int i = 0; i < walk.length; i++) q.history.add(new Object[]{start.plusHours(6L * i), round(walk[i] * now / p)});
            q.history.add(new Object[]{LocalDateTime.now(), now});
            q.selling = now;
            q.buying = round(now * 0.998);
            q.close = round(now * (1 + (random.nextDouble() - 0.5) / 50));
            quotes.computeIfAbsent(q.type, k -> new ArrayList<>()).add(q);
        }
        quote("currency", "USD").up = 3;
        quote("currency", "USD").down = 1;
    }
}
