/*
 * Stand-in for the guide API's chat rooms (utils/Http `user/chat...`, reached through GuideHandler
 * under /2/<lang>_<CC>/): one room per channel. Each room's messages are the daily lines of
 * stubs/data/chat.json (a room's own lines, else those of "*"), said every day at their local time
 * over the last 7 days up to now, plus the messages posted here. Message ids are 24 hex digits,
 * the first 8 the creation time in seconds, so they sort by time as strings. The API carries no
 * user, so a post is the signed-in user of the Facebook login stand-in (its one local user).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatHandlerStandIn {

    /** The user the Facebook login stand-in signs in (com.facebook.login.widget.LoginButton). */
    static final String LOCAL_USER_ID = "10000001";
    static final String LOCAL_USER_NAME = "Usuario Local";
    static final int PAGE = 20;
    static final long HISTORY = 7 * 86400;

    private static ChatHandlerStandIn instance;
    private final JsonObject data;
    private final List<JsonObject> posted = new ArrayList<>();

    private ChatHandlerStandIn() throws IOException {
        data = JsonParser.parseString(StandInServer.data("chat.json")).getAsJsonObject();
    }

    public static synchronized ChatHandlerStandIn instance() throws IOException {
        if (instance == null) instance = new ChatHandlerStandIn();
        return instance;
    }

    static JsonObject message(String id, String user, String name, int room, String text, long created) {
        JsonObject u = new JsonObject();
        u.addProperty("id", user);
        u.addProperty("name", name);
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.add("user", u);
        m.addProperty("room", room);
        m.addProperty("message", text);
        m.addProperty("created", String.valueOf(created));
        return m;
    }

    static String id(long seconds, int room, long seq) {
        return String.format("%08x%06x%010x", seconds, room, seq);
    }

    /** The room's messages up to now, oldest first. */
    synchronized List<JsonObject> messages(int room) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject rooms = data.getAsJsonObject("rooms");
        JsonArray lines = rooms.has(String.valueOf(room)) ? rooms.getAsJsonArray(String.valueOf(room)) : rooms.getAsJsonArray("*");
        ZoneId zone = ZoneId.systemDefault();
        List<JsonObject> found = new ArrayList<>();
        LocalDate today = ZonedDateTime.ofInstant(Instant.ofEpochSecond(now), zone).toLocalDate();
        for (LocalDate day = today.minusDays(7); !day.isAfter(today); day = day.plusDays(1)) {
            for (int i = 0; i < lines.size(); i++) {
                JsonObject line = lines.get(i).getAsJsonObject();
                long t = ZonedDateTime.of(day, LocalTime.parse(line.get("time").getAsString()), zone).toEpochSecond();
                if (t > now - HISTORY && t <= now) {
                    String user = line.get("user").getAsString();
                    found.add(message(id(t, room, i), user, data.getAsJsonObject("users").get(user).getAsString(),
                            room, line.get("message").getAsString(), t * 1000));
                }
            }
        }
        for (JsonObject m : posted) {
            if (m.get("room").getAsInt() == room) found.add(m);
        }
        found.sort(Comparator.comparing(m -> m.get("id").getAsString()));
        return found;
    }

    /** messages/hasMore: the page just before (older than) the id, or just after it. */
    JsonObject page(int room, String id, boolean before, boolean inclusive) {
        List<JsonObject> side = new ArrayList<>();
        for (JsonObject m : messages(room)) {
            int c = m.get("id").getAsString().compareTo(id);
            if (before ? c < 0 || (inclusive && c == 0) : c > 0) side.add(m);
        }
        List<JsonObject> taken = before ? side.subList(Math.max(0, side.size() - PAGE), side.size()) : side.subList(0, Math.min(PAGE, side.size()));
        JsonArray list = new JsonArray();
        taken.forEach(list::add);
        JsonObject page = new JsonObject();
        page.add("messages", list);
        page.addProperty("hasMore", side.size() > taken.size());
        return page;
    }

    void handle(HttpExchange exchange, String path) throws IOException {
        Matcher room = Pattern.compile("^user/chat/(\\d+)/(latest|before|after|arround)(?:/([0-9a-f]{8,}))?$").matcher(path);
        Matcher report = Pattern.compile("^user/chat/report/([0-9a-f]{8,})/(\\d+)$").matcher(path);
        JsonObject reply = new JsonObject();
        if (path.equals("user/chat") && exchange.getRequestMethod().equals("POST")) {
            JsonObject body = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
            String text = body.has("message") ? body.get("message").getAsString().trim() : "";
            if (text.isEmpty() || !body.has("room")) {
                StandInServer.sendJson(exchange, 400, "{\"status\":400,\"msg\":\"No message\"}");
                return;
            }
            long now = System.currentTimeMillis();
            JsonObject m;
            synchronized (this) {
                m = message(id(now / 1000, body.get("room").getAsInt(), 0x100000000L + posted.size()),
                        LOCAL_USER_ID, LOCAL_USER_NAME, body.get("room").getAsInt(), text, now);
                posted.add(m);
            }
            reply.add("data", m);
        } else if (room.matches() && (room.group(3) == null) == room.group(2).equals("latest")) {
            int r = Integer.parseInt(room.group(1));
            switch (room.group(2)) {
                case "latest":
                    // "g" sorts after every hex id: the page before it is the newest.
                    reply.add("data", page(r, "g", true, false));
                    break;
                case "before":
                    reply.add("data", page(r, room.group(3), true, false));
                    break;
                case "after":
                    reply.add("data", page(r, room.group(3), false, false));
                    break;
                default:
                    JsonObject around = new JsonObject();
                    around.add("after", page(r, room.group(3), false, false));
                    around.add("before", page(r, room.group(3), true, true));
                    reply.add("data", around);
            }
        } else if (report.matches()) {
            int reason = Integer.parseInt(report.group(2));
            if (reason < 1 || reason > 4 || !exists(report.group(1))) {
                StandInServer.sendJson(exchange, 404, "{\"data\":\"ko\"}");
                return;
            }
            reply.addProperty("data", "ok");
        } else if (path.equals("user/chat/count/since") && exchange.getRequestMethod().equals("POST")) {
            // Each joined room as [room, last read id, newest id, unread]: the newest id and the
            // count of messages after the last read one are filled in.
            JsonArray counts = new JsonArray();
            for (JsonElement e : JsonParser.parseString(StandInServer.body(exchange)).getAsJsonArray()) {
                JsonArray chat = e.getAsJsonArray();
                String last = chat.get(1).getAsString();
                List<JsonObject> messages = messages(chat.get(0).getAsInt());
                int unread = 0;
                for (JsonObject m : messages) {
                    if (m.get("id").getAsString().compareTo(last) > 0) unread++;
                }
                JsonArray count = new JsonArray();
                count.add(chat.get(0));
                count.add(last);
                count.add(messages.isEmpty() ? last : messages.get(messages.size() - 1).get("id").getAsString());
                count.add(unread);
                counts.add(count);
            }
            reply.add("data", counts);
        } else {
            StandInServer.sendJson(exchange, 404, "{\"status\":404,\"msg\":\"Not found\"}");
            return;
        }
        StandInServer.sendJson(exchange, 200, reply.toString());
    }

    private boolean exists(String id) {
        int room = Integer.parseInt(id.substring(8, 14), 16);
        for (JsonObject m : messages(room)) {
            if (m.get("id").getAsString().equals(id)) return true;
        }
        return false;
    }
}
