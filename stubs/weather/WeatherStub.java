/*
 * Stand-in for the weather web service the app calls (the 2.5 API's /data/2.5/weather and
 * /data/2.5/forecast), which can't be reached here. It serves 127.0.0.1 only. Each answer is worked
 * out from the request: the place nearest to lat/lon in stubs/places.csv, its readings converted to
 * the asked units, times taken from the clock (the forecast in 3-hour steps), and sunrise and
 * sunset computed for the coordinates and date. Run alone: java stubs/weather/WeatherStub.java [port]
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherStub {

    private final HttpServer server;
    private final Path places;

    public WeatherStub(int port, Path places) throws IOException {
        this.places = places;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/", this::handle);
        server.start();
    }

    /** The address the app's setting takes, e.g. http://127.0.0.1:41234 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            // Any value of the key is accepted here; the real service answers 401 for a key it
            // does not know.
            if (!query.containsKey("APPID") && !query.containsKey("appid")) {
                status = 401;
                body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
            } else if (!query.containsKey("lat") || !query.containsKey("lon")) {
                status = 400;
                body = "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}";
            } else {
                double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
                String[] place = nearest(lat, lon);
                // Parameters such as lang and cnt are ignored here, while the real service
                // translates descriptions by lang and shortens the forecast list to cnt entries.
                String units = query.getOrDefault("units", "standard");
                long now = System.currentTimeMillis() / 1000;
                if (path.endsWith("/weather")) {
                    body = current(place, units, now);
                } else if (path.endsWith("/forecast")) {
                    body = forecast(place, units, now);
                } else {
                    status = 404;
                    body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
                }
            }
        } catch (NumberFormatException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The row of places.csv closest to the point, by great-circle distance. */
    private String[] nearest(double lat, double lon) throws IOException {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        List<String> lines = Files.readAllLines(places, StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] row = line.split(",");
            double pLat = Math.toRadians(Double.parseDouble(row[1])), pLon = Math.toRadians(Double.parseDouble(row[2]));
            double d = Math.acos(Math.min(1, Math.sin(Math.toRadians(lat)) * Math.sin(pLat)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(pLat) * Math.cos(Math.toRadians(lon) - pLon)));
            if (d < bestDistance) {
                bestDistance = d;
                best = row;
            }
        }
        return best;
    }

    private String current(String[] p, String units, long now) {
        long[] sun = sunriseSunset(Double.parseDouble(p[1]), Double.parseDouble(p[2]), now);
        double temp = Double.parseDouble(p[4]), range = Double.parseDouble(p[5]);
        return String.format(Locale.US, "{\"coord\":{\"lat\":%s,\"lon\":%s},\"weather\":[%s],\"main\":%s,"
                        + "\"visibility\":%s,\"wind\":{\"speed\":%s,\"deg\":%s},\"clouds\":{\"all\":%s},\"dt\":%d,"
                        + "\"sys\":{\"sunrise\":%d,\"sunset\":%d},\"timezone\":%s,\"name\":\"%s\",\"cod\":200}",
                p[1], p[2], weather(p, now, sun), main(temp, temp - range / 2, temp + range / 2, p, units),
                p[9], speed(Double.parseDouble(p[10]), units), p[11], p[8], now, sun[0], sun[1], p[3], p[0]);
    }

    private String forecast(String[] p, String units, long now) {
        double temp = Double.parseDouble(p[4]), range = Double.parseDouble(p[5]);
        long offset = Long.parseLong(p[3]);
        StringBuilder list = new StringBuilder();
        long first = (now / 10800 + 1) * 10800;
        for (int i = 0; i < 40; i++) {
            long dt = first + i * 10800L;
            long[] sun = sunriseSunset(Double.parseDouble(p[1]), Double.parseDouble(p[2]), dt);
            // A day's swing around the reading: coldest near 04:00 local time, warmest near 16:00.
            double hour = ((dt + offset) % 86400) / 3600.0;
            double t = temp + range / 2 * Math.sin((hour - 10) / 24 * 2 * Math.PI);
            double wind = Double.parseDouble(p[10]) * (1 + 0.2 * Math.sin(i));
            // Forecast entries here carry no dt_txt, visibility, pop or sys fields, which the real
            // service's forecast entries include.
            list.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"dt\":%d,\"main\":%s,\"weather\":[%s],\"clouds\":{\"all\":%s},\"wind\":{\"speed\":%s,\"deg\":%s}}",
                    dt, main(t, t - 1, t + 1, p, units), weather(p, dt, sun), p[8], speed(wind, units), p[11]));
        }
        long[] sun = sunriseSunset(Double.parseDouble(p[1]), Double.parseDouble(p[2]), now);
        return String.format(Locale.US, "{\"cod\":\"200\",\"cnt\":40,\"list\":[%s],\"city\":{\"name\":\"%s\","
                        + "\"coord\":{\"lat\":%s,\"lon\":%s},\"timezone\":%s,\"sunrise\":%d,\"sunset\":%d}}",
                list, p[0], p[1], p[2], p[3], sun[0], sun[1]);
    }

    private static String main(double temp, double min, double max, String[] p, String units) {
        return String.format(Locale.US, "{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"pressure\":%s,\"humidity\":%s}",
                temperature(temp, units), temperature(min, units), temperature(max, units), p[7], p[6]);
    }

    /** The weather entry; the icon ends in d between sunrise and sunset, else in n. */
    private static String weather(String[] p, long time, long[] sun) {
        String dayOrNight = time >= sun[0] && time < sun[1] ? "d" : "n";
        return String.format("{\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s%s\"}", p[12], p[12], p[13], dayOrNight);
    }

    static double temperature(double celsius, String units) {
        switch (units) {
            case "metric":
                return celsius;
            case "imperial":
                return celsius * 9 / 5 + 32;
            default:
                return celsius + 273.15;
        }
    }

    static String speed(double metresPerSecond, String units) {
        double value = units.equals("imperial") ? metresPerSecond * 2.236936 : metresPerSecond;
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Sunrise and sunset (epoch seconds) of the UTC day holding the given time, from the solar
     * declination and the equation of time. In polar night both fall at solar noon; in polar day
     * they are 24 hours apart.
     */
    static long[] sunriseSunset(double lat, double lon, long time) {
        long dayStart = time - Math.floorMod(time, 86400);
        int dayOfYear = LocalDate.ofEpochDay(dayStart / 86400).getDayOfYear();
        double g = 2 * Math.PI / 365 * (dayOfYear - 1);
        double declination = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double noonMinutes = 720 - 4 * lon - equationOfTime;
        double phi = Math.toRadians(lat);
        double cosH = (Math.cos(Math.toRadians(90.833)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        double halfDayMinutes = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) * 4;
        return new long[]{dayStart + Math.round((noonMinutes - halfDayMinutes) * 60),
                dayStart + Math.round((noonMinutes + halfDayMinutes) * 60)};
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        WeatherStub stub = new WeatherStub(port, Paths.get("stubs/places.csv"));
        System.out.println("Weather stand-in at " + stub.address());
    }
}
