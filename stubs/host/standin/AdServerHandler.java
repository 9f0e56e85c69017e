/*
 * Stand-in for the ad SDK's ad server (com.draratix.android.sdk.ApiHelper and the requests beside
 * it): the offers endpoint, the player request, the VAST tags and their media, the offer pages and
 * the tracking, completion and client error endpoints. Answers are computed from
 * stubs/data/draratix-offers.json (a plain inventory of each offer type) and the request; every
 * request is recorded in RECEIVED for the tests.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServerHandler implements HttpHandler {

    /** One request as received: method, path below /draratix, query and body. */
    public static final class Received {
        public final String method, path, query, body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    public static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<Received>());

    /** Per user: the required information answered so far, and the offers told to cache. */
    private static final Map<String, Map<String, String>> answered = new HashMap<>();
    private static final Map<String, Set<String>> preloaded = new HashMap<>();
    private static final AtomicInteger viewings = new AtomicInteger(1000);

    /** Forgets what was received and each user's state. */
    public static synchronized void reset() {
        RECEIVED.clear();
        answered.clear();
        preloaded.clear();
    }

    /** The requests received on a path, oldest first. */
    public static List<Received> received(String path) {
        List<Received> found = new ArrayList<>();
        synchronized (RECEIVED) {
            for (Received r : RECEIVED) {
                if (r.path.equals(path)) found.add(r);
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/draratix".length());
        String body = StandInServer.body(exchange);
        RECEIVED.add(new Received(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(), body));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/draratix";
        JsonObject inventory = JsonParser.parseString(StandInServer.data("draratix-offers.json")).getAsJsonObject();
        if (path.equals("/offers")) {
            StandInServer.sendJson(exchange, 200, offers(inventory, JsonParser.parseString(body).getAsJsonObject(), base).toString());
        } else if (path.equals("/player")) {
            StandInServer.sendJson(exchange, 200, player(inventory, JsonParser.parseString(body).getAsJsonObject(), base).toString());
        } else if (path.equals("/vast/wrapper")) {
            // A wrapper tag that wraps itself: the loop a VAST client must detect.
            StandInServer.send(exchange, 200, "application/xml", ("<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad id=\"wrapper\"><Wrapper>"
                    + "<VASTAdTagURI>" + base + "/vast/wrapper</VASTAdTagURI></Wrapper></Ad></VAST>").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/vast/") && offer(inventory, path.substring(6)) != null) {
            StandInServer.send(exchange, 200, "application/xml", vast(offer(inventory, path.substring(6)), base).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/")) {
            StandInServer.send(exchange, 200, "video/mp4", media(inventory, path.substring(7)));
        } else if (path.startsWith("/page/")) {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", page(path.substring(6)).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/track/") || path.equals("/completion") || path.equals("/client_errors")) {
            StandInServer.sendJson(exchange, 200, "{}");
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * Offers for a request: the required information the user has not answered yet; every offer
     * of the inventory when the request carries rewards to pay, none otherwise; VAST offers to
     * cache the first time, to retain after.
     */
    private static synchronized JsonObject offers(JsonObject inventory, JsonObject request, String base) {
        String user = request.has("user_id") ? request.get("user_id").getAsString() : "";
        Map<String, String> answers = answered.computeIfAbsent(user, k -> new HashMap<>());
        for (Map.Entry<String, JsonElement> e : request.getAsJsonObject("required_information").entrySet()) {
            answers.put(e.getKey(), e.getValue().getAsString());
        }
        JsonArray required = new JsonArray();
        for (JsonElement r : inventory.getAsJsonArray("required_information")) {
            if (!answers.containsKey(r.getAsJsonObject().get("Name").getAsString())) required.add(r);
        }
        boolean rewarded = request.getAsJsonArray("rewards").size() > 0;
        Set<String> cached = preloaded.computeIfAbsent(user, k -> new HashSet<>());
        JsonArray offers = new JsonArray();
        JsonArray preload = new JsonArray();
        for (JsonElement e : inventory.getAsJsonArray("offers")) {
            JsonObject item = e.getAsJsonObject();
            String id = item.get("id").getAsString();
            if (rewarded) {
                JsonObject offer = new JsonObject();
                offer.addProperty("id", id);
                offer.addProperty("type", item.get("type").getAsString());
                offer.addProperty("reward_token", "rt-" + id + "-" + user);
                for (String flag : new String[]{"show_close_button", "skip_proscenium", "skip_thank_you_screen"}) {
                    if (item.has(flag)) offer.add(flag, item.get(flag));
                }
                offers.add(offer);
            }
            if ("vast_video".equals(item.get("type").getAsString())) {
                JsonObject directive = new JsonObject();
                directive.addProperty("id", id);
                directive.addProperty("vast_tag_url", base + "/vast/" + id);
                directive.addProperty("directive", cached.add(id) ? "cache" : "retain");
                preload.add(directive);
            }
        }
        JsonObject response = new JsonObject();
        response.add("offers_available", offers);
        response.add("offers_to_preload", preload);
        response.add("required_information", required);
        response.add("ui_components", inventory.get("ui_components"));
        response.add("inventory_cache_timeout_in_seconds", inventory.get("inventory_cache_timeout_in_seconds"));
        return response;
    }

    /** The player request's answer (the trampoline) for the offer asked for. */
    private static JsonObject player(JsonObject inventory, JsonObject request, String base) {
        JsonObject item = offer(inventory, request.get("offer_id").getAsString());
        int viewing = viewings.incrementAndGet();
        JsonObject trampoline = new JsonObject();
        trampoline.addProperty("viewing_id", viewing);
        trampoline.addProperty("token", "token-" + viewing);
        trampoline.add("reward_token", request.get("reward_token"));
        trampoline.addProperty("player_ssl_url", base + "/page/" + item.get("id").getAsString() + "?viewing_id=" + viewing);
        trampoline.addProperty("probability_of_duration_update", 1.0);
        trampoline.addProperty("maximum_page_load_wait_time_in_seconds", 10);
        trampoline.addProperty("tracking_impression_html", "<img src=\"" + base + "/track/pixel?event=impression&viewing_id=" + viewing + "\">");
        JsonArray urls = new JsonArray();
        JsonObject map = new JsonObject();
        if (item.has("pages")) {
            for (JsonElement page : item.getAsJsonArray("pages")) {
                map.addProperty(String.valueOf(urls.size()), 0);
                urls.add(base + "/page/" + page.getAsString());
            }
            trampoline.add("visit_length", item.get("visit_length"));
        }
        trampoline.add("urls", urls);
        JsonObject pageLoadJs = new JsonObject();
        JsonArray js = new JsonArray();
        js.add("document.body.setAttribute('data-visited', '1');");
        pageLoadJs.add("js", js);
        pageLoadJs.add("map", map);
        trampoline.add("page_load_js", pageLoadJs);
        return trampoline;
    }

    private static JsonObject offer(JsonObject inventory, String id) {
        for (JsonElement e : inventory.getAsJsonArray("offers")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** An inline VAST tag for a VAST offer: its media file and a pixel per tracking event. */
    private static String vast(JsonObject item, String base) {
        String id = item.get("id").getAsString();
        String pixel = base + "/track/pixel?offer=" + id + "&amp;event=";
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "close"}) {
            tracking.append("<Tracking event=\"").append(event).append("\">").append(pixel).append(event).append("</Tracking>");
        }
        tracking.append("<Tracking event=\"progress\" offset=\"00:00:03\">").append(pixel).append("progress</Tracking>");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine>"
                + "<AdTitle>" + item.get("title").getAsString() + "</AdTitle>"
                + "<Impression>" + pixel + "impression</Impression><Creatives><Creative>"
                + "<Linear skipoffset=\"" + item.get("skip_offset").getAsString() + "\">"
                + "<Duration>" + item.get("duration").getAsString() + "</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + base + "/page/" + id + "</ClickThrough>"
                + "<ClickTracking>" + pixel + "click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + base + "/media/" + item.get("media").getAsString() + "</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** A media file of the inventory: as many bytes as it lists. */
    private static byte[] media(JsonObject inventory, String name) {
        for (JsonElement e : inventory.getAsJsonArray("offers")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("media") && item.get("media").getAsString().equals(name)) {
                byte[] bytes = new byte[item.get("media_bytes").getAsInt()];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
                return bytes;
            }
        }
        return new byte[0];
    }

    /** An offer page: completing it reports the payout and closes the offer through the SDK's bridge. */
    private static String page(String name) {
        return "<!DOCTYPE html><html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>"
                + "<button id=\"complete\" onclick=\"var b = window.AndroidOfferViewerJavascriptInterface;"
                + " if (b) { b.payoutComplete(); b.closeOfferViewer(); }\">Complete</button></body></html>";
    }
}
