/*
 * Handles each request in the synchronized handle method, so the users, devices, sessions and
 * deposits maps change one request at a time. A request with an X-Amz-Target header is filed as an
 * action log. A path outside /v1/ is a web page, answered by a 302 redirect to return_url with a
 * status added. Any other path goes to api with the query and form body merged, and body keys win.
 * Only authenticates calls work without a session; the rest need a CYRIRIA_SESSID header under an
 * hour old. Any Fail or other exception is answered as a JSON error.
 */
package jp.cyriria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the game platform's servers, which are not rebuilt: the REST API that
 * web.services.* call, its web pages (login, account settings, SNS connect) and the Kinesis
 * endpoint ActionLogCoreService posts to. In memory, on 127.0.0.1 and a free port.
 */
public class PlatformServer implements HttpHandler {

    private static final long SESSION_MILLIS = 60 * 60 * 1000L;

    /** A user and what the platform keeps for it. */
    private static class User {
        final String guid = UUID.randomUUID().toString();
        String code, password;
        int balance;
        boolean termsAgreed;
        JSONObject age;
        final Map<String, JSONObject> externals = new LinkedHashMap<>(), profiles = new HashMap<>(), friends = new LinkedHashMap<>();
        final Set<String> lapsed = new HashSet<>();
        final List<String> posts = new ArrayList<>();
        final Map<String, String> pushTokens = new HashMap<>();
    }

    private record Session(String guid, long expires) {}

    /** An error answered as {"error":{"code","message"}} with the given HTTP status. */
    private static class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>(), deposits = new HashMap<>();
    private final Map<String, List<JSONObject>> actionLogs = new HashMap<>();
    private int sequence;
    private Boolean receiptFault;

    private PlatformServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        for (Object[] p : new Object[][] {{"coin_100", "consumable", "100 Coins", 100},
                {"coin_500", "consumable", "500 Coins", 500}, {"premium", "non-consumable", "Premium", 1000}}) {
            products.put((String) p[0], json("product_id", p[0], "type", p[1], "name", p[2], "payment", p[3]));
        }
    }

    public static PlatformServer start() {
        try {
            PlatformServer server = new PlatformServer();
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Test hook: every session issued so far is expired. */
    public synchronized void expireSessions() {
        sessions.replaceAll((id, s) -> new Session(s.guid(), 0));
    }

    /** Test hook: the user's link to provider lapses, as when the SNS revokes its token. */
    public synchronized void lapseExternal(String guid, String provider) {
        users.get(guid).lapsed.add(provider);
    }

    /** Test hook: whether the platform still keeps the user. */
    public synchronized boolean hasUser(String guid) {
        return users.containsKey(guid);
    }

    /** Test hook: the providers the user is linked to. */
    public synchronized Set<String> links(String guid) {
        return new HashSet<>(users.get(guid).externals.keySet());
    }

    /** Test hook: the messages the user posted, each "provider: message", in order. */
    public synchronized List<String> posts(String guid) {
        return new ArrayList<>(users.get(guid).posts);
    }

    /** Test hook: the next receipt deposit answers 503, as when the platform is down; applied: after crediting it. */
    public synchronized void failNextReceipt(boolean applied) {
        receiptFault = applied;
    }

    /** The decoded Data of each record put to the stream under the partition key, in order. */
    public synchronized List<JSONObject> actionLogs(String streamName, String partitionKey) {
        return new ArrayList<>(actionLogs.getOrDefault(streamName + "/" + partitionKey, List.of()));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        String sessionId = ex.getRequestHeaders().getFirst("CYRIRIA_SESSID");
        int status = 200;
        JSONObject out;
        try {
            if (ex.getRequestHeaders().containsKey("X-Amz-Target")) {
                out = putRecord(new JSONObject(body));
            } else if (!path.startsWith("/v1/")) {
                ex.getResponseHeaders().set("Location", page(path.split("/"), p, sessionId));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            } else {
                form(body, p);
                out = api(ex.getRequestMethod(), path.split("/"), p, sessionId);
            }
        } catch (Exception e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(400, 10400, "bad request: " + e);
            status = f.status;
            out = json("error", json("code", f.code, "message", f.getMessage()));
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JSONObject api(String method, String[] s, Map<String, String> p, String sessionId) throws JSONException {
        if (s[2].equals("authenticates")) {
            User u = null;
            if (s[3].equals("withDevice")) {
                u = users.get(devices.get(p.get("uiid")));
                if (u == null) throw new Fail(404, 10100, "unknown device");
            } else if (s[3].equals("withNewDevice")) {
                u = newUser();
            } else {
                for (User x : users.values()) if (x.code != null && x.code.equals(p.get("code"))) u = x;
                if (u == null) throw new Fail(404, 10100, "unknown inherit code");
                if (!Objects.equals(u.password, p.get("password"))) throw new Fail(403, 10103, "wrong password");
                String guid = u.guid;
                devices.values().removeIf(guid::equals);
                sessions.values().removeIf(x -> x.guid().equals(guid));
                u.code = null;
            }
            devices.put(p.get("uiid"), u.guid);
            String id = UUID.randomUUID().toString();
            long expires = System.currentTimeMillis() + SESSION_MILLIS;
            sessions.put(id, new Session(u.guid, expires));
            return json("session_id", id, "guid", u.guid, "app_id", p.get("app_id"), "platform", p.get("platform"),
                    "exp_date", String.format("%tF %<tT", expires));
        }
        User me = sessionUser(sessionId);
        if (me == null) throw new Fail(401, 10103, "session invalid or expired");
        switch (s[2]) {
            case "products":
                return list(products.values());
            case "debugs":
                users.remove(me.guid);
                devices.values().removeIf(me.guid::equals);
                sessions.values().removeIf(x -> x.guid().equals(me.guid));
                return json("status", "success", "guid", me.guid);
            case "profiles":
                if (s.length > 3) return userJson(user(s[3]), p);
                List<JSONObject> found = new ArrayList<>();
                for (String g : p.get("guids").split(",")) if (users.containsKey(g)) found.add(userJson(users.get(g), p));
                return list(found);
            case "apps":
                return profile(method, s, p);
        }
        User u = user(s[3]);
        String id = s.length > 5 ? s[5] : null;
        switch (s[4]) {
            case "wallet":
                return json("guid", u.guid, "amount", u.balance);
            case "ageverification":
                if (method.equals("POST")) u.age = json("guid", u.guid, "birthmonth", p.get("birthmonth"));
                if (u.age == null) throw new Fail(404, 10100, "age not verified");
                return u.age;
            case "terms":
                if (method.equals("PUT")) u.termsAgreed = true;
                return json("guid", u.guid, "app_id", p.get("app_id"), "platform", p.get("platform"), "agreed", u.termsAgreed);
            case "inheritcodes":
                if (id == null) u.code = UUID.randomUUID().toString().substring(0, 8);
                else if (!id.equals(u.code)) throw new Fail(404, 10100, "unknown inherit code");
                u.password = p.get("password");
                return json("guid", u.guid, "code", u.code, "password", u.password);
            case "pushtokens":
                u.pushTokens.put(p.get("uiid"), p.get("token"));
                return json("guid", u.guid, "uiid", p.get("uiid"), "token", u.pushTokens.get(p.get("uiid")));
            case "externals":
                return external(method, s, u, id, p.get("message"));
            case "friendships":
                return friendship(method, p, u, id);
            case "payment":
                return payment(s[5] + "/" + s[6], p, u);
        }
        throw new Fail(404, 10100, "no such path");
    }

    private JSONObject profile(String method, String[] s, Map<String, String> p) throws JSONException {
        String app = s[3];
        if (s.length == 5) {
            List<JSONObject> found = new ArrayList<>();
            for (String g : p.get("guids").split(",")) {
                User x = users.get(g);
                if (x != null && x.profiles.containsKey(app)) found.add(x.profiles.get(app));
            }
            return list(found);
        }
        User u = user(s[5]);
        JSONObject profile = u.profiles.get(app);
        if (method.equals("PUT")) {
            if (profile == null) u.profiles.put(app, profile = json("guid", u.guid, "app_id", app));
            for (String k : new String[] {"level", "nickname", "url", "avatar_url", "birthday"}) {
                if (p.containsKey(k)) profile.put(k, p.get(k));
            }
            if (p.containsKey("params")) profile.put("params", new JSONArray(p.get("params")));
        }
        if (profile == null) throw new Fail(404, 10100, "no profile");
        return profile;
    }

    private JSONObject external(String method, String[] s, User u, String provider, String message) throws JSONException {
        if (provider == null) return list(u.externals.values());
        JSONObject link = u.externals.get(provider);
        if (s.length > 6) {
            if (link == null || u.lapsed.contains(provider)) throw new Fail(403, 10103, provider + " link lapsed");
            if (message == null || message.isEmpty()) return json("status", "fail");
            u.posts.add(provider + ": " + message);
            return json("status", "success");
        }
        if (link == null) throw new Fail(404, 10100, "not connected to " + provider);
        if (method.equals("DELETE")) {
            u.externals.remove(provider);
            return json("status", "success");
        }
        return link;
    }

    private JSONObject friendship(String method, Map<String, String> p, User u, String friend) throws JSONException {
        if (method.equals("POST")) {
            friend = user(p.get("target_guid")).guid;
            u.friends.put(friend, json("guid", u.guid, "target_guid", friend));
        }
        if (friend == null) {
            List<JSONObject> all = new ArrayList<>(u.friends.values());
            int from = Math.min(Integer.parseInt(p.get("offset")), all.size());
            return list(all.subList(from, Math.min(from + Integer.parseInt(p.get("limit")), all.size())));
        }
        JSONObject f = u.friends.get(friend);
        if (f == null) throw new Fail(404, 10100, "not a friend");
        if (method.equals("DELETE")) {
            u.friends.remove(friend);
            return json("status", "success");
        }
        return f;
    }

    private JSONObject payment(String what, Map<String, String> p, User u) throws JSONException {
        switch (what) {
            case "deposit/start": {
                String id = UUID.randomUUID().toString();
                deposits.put(id, json("deposit_id", id, "guid", u.guid, "product_id", product(p.get("product_id")).get("product_id"), "status", "started"));
                return deposits.get(id);
            }
            case "deposit/receipt": {
                JSONObject d = deposits.get(p.get("deposit_id"));
                if (d == null) throw new Fail(404, 10100, "unknown deposit");
                if (d.getString("status").equals("completed")) throw new Fail(409, 10405, "deposit already applied");
                Boolean fault = receiptFault;
                receiptFault = null;
                if (Boolean.FALSE.equals(fault)) throw new Fail(503, 10503, "service unavailable");
                JSONObject product = products.get(d.getString("product_id"));
                d.put("status", "completed").put("order_id", p.get("order_id")).put("store", p.get("store"));
                JSONObject done = transaction(u, "deposit", product.getInt("payment"), json("product_name", product.get("name"), "order_id", p.get("order_id")),
                        json("payment_id", d.get("deposit_id"), "product_id", product.get("product_id"), "store", p.get("store"), "amount", product.get("payment")));
                if (fault != null) throw new Fail(503, 10503, "service unavailable");
                return done;
            }
            case "deposit/free": {
                JSONObject item = product(p.get("item_id"));
                return transaction(u, "deposit", item.getInt("payment"), json("product_name", item.get("name")),
                        json("item_id", item.get("product_id"), "amount", 0));
            }
            case "withdrawal/currency": {
                int amount = Integer.parseInt(p.get("amount"));
                if (amount > u.balance) throw new Fail(400, 10400, "insufficient balance");
                return transaction(u, "withdrawal", -amount, json("product_name", p.get("product_name"), "order_id", p.get("order_id")),
                        json("order_id", p.get("order_id"), "log_from", p.get("log_from"), "amount", amount));
            }
        }
        throw new Fail(404, 10100, "no such path");
    }

    private JSONObject transaction(User u, String operation, int change, JSONObject currency, JSONObject payment) throws JSONException {
        u.balance += change;
        return json("operation", operation, "currency", currency.put("amount", Math.abs(change)), "payment", payment,
                "balance", json("guid", u.guid, "amount", u.balance));
    }

    /** Web pages: each answers with a redirect to return_url, which the SDK's web view catches. */
    private String page(String[] s, Map<String, String> p, String sessionId) {
        String status = "success";
        switch (s.length > 2 ? s[1] + "/" + s[2] : "") {
            case "users/settings":
            case "externals/connectto":
                User u = sessionUser(p.getOrDefault("session_id", sessionId));
                if (u == null) {
                    status = "fail&code=10103";
                } else if (s.length > 3) {
                    u.externals.put(s[3], json("provider", s[3], "external_id", s[3] + "-" + u.guid.substring(0, 8)));
                    u.lapsed.remove(s[3]);
                }
                break;
            case "users/login":
            case "users/enishlogin":
            case "externals/loginby":
                devices.computeIfAbsent(p.get("uiid"), k -> newUser().guid);
                break;
            default:
                throw new Fail(404, 10100, "no such page");
        }
        String returnUrl = p.get("return_url");
        return returnUrl + (returnUrl.contains("?") ? "&" : "?") + "status=" + status;
    }

    private JSONObject putRecord(JSONObject record) throws JSONException {
        String data = new String(Base64.getMimeDecoder().decode(record.getString("Data")), StandardCharsets.UTF_8);
        actionLogs.computeIfAbsent(record.getString("StreamName") + "/" + record.getString("PartitionKey"), k -> new ArrayList<>())
                .add(new JSONObject(data));
        return json("SequenceNumber", String.valueOf(++sequence), "ShardId", "shardId-000000000000");
    }

    private User newUser() {
        User u = new User();
        users.put(u.guid, u);
        return u;
    }

    private JSONObject product(String id) {
        JSONObject product = products.get(id);
        if (product == null) throw new Fail(404, 10100, "unknown product " + id);
        return product;
    }

    private User user(String guid) {
        User u = users.get(guid);
        if (u == null) throw new Fail(404, 10100, "unknown user " + guid);
        return u;
    }

    private User sessionUser(String sessionId) {
        Session s = sessionId == null ? null : sessions.get(sessionId);
        return s == null || s.expires() < System.currentTimeMillis() ? null : users.get(s.guid());
    }

    /** The platform-wide profile: the guid and the nickname the user has in the calling app. */
    private JSONObject userJson(User u, Map<String, String> p) {
        JSONObject profile = u.profiles.get(p.get("app_id"));
        return json("guid", u.guid, "nickname", profile == null ? null : profile.opt("nickname"));
    }

    private static JSONObject list(Collection<JSONObject> items) {
        return json("list", new JSONArray(items));
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }
}
