/*
 * Stand-in for the guide's API (utils/Http): /2/<lang>_<CC>/<path>. Its answers are computed from
 * stubs/data/schedule.json, whose shows repeat daily (a guide day runs from 06:00 to 06:00 local
 * time), so any day has a schedule. Shows are positional arrays as objects/TvShow parses them,
 * times in seconds.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuideHandler implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("^/2/[a-z]{2}_[A-Z]{2}/(.*)$");
    private final JsonObject channels;

    public GuideHandler() throws IOException {
        channels = JsonParser.parseString(StandInServer.data("schedule.json")).getAsJsonObject().getAsJsonObject("channels");
    }

    /** One airing of a show: the positional row the app parses. */
    public static final class Airing {
        public final int channel;
        public final JsonObject show;
        public final long start;
        public final long end;

        Airing(int channel, JsonObject show, long start) {
            this.channel = channel;
            this.show = show;
            this.start = start;
            this.end = start + show.get("minutes").getAsLong() * 60;
        }

        JsonArray row(String host) {
            JsonArray row = new JsonArray();
            row.add(show.get("type"));
            row.add(show.get("id"));
            row.add(channel);
            row.add(show.get("category"));
            row.add(show.get("name"));
            row.add(show.get("subname"));
            row.add(show.get("overview"));
            row.add(show.get("rate"));
            row.add(host + "/images/backdrops/" + show.get("id").getAsInt() + ".2.jpg");
            row.add(String.valueOf(start));
            row.add(String.valueOf(end));
            row.add(show.get("live"));
            row.add(show.get("vos"));
            return row;
        }
    }

    /** Every airing that overlaps [from, to), per channel in start order. */
    public List<Airing> airings(long from, long to) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate first = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(from), zone).toLocalDate().minusDays(1);
        LocalDate last = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(to), zone).toLocalDate();
        List<Airing> found = new ArrayList<>();
        for (Map.Entry<String, JsonElement> channel : channels.entrySet()) {
            for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
                for (JsonElement e : channel.getValue().getAsJsonArray()) {
                    JsonObject show = e.getAsJsonObject();
                    LocalTime time = LocalTime.parse(show.get("start").getAsString());
                    LocalDate date = time.getHour() < 6 ? day.plusDays(1) : day;
                    Airing airing = new Airing(Integer.parseInt(channel.getKey()), show, ZonedDateTime.of(date, time, zone).toEpochSecond());
                    if (airing.end > from && airing.start < to) {
                        found.add(airing);
                    }
                }
            }
        }
        found.sort(Comparator.<Airing>comparingInt(a -> a.channel).thenComparingLong(a -> a.start));
        return found;
    }

    /** Per channel, the airing at the time and the next ones: `count` in all. */
    public List<Airing> from(long time, int count) {
        List<Airing> all = airings(time, time + 24 * 3600);
        List<Airing> found = new ArrayList<>();
        int channel = -1;
        int taken = 0;
        for (Airing a : all) {
            if (a.channel != channel) {
                channel = a.channel;
                taken = 0;
            }
            if (taken++ < count) {
                found.add(a);
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            StandInServer.sendJson(exchange, 404, "{\"status\":404,\"msg\":\"Not found\"}");
            return;
        }
        String path = m.group(1);
        if (path.startsWith("user/")) { ChatHandlerStandIn.instance().handle(exchange, path); return; }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        long now = System.currentTimeMillis() / 1000;
        List<Airing> list;
        Matcher channel = Pattern.compile("^channel/(\\d+)\\.json$").matcher(path);
        Matcher show = Pattern.compile("^(info|filter)/(\\w+)/(\\d+)\\.json$").matcher(path);
        if (path.equals("channel/now.json")) {
            list = from(now, 4);
        } else if (path.equals("channel/primetime.json")) {
            list = from(Long.parseLong(exchange.getRequestURI().getQuery()), 2);
        } else if (channel.matches()) {
            int id = Integer.parseInt(channel.group(1));
            list = new ArrayList<>();
            for (Airing a : airings(now - 2 * 86400, now + 5 * 86400)) {
                if (a.channel == id) list.add(a);
            }
            if (list.isEmpty()) {
                StandInServer.sendJson(exchange, 200, "{\"status\":404,\"msg\":\"Unknown channel\"}");
                return;
            }
        } else if (path.startsWith("search/")) {
            list = search(exchange.getRequestURI().getRawPath(), now);
        } else if (show.matches() && show.group(1).equals("filter")) {
            list = otherAirings(show.group(2), Integer.parseInt(show.group(3)), now);
        } else if (show.matches()) {
            StandInServer.sendJson(exchange, 200, info(show.group(2), Integer.parseInt(show.group(3)), host).toString());
            return;
        } else {
            StandInServer.sendJson(exchange, 404, "{\"status\":404,\"msg\":\"Not found\"}");
            return;
        }
        StandInServer.sendJson(exchange, 200, list(list, host).toString());
    }

    /**
     * search/<q>.json (the query form-encoded, so "+" is a space): the airings of the next three
     * days whose show name, subname or channel name contains the query, ignoring case.
     */
    List<Airing> search(String rawPath, long now) throws IOException {
        String raw = rawPath.substring(rawPath.indexOf("/search/") + 8, rawPath.length() - ".json".length());
        String query = java.net.URLDecoder.decode(raw, "UTF-8").trim().toLowerCase(java.util.Locale.ROOT);
        Map<Integer, String> names = new java.util.HashMap<>();
        JsonObject countries = JsonParser.parseString(StandInServer.data("firebase.json")).getAsJsonObject().getAsJsonObject("countries");
        for (Map.Entry<String, JsonElement> country : countries.entrySet()) {
            for (Map.Entry<String, JsonElement> c : country.getValue().getAsJsonObject().getAsJsonObject("channels").entrySet()) {
                JsonObject channel = c.getValue().getAsJsonObject();
                names.put(channel.get("id").getAsInt(), channel.get("name").getAsString());
            }
        }
        List<Airing> found = new ArrayList<>();
        for (Airing a : airings(now, now + 3 * 86400)) {
            String text = a.show.get("name").getAsString() + "\n" + a.show.get("subname").getAsString() + "\n" + names.getOrDefault(a.channel, "");
            if (text.toLowerCase(java.util.Locale.ROOT).contains(query)) found.add(a);
        }
        return found;
    }

    static JsonObject list(List<Airing> airings, String host) {
        JsonArray data = new JsonArray();
        for (Airing a : airings) {
            data.add(a.row(host));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.add("data", data);
        return reply;
    }

    /** filter/: the airings of that show that have not ended, over the next week, on any channel. */
    List<Airing> otherAirings(String type, int id, long now) {
        List<Airing> found = new ArrayList<>();
        for (Airing a : airings(now, now + 7 * 86400)) {
            if (a.show.get("type").getAsString().equals(type) && a.show.get("id").getAsInt() == id) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparingLong(a -> a.start));
        return found;
    }

    /**
     * info/: the show's name and overview from the schedule plus its entry in extrainfo.json
     * (tagline, crew, cast, YouTube video ids); a cast picture is a path under the image host.
     */
    JsonObject info(String type, int id, String host) throws IOException {
        JsonObject reply = new JsonObject();
        JsonObject data = null;
        for (Map.Entry<String, JsonElement> channel : channels.entrySet()) {
            for (JsonElement e : channel.getValue().getAsJsonArray()) {
                JsonObject show = e.getAsJsonObject();
                if (show.get("type").getAsString().equals(type) && show.get("id").getAsInt() == id) {
                    data = new JsonObject();
                    data.add("name", show.get("name"));
                    data.add("overview", show.get("overview"));
                }
            }
        }
        if (data == null) {
            reply.addProperty("status", 404);
            reply.addProperty("msg", "Unknown show");
            return reply;
        }
        JsonObject extra = JsonParser.parseString(StandInServer.data("extrainfo.json")).getAsJsonObject().getAsJsonObject(type + "/" + id);
        if (extra != null) {
            for (Map.Entry<String, JsonElement> field : extra.entrySet()) {
                data.add(field.getKey(), field.getValue());
            }
            for (JsonElement person : data.getAsJsonArray("cast")) {
                String image = person.getAsJsonObject().get("image").getAsString();
                person.getAsJsonObject().addProperty("image", image.isEmpty() ? "" : host + "/images/" + image);
            }
        }
        reply.addProperty("status", 200);
        reply.add("data", data);
        return reply;
    }
}
