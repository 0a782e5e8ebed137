// Stand-in for the transit agency's GTFS-realtime server and the attraction feature service.
// A small HTTP server on this machine; the JVM's proxy setting sends the app's URLs to it.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.transit.realtime.GtfsRealtime.FeedEntity;
import com.google.transit.realtime.GtfsRealtime.FeedHeader;
import com.google.transit.realtime.GtfsRealtime.FeedMessage;
import com.google.transit.realtime.GtfsRealtime.Position;
import com.google.transit.realtime.GtfsRealtime.TripDescriptor;
import com.google.transit.realtime.GtfsRealtime.TripUpdate;
import com.google.transit.realtime.GtfsRealtime.TripUpdate.StopTimeEvent;
import com.google.transit.realtime.GtfsRealtime.TripUpdate.StopTimeUpdate;
import com.google.transit.realtime.GtfsRealtime.VehiclePosition;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves VehiclePositions.pb and TripUpdates.pb, computed from the app's stops.txt and the clock:
 * a few buses per route go round their route's stops, SECONDS_BETWEEN_STOPS apart. The
 * attraction query answers with the features of attractions.json whose FID lies in the request's
 * "FID BETWEEN a AND b" range. Any other request gets 404.
 */
public class TransitServer {

    static final int SECONDS_BETWEEN_STOPS = 120;
    private static final Pattern FID_RANGE = Pattern.compile("FID BETWEEN (\\d+) AND (\\d+)");

    private final HttpServer server;
    // route id to its stops in route order, each {stop id, latitude, longitude}
    private final Map<Integer, List<String[]>> routes = new LinkedHashMap<>();
    private final JsonArray attractions;
    private volatile int busesPerRoute = 2;
    private volatile int tripDelaySeconds;
    private volatile int stopDelaySeconds;
    private volatile long secondsAhead;
    private volatile boolean vehicleWithoutTrip;
    private volatile FeedMessage servedVehiclePositions;
    private volatile FeedMessage servedTripUpdates;

    public TransitServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("src/main/assets/stops.txt"))) {
            String[] columns = line.split(",");
            routes.computeIfAbsent(Integer.parseInt(columns[0]), k -> new ArrayList<>())
                    .add(new String[] {columns[1], columns[5], columns[6]});
        }
        attractions = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/attractions.json")), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("features");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port and points the JVM's HTTP proxy at it. */
    public static TransitServer startAsProxy() throws IOException {
        TransitServer transitServer = new TransitServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(transitServer.getPort()));
        return transitServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setBusesPerRoute(int busesPerRoute) {
        this.busesPerRoute = busesPerRoute;
    }

    /** Delays that every trip update reports, for the trip and for each stop; 0 reports none. */
    public void setDelaySeconds(int tripDelaySeconds, int stopDelaySeconds) {
        this.tripDelaySeconds = tripDelaySeconds;
        this.stopDelaySeconds = stopDelaySeconds;
    }

    /** Serves the feeds as they will be this many seconds from now, as if the buses drove on. */
    public void setSecondsAhead(long secondsAhead) {
        this.secondsAhead = secondsAhead;
    }

    /** Whether the vehicle feed also holds a bus at a route's first stop with no trip assigned. */
    public void setVehicleWithoutTrip(boolean vehicleWithoutTrip) {
        this.vehicleWithoutTrip = vehicleWithoutTrip;
    }

    /** The last trip update or vehicle position feed that was served; null before the first. */
    public FeedMessage served(boolean tripUpdates) {
        return tripUpdates ? servedTripUpdates : servedVehiclePositions;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/realtime/vehicle/VehiclePositions.pb")) {
            servedVehiclePositions = feed(false);
            body = servedVehiclePositions.toByteArray();
        } else if (path.equals("/realtime/trip_update/TripUpdates.pb")) {
            servedTripUpdates = feed(true);
            body = servedTripUpdates.toByteArray();
        } else if (path.endsWith("/FeatureServer/0/query")) {
            body = query(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** Each bus's trip update (the stops ahead) or its vehicle position, as at this second. */
    FeedMessage feed(boolean tripUpdates) {
        long now = System.currentTimeMillis() / 1000 + secondsAhead;
        FeedMessage.Builder feed = FeedMessage.newBuilder().setHeader(
                FeedHeader.newBuilder().setGtfsRealtimeVersion("1.0").setTimestamp(now));
        if (!tripUpdates && vehicleWithoutTrip) {
            String[] first = routes.values().iterator().next().get(0);
            feed.addEntity(FeedEntity.newBuilder().setId("no-trip").setVehicle(VehiclePosition.newBuilder()
                    .setPosition(Position.newBuilder().setLatitude(Float.parseFloat(first[1]))
                            .setLongitude(Float.parseFloat(first[2])))));
        }
        for (Map.Entry<Integer, List<String[]>> route : routes.entrySet()) {
            List<String[]> stops = route.getValue();
            long loop = (long) stops.size() * SECONDS_BETWEEN_STOPS;
            int buses = busesPerRoute;
            for (int bus = 0; bus < buses; bus++) {
                double along = ((now + bus * loop / buses) % loop) / (double) SECONDS_BETWEEN_STOPS;
                int from = (int) along;
                TripDescriptor trip = TripDescriptor.newBuilder()
                        .setTripId(Integer.toString(route.getKey() * 100 + bus + 1))
                        .setRouteId(Integer.toString(route.getKey())).build();
                FeedEntity.Builder entity = FeedEntity.newBuilder().setId(trip.getTripId());
                if (tripUpdates) {
                    TripUpdate.Builder update = TripUpdate.newBuilder().setTrip(trip);
                    if (tripDelaySeconds != 0) {
                        update.setDelay(tripDelaySeconds);
                    }
                    for (int ahead = 1; ahead < stops.size(); ahead++) {
                        StopTimeEvent.Builder arrival = StopTimeEvent.newBuilder().setTime(
                                now + Math.round((from + ahead - along) * SECONDS_BETWEEN_STOPS));
                        if (stopDelaySeconds != 0) {
                            arrival.setDelay(stopDelaySeconds);
                        }
                        update.addStopTimeUpdate(StopTimeUpdate.newBuilder()
                                .setStopId(stops.get((from + ahead) % stops.size())[0])
                                .setArrival(arrival));
                    }
                    entity.setTripUpdate(update);
                } else {
                    String[] a = stops.get(from);
                    String[] b = stops.get((from + 1) % stops.size());
                    double part = along - from;
                    entity.setVehicle(VehiclePosition.newBuilder().setTrip(trip).setPosition(
                            Position.newBuilder()
                                    .setLatitude((float) lerp(a[1], b[1], part))
                                    .setLongitude((float) lerp(a[2], b[2], part))));
                }
                feed.addEntity(entity);
            }
        }
        return feed.build();
    }

    private static double lerp(String from, String to, double part) {
        double a = Double.parseDouble(from);
        return a + (Double.parseDouble(to) - a) * part;
    }

    /** The features whose FID lies in the where clause's range; all of them without one. */
    String query(String rawQuery) {
        long low = Long.MIN_VALUE;
        long high = Long.MAX_VALUE;
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String decoded = URLDecoder.decode(parameter, StandardCharsets.UTF_8);
            Matcher range = FID_RANGE.matcher(decoded);
            // Only a where clause holding FID BETWEEN a AND b narrows the result in this stub; any
            // other where clause, and parameters such as outFields or resultRecordCount, are
            // ignored and every feature matches, whereas an ArcGIS feature service evaluates the
            // whole SQL where clause and applies those parameters.
            if (decoded.startsWith("where=") && range.find()) {
                low = Long.parseLong(range.group(1));
                high = Long.parseLong(range.group(2));
            }
        }
        JsonArray features = new JsonArray();
        for (JsonElement attributes : attractions) {
            long fid = attributes.getAsJsonObject().get("FID").getAsLong();
            if (fid >= low && fid <= high) {
                // Each feature carries only its attributes here, while an ArcGIS query response by
                // default also gives each feature its geometry and describes the attribute fields.
                JsonObject feature = new JsonObject();
                feature.add("attributes", attributes);
                features.add(feature);
            }
        }
        JsonObject result = new JsonObject();
        result.add("features", features);
        return result.toString();
    }
}
