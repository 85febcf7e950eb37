// Stand-in for the weather web server: the forecast page /mweather15d/<id>.shtml and the city lists /data5/city*.xml.
package com.tallenix.android.hkserver.host.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small web server on the loopback address. It holds a few cities (id, name, province, today's
 * and tonight's temperature and sky) and builds each answer from them: the forecast page as the
 * HTML the app scrapes (a table of {@code <span>} fields starting at the {@link #TODAY} label),
 * the province list as {@code id|name,...} and each province's cities the same way. A city marked
 * "evening" has only tonight left, so its page carries the night fields alone.
 *
 * <p>{@link #start} picks a free port; {@link #baseUrl} is what the unit's configuration names.
 * {@link #lastCity} tells which forecast was asked last; {@link #stop} takes the server away.
 */
public final class WeatherServer {
    /** The label that opens today's block on the page. */
    public static final String TODAY = "今天";
    private static final List<String> SKIES = Arrays.asList("晴", "多云", "阴", "小雨", "阵雨");

    private static final class City {
        final String name;
        final String province;
        final int dayTemp;
        final int nightTemp;
        final String daySky;
        final String nightSky;
        final boolean evening;

        City(String name, String province, int dayTemp, int nightTemp, String daySky, String nightSky,
                boolean evening) {
            this.name = name;
            this.province = province;
            this.dayTemp = dayTemp;
            this.nightTemp = nightTemp;
            this.daySky = daySky;
            this.nightSky = nightSky;
            this.evening = evening;
        }
    }

    private final Map<String, String> provinces = new LinkedHashMap<>();
    private final Map<String, City> cities = new LinkedHashMap<>();
    private HttpServer server;
    private String lastCity;

    public WeatherServer() {
        provinces.put("01", "北京");
        provinces.put("02", "上海");
        provinces.put("28", "广东");
        provinces.put("23", "福建");
        cities.put("101010100", new City("北京", "01", 12, 1, "多云", "晴", false));
        cities.put("101020100", new City("上海", "02", 18, 11, "小雨", "阴", false));
        cities.put("101280101", new City("广州", "28", 27, 21, "阵雨", "多云", false));
        cities.put("101280601", new City("深圳", "28", 28, 22, "晴", "多云", false));
        cities.put("101230201", new City("厦门", "23", 24, 19, "晴", "晴", true));
    }

    public synchronized WeatherServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort();
    }

    public synchronized String lastCity() {
        return lastCity;
    }

    /**
     * What the page of this city says, in the order of the app's ids 1501..1507: day temperature,
     * night temperature, day sky, night sky, day label, night label, date.
     */
    public String[] forecast(String cityId) {
        City c = cities.get(cityId);
        return new String[] {c.dayTemp + "℃", c.nightTemp + "℃", c.daySky, c.nightSky, TODAY, "夜间", date()};
    }

    private static String date() {
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = null;
        if (path.startsWith("/mweather15d/") && path.endsWith(".shtml")) {
            String id = path.substring("/mweather15d/".length(), path.length() - ".shtml".length());
            synchronized (this) {
                lastCity = id;
            }
            City c = cities.get(id);
            if (c != null) {
                body = page(c);
            }
        } else if (path.equals("/data5/city.xml")) {
            body = list(provinces);
        } else if (path.startsWith("/data5/city") && path.endsWith(".xml")) {
            String parent = path.substring("/data5/city".length(), path.length() - ".xml".length());
            Map<String, String> children = new LinkedHashMap<>();
            for (Map.Entry<String, City> e : cities.entrySet()) {
                if (e.getValue().province.equals(parent)) {
                    children.put(e.getKey(), e.getValue().name);
                }
            }
            body = children.isEmpty() ? null : list(children);
        }
        byte[] bytes = (body == null ? "<html><body>404</body></html>" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String page(City c) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><meta charset=\"utf-8\"><title>").append(c.name).append("</title></head><body>\n");
        sb.append("<div><span>").append(c.name).append("</span></div>\n");
        sb.append("<table>\n<tr>\n");
        field(sb, TODAY);
        field(sb, date());
        field(sb, "夜间");
        if (!c.evening) {
            field(sb, c.dayTemp + "℃");
            field(sb, "<img src=\"" + icon("d", c.daySky) + "\">");
            field(sb, c.daySky);
        }
        field(sb, c.nightTemp + "℃");
        field(sb, "<img src=\"" + icon("n", c.nightSky) + "\">");
        field(sb, c.nightSky);
        sb.append("</tr>\n</table>\n</body></html>\n");
        return sb.toString();
    }

    private String icon(String half, String sky) {
        return baseUrl() + "/img/" + half + String.format("%02d", SKIES.indexOf(sky)) + ".png";
    }

    private static void field(StringBuilder sb, String text) {
        sb.append("<td><span>").append(text).append("</span></td>\n");
    }

    private static String list(Map<String, String> entries) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : entries.entrySet()) {
            sb.append(sb.length() == 0 ? "" : ",").append(e.getKey()).append('|').append(e.getValue());
        }
        return sb.toString();
    }
}
