package portal;

import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.utils.CommonUtils;

/**
 * Stand-in of the game portal server (Constants.SDK_HOST) on 127.0.0.1, started in-process by the
 * tests and the start run. Accounts are kept in memory; each request is printed.
 */
public class PortalServer {
    public static final String WALLET_PACKAGE = "sdk.tfun.com.wallet";
    /** Packages of the games the portal knows. */
    public final Set<String> packages = ConcurrentHashMap.newKeySet();
    /** The events that upload_event.php received, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** Paths that answer as a server that is down: 503 with no JSON. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final HttpServer server;

    public PortalServer(String... packages) throws IOException {
        this.packages.addAll(Arrays.asList(packages));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        System.out.println("portal: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String type = "application/json";
        String body;
        int status = 200;
        try {
            if (down.contains(exchange.getRequestURI().getPath())) {
                status = 503;
                body = "Service Unavailable";
            } else switch (exchange.getRequestURI().getPath()) {
                case "/api/mini_games.php":
                    body = miniGames(q);
                    break;
                case "/api/google_wallet.php":
                    body = googleWallet(q);
                    break;
                case "/api/facebook_login.php":
                    body = facebookLogin(q);
                    break;
                case "/api/facebook/flow_login.php":
                    body = flowLogin(q);
                    break;
                case "/api/upload_event.php":
                    events.add(q.get("event"));
                    body = "{\"ret\":\"0\"}";
                    break;
                case "/api/third_pay.php":
                    type = "text/html; charset=utf-8";
                    body = "<html><body>Order " + String.valueOf(q.get("order_num")).replace("&", "&amp;").replace("<", "&lt;")
                            + "</body></html>";
                    break;
                default:
                    status = 404;
                    body = "{\"ret\":\"-1\",\"msg\":\"not found\"}";
            }
        } catch (JSONException e) {
            status = 500;
            body = "{\"ret\":\"-1\",\"msg\":\"server error\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String miniGames(Map<String, String> q) throws JSONException {
        String sign = CommonUtils.getMD5("YOUR_SIGN_SALT" + q.get("game_code") + q.get("package_name"));
        if (!sign.equals(q.get("sign"))) {
            return ret("-1", "sign error");
        }
        JSONObject msg = new JSONObject().put("game_url", getAddress() + "/game.html").put("collection", "SUCCESS");
        return ret("0", msg.toString());
    }

    private String googleWallet(Map<String, String> q) throws JSONException {
        String packageName = q.get("package_name");
        if (!packages.contains(packageName)) {
            return ret("-1", "unknown package " + packageName);
        }
        JSONObject msg = new JSONObject()
                .put("apk_url", getAddress() + "/googleWallet/" + WALLET_PACKAGE + ".apk")
                .put("uname", q.get("uname"))
                .put("package_name", packageName)
                .put("switch", "1")
                .put("wallet_package_name", WALLET_PACKAGE)
                .put("game_switch", "1")
                .put("game_version_code", 1)
                .put("game_url", getAddress() + "/game.html");
        return ret("0", msg.toString());
    }

    private String facebookLogin(Map<String, String> q) throws JSONException {
        if (TextUtils.isEmpty(q.get("token"))) {
            return new JSONObject().put("ret", -6).put("msg", "token expired").toString();
        }
        return new JSONObject().put("ret", 0).put("msg", account(q.get("uname"))).toString();
    }

    private String flowLogin(Map<String, String> q) throws JSONException {
        if (TextUtils.isEmpty(q.get("fbid"))) {
            return new JSONObject().put("code", 40001).put("msg", "fbid is required").toString();
        }
        if (TextUtils.isEmpty(q.get("id_token"))) {
            return new JSONObject().put("code", 40002).put("msg", "id_token expired").toString();
        }
        return new JSONObject().put("code", 200).put("msg", "ok").put("data", account(q.get("fbid"))).toString();
    }

    /** The game account of a Facebook id, made on its first use. */
    private synchronized JSONObject account(String fbId) throws JSONException {
        String[] account = accounts.get(fbId);
        boolean first = account == null;
        if (first) {
            account = new String[]{String.valueOf(100001 + accounts.size()), "fb_" + fbId};
            accounts.put(fbId, account);
        }
        JSONObject json = new JSONObject()
                .put("uid", account[0])
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("tokenid", UUID.randomUUID().toString())
                .put("uname", account[1]);
        return first ? json.put("first_login", "1") : json;
    }

    private static String ret(String ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg).toString();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
