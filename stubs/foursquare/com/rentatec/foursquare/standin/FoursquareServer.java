/*
 * STAND-IN for the Foursquare web API (v2), which can't be had here. It is not that service: it
 * listens on this machine (127.0.0.1) and answers the requests that the app's FoursquareClient
 * builds, from the venues of a small data file (venues.json beside this folder):
 * - venues/search, venues/explore (its intent=specials keeps the venues with a special) and
 *   venues/trending (venues with people there now) answer the venues within the radius
 *   (default 5000 m) of "ll", nearest first, that match "query" in name or category, at most
 *   "limit"; explore answers them in one group of items, as the client reads it;
 * - venues/<id> answers that venue;
 * - checkins/add and everything else of an account is refused (HTTP 401): no one can sign in.
 * Each request is printed as "[foursquare stand-in] GET /v2/..." (its log).
 */
package com.rentatec.foursquare.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursquareServer {

    private static final int DEFAULT_RADIUS = 5000;
    private final HttpServer server;
    private final File data;

    /** Listens on 127.0.0.1 at port (0: any free one), with the venues of the data file. */
    public FoursquareServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/v2/", this::handle);
        server.start();
    }

    /** The API address the app's setting takes (FoursquareClient.PREF_API_URL). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/v2/".length());
            System.out.println("[foursquare stand-in] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            JSONObject response = new JSONObject();
            if (path.equals("venues/search") || path.equals("venues/trending")) {
                response.put("venues", near(params, path.equals("venues/trending"), false));
            } else if (path.equals("venues/explore")) {
                JSONArray items = new JSONArray();
                JSONArray venues = near(params, false, "specials".equals(params.get("intent")));
                for (int i = 0; i < venues.length(); i++) {
                    items.put(new JSONObject().put("venue", venues.get(i)));
                }
                response.put("groups", new JSONArray().put(new JSONObject().put("name", "recommended").put("items", items)));
            } else if (path.startsWith("venues/") && venue(path.substring("venues/".length())) != null) {
                response.put("venue", venue(path.substring("venues/".length())));
            } else {
                reply(exchange, 401, new JSONObject().put("meta", new JSONObject().put("code", 401)
                        .put("errorType", "not_authorized").put("errorDetail", "No user is signed in.")));
                return;
            }
            reply(exchange, 200, new JSONObject().put("meta", new JSONObject().put("code", 200)).put("response", response));
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONArray venues() throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    private JSONObject venue(String id) throws IOException, JSONException {
        JSONArray venues = venues();
        for (int i = 0; i < venues.length(); i++) {
            if (venues.getJSONObject(i).getString("id").equals(id)) {
                return venues.getJSONObject(i);
            }
        }
        return null;
    }

    /** The venues near "ll" that match the request, nearest first, with their distance. */
    private JSONArray near(Map<String, String> params, boolean trending, boolean specials)
            throws IOException, JSONException {
        String[] ll = String.valueOf(params.get("ll")).split(",");
        double lat = Double.parseDouble(ll[0]);
        double lng = Double.parseDouble(ll[1]);
        int radius = params.containsKey("radius") ? Integer.parseInt(params.get("radius")) : DEFAULT_RADIUS;
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 30;
        String query = params.containsKey("query") ? params.get("query").toLowerCase(Locale.ROOT) : null;
        JSONArray venues = venues();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < venues.length(); i++) {
            JSONObject venue = venues.getJSONObject(i);
            JSONObject location = venue.getJSONObject("location");
            int distance = (int) Math.round(distance(lat, lng, location.getDouble("lat"), location.getDouble("lng")));
            String category = venue.getJSONArray("categories").getJSONObject(0).getString("name");
            if (distance <= radius
                    && (query == null || venue.getString("name").toLowerCase(Locale.ROOT).contains(query)
                            || category.toLowerCase(Locale.ROOT).contains(query))
                    && (!trending || venue.getJSONObject("hereNow").getInt("count") > 0)
                    && (!specials || venue.has("specials"))) {
                location.put("distance", distance);
                found.add(venue);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return a.optJSONObject("location").optInt("distance") - b.optJSONObject("location").optInt("distance");
            }
        });
        JSONArray result = new JSONArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            result.put(found.get(i));
        }
        return result;
    }

    /** Metres between two points on the sphere (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : String.valueOf(query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
