/*
 * Stand-in for the game server (not rebuilt), on http://127.0.0.1:18480, where the manifest's
 * addresses point: the UC sid check (/uc/login), the pre-purchase (/purchase/pre) and the Google
 * purchase notify (/google/notify). Each request is kept for tests, which may also set the
 * answer of a path (answer) to play a refusing or broken server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    public static final int PORT = 18480;
    /** Requests as "path form", in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, String> sAnswers = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Map<String, String> sAccounts = new HashMap<String, String>();
    private static HttpServer sServer = null;

    public static synchronized void start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            sServer.createContext("/", GameServer::handle);
            sServer.start();
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** For tests: path answers body (404 when null) until reset. */
    public static void answer(String path, String body) {
        sAnswers.put(path, body);
    }

    /** For tests: forgets the requests and the answers set. */
    public static void reset() {
        requests.clear();
        sAnswers.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = exchange.getRequestURI().getRawQuery();
        if (form == null) {
            form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        requests.add(path + " " + URLDecoder.decode(form, StandardCharsets.UTF_8));
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String answer = sAnswers.containsKey(path) ? sAnswers.get(path) : answer(path, params);
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(String path, Map<String, String> params) {
        switch (path) {
            case "/uc/login": {
                String sid = params.get("sid");
                if (sid == null || sid.isEmpty()) {
                    return "{\"code\":0}";
                }
                synchronized (sAccounts) {
                    if (!sAccounts.containsKey(sid)) {
                        sAccounts.put(sid, String.valueOf(10001 + sAccounts.size()));
                    }
                    return "{\"code\":1,\"accountId\":\"" + sAccounts.get(sid) + "\"}";
                }
            }
            case "/purchase/pre":
                if (params.get("order") == null || params.get("sku") == null) {
                    return "{\"code\":0}";
                }
                return "{\"code\":1,\"preOrder\":\"pre_" + params.get("order") + "\"}";
            case "/google/notify":
                return params.containsKey("json") && params.containsKey("sign") ? "ok" : null;
            default:
                return null;
        }
    }
}
