// Stand-in for the public XML transit feed, which can't be reached here: a small HTTP server on 127.0.0.1
// answering the feed's commands in its XML shapes from one data file (feed.txt beside this file shows the
// format). Predictions and vehicle positions are worked out from the clock: each direction's vehicles leave
// its first stop every headway minutes and take SECONDS_BETWEEN_STOPS from one stop to the next.
// Settings (system properties): feed.data, the data file (default stubs/transitfeed/feed.txt);
// feed.port, the port (default 0: a free one).
package transitfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class FeedServer {
    static final int SECONDS_BETWEEN_STOPS = 120;

    /** One line of the data file: its fields (the first is its kind), and the lines that belong to it. */
    static class Item {
        final String[] f;
        final Map<String, Item> routes = new LinkedHashMap<>(), stops = new LinkedHashMap<>();
        final List<Item> directions = new ArrayList<>();

        Item(String[] fields) { f = fields; }
    }

    final Map<String, Item> agencies = new LinkedHashMap<>();

    FeedServer(String data) throws IOException {
        Item agency = null, route = null;
        for (String line : Files.readAllLines(Paths.get(data))) {
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "agency": agencies.put(f[1], agency = new Item(f)); break;
                case "route": agency.routes.put(f[1], route = new Item(f)); break;
                case "stop": route.stops.put(f[1], new Item(f)); break;
                case "direction": route.directions.add(new Item(f)); break;
                default: break;
            }
        }
    }

    /** Starts the stand-in on 127.0.0.1 and returns its port. */
    public static int start() throws IOException {
        FeedServer feed = new FeedServer(System.getProperty("feed.data", "stubs/transitfeed/feed.txt"));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("feed.port", 0)), 0);
        server.createContext("/service/publicXMLFeed", feed::handle);
        server.start();
        return server.getAddress().getPort();
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        String body;
        try {
            body = answer(query, System.currentTimeMillis() / 1000);
        } catch (NoSuchElementException e) {
            body = "<Error shouldRetry=\"false\">" + esc(e.getMessage()) + "</Error>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body>" + body + "</body>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    String answer(Map<String, String> query, long now) {
        StringBuilder xml = new StringBuilder();
        String command = String.valueOf(query.get("command"));
        if (command.equals("agencyList")) {
            for (Item a : agencies.values()) xml.append(el("agency", "tag", a.f[1], "title", a.f[2], "regionTitle", a.f[3]));
            return xml.toString();
        }
        Item agency = find(agencies, query.get("a"), "a=");
        switch (command) {
            case "routeList":
                for (Item r : agency.routes.values()) xml.append(el("route", "tag", r.f[1], "title", r.f[2]));
                return xml.toString();
            // Unlike the public feed, routeConfig here sends no route colors, bounding box or path
            // elements.
            case "routeConfig": {
                Item route = find(agency.routes, query.get("r"), "r=");
                xml.append(open("route", "tag", route.f[1], "title", route.f[2]));
                for (Item s : route.stops.values())
                    xml.append(el("stop", "tag", s.f[1], "title", s.f[5], "lat", s.f[3], "lon", s.f[4], "stopId", s.f[2]));
                for (Item d : route.directions) {
                    // useForUI is always true here, while the public feed can mark a direction
                    // false.
                    xml.append(open("direction", "tag", d.f[1], "title", d.f[4], "name", d.f[2], "useForUI", true));
                    for (String tag : d.f[5].split(" ")) xml.append(el("stop", "tag", tag));
                    xml.append("</direction>");
                }
                return xml.append("</route>").toString();
            }
            case "predictions": {
                // routeTag is required here and only stopId is matched: a request without routeTag
                // gets an Error, whereas the public feed answers stopId alone for every route at
                // that stop.
                Item route = find(agency.routes, query.get("routeTag"), "routeTag=");
                for (Item d : route.directions) {
                    String[] tags = d.f[5].split(" ");
                    for (int i = 0; i < tags.length; i++) {
                        Item stop = route.stops.get(tags[i]);
                        if (!stop.f[2].equals(query.get("stopId"))) continue;
                        xml.append(open("predictions", "agencyTitle", agency.f[2], "routeTag", route.f[1],
                                "routeTitle", route.f[2], "stopTitle", stop.f[5], "stopTag", stop.f[1]));
                        long headway = Long.parseLong(d.f[3]) * 60, offset = (long) i * SECONDS_BETWEEN_STOPS;
                        if (headway == 0) {
                            xml.insert(xml.length() - 1, " dirTitleBecauseNoPredictions=\"" + esc(d.f[4]) + "\"");
                        } else {
                            xml.append(open("direction", "title", d.f[4]));
                            // the next three departures from the first stop that reach this stop from now on
                            for (long k = Math.floorDiv(now - offset + headway - 1, headway), n = 0; n < 3; k++, n++) {
                                long seconds = k * headway + offset - now;
                                xml.append(el("prediction", "epochTime", (now + seconds) * 1000, "seconds", seconds,
                                        "minutes", seconds / 60, "dirTag", d.f[1], "vehicle", vehicle(d, k)));
                            }
                            xml.append("</direction>");
                        }
                        return xml.append("</predictions>").toString();
                    }
                }
                throw new NoSuchElementException("Invalid parameter \"stopId=" + query.get("stopId") + "\".");
            }
            case "vehicleLocations": {
                // The t parameter is ignored, so each call lists every running vehicle; the public
                // feed uses t to send only vehicles reported since that time.
                Item route = find(agency.routes, query.get("r"), "r=");
                for (Item d : route.directions) {
                    String[] tags = d.f[5].split(" ");
                    long headway = Long.parseLong(d.f[3]) * 60, run = (long) (tags.length - 1) * SECONDS_BETWEEN_STOPS;
                    if (headway == 0) continue;
                    // the vehicles that have left the first stop and not yet reached the last
                    for (long k = Math.floorDiv(now - run + headway - 1, headway); k * headway <= now; k++) {
                        long elapsed = now - k * headway;
                        int from = (int) Math.min(elapsed / SECONDS_BETWEEN_STOPS, tags.length - 2);
                        double part = (elapsed - from * SECONDS_BETWEEN_STOPS) / (double) SECONDS_BETWEEN_STOPS;
                        Item a = route.stops.get(tags[from]), b = route.stops.get(tags[from + 1]);
                        double lat0 = Double.parseDouble(a.f[3]), lon0 = Double.parseDouble(a.f[4]);
                        double dLat = Double.parseDouble(b.f[3]) - lat0, dLon = Double.parseDouble(b.f[4]) - lon0;
                        // secsSinceReport is always 0, as if each position were fresh; the public
                        // feed gives the report's real age.
                        xml.append(el("vehicle", "id", vehicle(d, k), "routeTag", route.f[1], "dirTag", d.f[1],
                                "lat", lat0 + part * dLat, "lon", lon0 + part * dLon, "secsSinceReport", 0,
                                "predictable", true, "heading", Math.round((Math.toDegrees(Math.atan2(dLon, dLat)) + 360) % 360)));
                    }
                }
                return xml.append(el("lastTime", "time", now * 1000)).toString();
            }
            // Only agencyList, routeList, routeConfig, predictions and vehicleLocations are
            // answered; other public feed commands, such as schedule or messages, get this Error.
            default:
                throw new NoSuchElementException("Invalid command \"" + command + "\".");
        }
    }

    /** The id of the vehicle making departure k of direction d. */
    static long vehicle(Item d, long k) {
        return 1000 + Math.floorMod(31L * d.f[1].hashCode() + k, 9000);
    }

    static Item find(Map<String, Item> items, String key, String parameter) {
        Item item = key == null ? null : items.get(key);
        if (item == null) throw new NoSuchElementException("Invalid parameter \"" + parameter + key + "\".");
        return item;
    }

    static String open(String name, Object... attributes) {
        StringBuilder xml = new StringBuilder("<").append(name);
        for (int i = 0; i < attributes.length; i += 2)
            xml.append(' ').append(attributes[i]).append("=\"").append(esc(attributes[i + 1])).append('"');
        return xml.append('>').toString();
    }

    static String el(String name, Object... attributes) {
        String open = open(name, attributes);
        return open.substring(0, open.length() - 1) + "/>";
    }

    static String esc(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
