/*
 * Stand-in for the mediation server (com.lantano.mediationlayer's LantanoMediation and Analytics):
 * GET /mediation/config?appId=<id> answers the app's configuration (networks per format with
 * their settings) from stubs/data/mediation.json; POST /mediation/analytics records each event in
 * EVENTS.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MediationHandler implements HttpHandler {

    /** The analytics events received, in order. */
    public static final List<Map<String, Object>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/config")) {
            JsonElement app = JsonParser.parseString(StandInServer.data("mediation.json")).getAsJsonObject().get(param(exchange, "appId"));
            if (app == null) {
                StandInServer.sendJson(exchange, 404, "{\"error\":\"unknown app\"}");
            } else {
                StandInServer.sendJson(exchange, 200, app.toString());
            }
        } else if (path.endsWith("/analytics") && "POST".equals(exchange.getRequestMethod())) {
            EVENTS.add(new Gson().fromJson(StandInServer.body(exchange), Map.class));
            StandInServer.send(exchange, 204, "text/plain", new byte[0]);
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String param(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return "";
    }
}
