/*
 * Stand-in for the cloud-files server's content side (test code, not the real server): reads the
 * flight files the app stores (IGC flights, XCSoar .tsk tasks, XCTrack .xctsk tasks, SeeYou .cup
 * points, .prf profiles, .xcp planes) to fill a file's "attributes", and writes XCSoar .tsk task
 * files from waypoints. Used by CloudFilesServer.
 */
package stubserver;

import com.google.gson.*;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

final class FileFormats {
    private FileFormats() {}

    /** File type (FileType wire name) by extension; null for an extension the server does not keep. */
    static String typeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "igc": return "igc";
            case "tsk": case "xctsk": return "task";
            case "cup": return "points";
            case "txt": case "air": case "sua": return "airspaces";
            case "prf": return "profile";
            case "xcp": return "plane";
            case "xcm": return "map";
            default: return null;
        }
    }

    static String contentTypeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".tsk") ? "application/xml" : n.endsWith(".xctsk") ? "application/json"
                : n.endsWith(".cup") ? "text/csv" : n.endsWith(".xcm") ? "application/zip" : "text/plain";
    }

    /** The attributes object for a file, or null where nothing can be read from its content. */
    static JsonObject attributes(String type, String name, byte[] data) {
        try {
            switch (type) {
                case "igc": return igc(data);
                case "points": {
                    int n = cupWaypoints(text(data)).size();
                    return n == 0 ? null : CloudFilesServer.json("waypoint_count", n);
                }
                case "profile": {
                    String pilot = keyValue(text(data), "PilotName");
                    return pilot == null ? null : CloudFilesServer.json("pilot_name", pilot);
                }
                case "plane": {
                    String t = keyValue(text(data), "Type"), c = keyValue(text(data), "CompetitionID");
                    return t == null && c == null ? null : CloudFilesServer.json("aircraft_type", t, "competition_id", c);
                }
                case "task": return task(name, text(data));
                default: return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String text(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        return s.startsWith("\ufeff") ? s.substring(1) : s;
    }

    // ---- IGC: takeoff and landing are the first and last fixes moving faster than 15 km/h ----

    private static JsonObject igc(byte[] data) {
        LocalDate date = null;
        List<double[]> fixes = new ArrayList<>(); // seconds since the date's midnight, lat, lon
        double dayOffset = 0, lastTime = -1;
        for (String line : text(data).split("\n")) {
            line = line.trim();
            if (date == null && line.startsWith("HFDTE")) {
                String d = line.substring(5).replaceAll("[^0-9,]", "");
                if (d.length() >= 6) {
                    date = LocalDate.of(2000 + Integer.parseInt(d.substring(4, 6)),
                            Integer.parseInt(d.substring(2, 4)), Integer.parseInt(d.substring(0, 2)));
                }
            } else if (line.startsWith("B") && line.length() >= 24) {
                double t = Integer.parseInt(line.substring(1, 3)) * 3600 + Integer.parseInt(line.substring(3, 5)) * 60
                        + Integer.parseInt(line.substring(5, 7));
                if (lastTime >= 0 && t + dayOffset < lastTime) dayOffset += 86400;
                lastTime = t + dayOffset;
                double lat = Integer.parseInt(line.substring(7, 9)) + Integer.parseInt(line.substring(9, 14)) / 60000.0;
                double lon = Integer.parseInt(line.substring(15, 18)) + Integer.parseInt(line.substring(18, 23)) / 60000.0;
                if (line.charAt(14) == 'S') lat = -lat;
                if (line.charAt(23) == 'W') lon = -lon;
                fixes.add(new double[] {lastTime, lat, lon});
            }
        }
        if (fixes.size() < 2) return null;
        int first = -1, last = -1;
        for (int i = 1; i < fixes.size(); i++) {
            double[] a = fixes.get(i - 1), b = fixes.get(i);
            double dt = b[0] - a[0];
            if (dt > 0 && distance(a[1], a[2], b[1], b[2]) / dt > 15 / 3.6) {
                if (first < 0) first = i - 1;
                last = i;
            }
        }
        boolean exact = first >= 0;
        double start = fixes.get(exact ? first : 0)[0], end = fixes.get(exact ? last : fixes.size() - 1)[0];
        return CloudFilesServer.json("takeoff_at", exact && date != null ? iso(date, start) : null,
                "landing_at", exact && date != null ? iso(date, end) : null, "duration_s", (long) (end - start), "duration_exact", exact);
    }

    private static String iso(LocalDate date, double seconds) {
        return Instant.ofEpochSecond(date.atStartOfDay(ZoneOffset.UTC).toEpochSecond() + (long) seconds).toString();
    }

    // ---- key=value files (.prf profiles, .xcp planes) ----

    static String keyValue(String text, String key) {
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                String v = line.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v.isEmpty() ? null : v;
            }
        }
        return null;
    }

    // ---- waypoints ----

    /** One task or file point: role is Start, Turn or Finish; zone Cylinder or Line. */
    static final class Point {
        String name, code, role, zone = "Cylinder";
        double lat, lon;
        Integer altitude;
        int radius;

        Point(String name, String code, double lat, double lon) {
            this.name = name;
            this.code = code;
            this.lat = lat;
            this.lon = lon;
        }
    }

    /** The waypoints of a SeeYou .cup file: rows whose lat and lon fields read as coordinates. */
    static List<Point> cupWaypoints(String text) {
        List<Point> out = new ArrayList<>();
        int nameCol = 0, codeCol = 1, latCol = 3, lonCol = 4, elevCol = 5;
        boolean firstRow = true;
        for (String raw : text.split("\n")) {
            String line = raw.replace("\r", "");
            if (line.trim().isEmpty()) continue;
            if (line.trim().startsWith("-----Related Tasks-----")) break;
            List<String> f = csv(line);
            if (firstRow && f.get(0).trim().equalsIgnoreCase("name")) {
                for (int i = 0; i < f.size(); i++) {
                    String h = f.get(i).trim().toLowerCase(Locale.ROOT);
                    if (h.equals("code")) codeCol = i;
                    if (h.equals("lat")) latCol = i;
                    if (h.equals("lon")) lonCol = i;
                    if (h.equals("elev")) elevCol = i;
                }
                firstRow = false;
                continue;
            }
            firstRow = false;
            if (f.size() <= Math.max(latCol, lonCol)) continue;
            Double lat = cupCoordinate(f.get(latCol).trim(), 2), lon = cupCoordinate(f.get(lonCol).trim(), 3);
            if (lat == null || lon == null) continue;
            Point p = new Point(f.get(nameCol).trim(), f.size() > codeCol ? f.get(codeCol).trim() : "", lat, lon);
            if (f.size() > elevCol) {
                String e = f.get(elevCol).trim().replaceAll("[^0-9.\\-]", "");
                if (!e.isEmpty()) p.altitude = (int) Math.round(Double.parseDouble(e));
            }
            out.add(p);
        }
        return out;
    }

    private static List<String> csv(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') { b.append('"'); i++; }
                else if (c == '"') quoted = false;
                else b.append(c);
            } else if (c == '"') quoted = true;
            else if (c == ',') { fields.add(b.toString()); b.setLength(0); }
            else b.append(c);
        }
        fields.add(b.toString());
        return fields;
    }

    /** DDMM.mmmN / DDDMM.mmmE as decimal degrees, or null. */
    private static Double cupCoordinate(String s, int degDigits) {
        if (!s.matches("\\d{" + (degDigits + 2) + "}\\.\\d+[NSEWnsew]")) return null;
        char h = Character.toUpperCase(s.charAt(s.length() - 1));
        if ((degDigits == 2) != (h == 'N' || h == 'S')) return null;
        double v = Integer.parseInt(s.substring(0, degDigits)) + Double.parseDouble(s.substring(degDigits, s.length() - 1)) / 60.0;
        return h == 'S' || h == 'W' ? -v : v;
    }

    // ---- tasks ----

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Legs between point centres, less the radius of a start or finish cylinder; null when not positive. */
    static Double taskDistance(List<Point> points) {
        double d = 0;
        for (int i = 1; i < points.size(); i++) {
            d += distance(points.get(i - 1).lat, points.get(i - 1).lon, points.get(i).lat, points.get(i).lon);
        }
        if (points.size() > 1) {
            for (Point p : new Point[] {points.get(0), points.get(points.size() - 1)}) {
                if (p.zone.equals("Cylinder")) d -= p.radius;
            }
        }
        return d > 0 ? Math.round(d * 10) / 10.0 : null;
    }

    private static JsonObject task(String name, String text) {
        if (name.toLowerCase(Locale.ROOT).endsWith(".xctsk")) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            List<Point> points = xctrackPoints(json, new ArrayList<>(), new ArrayList<>());
            return CloudFilesServer.json("type", json.has("taskType") ? json.get("taskType").getAsString() : "CLASSIC",
                    "distance_m", taskDistance(points));
        }
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
        Element task = doc.getDocumentElement();
        if (!task.getTagName().equals("Task")) return null;
        List<Point> points = new ArrayList<>();
        NodeList pts = task.getElementsByTagName("Point");
        for (int i = 0; i < pts.getLength(); i++) {
            Element pt = (Element) pts.item(i);
            NodeList loc = pt.getElementsByTagName("Location");
            if (loc.getLength() == 0) continue;
            Element l = (Element) loc.item(0);
            Point p = new Point("", "", Double.parseDouble(l.getAttribute("latitude")), Double.parseDouble(l.getAttribute("longitude")));
            NodeList oz = pt.getElementsByTagName("ObservationZone");
            if (oz.getLength() > 0) {
                Element z = (Element) oz.item(0);
                p.zone = z.getAttribute("type");
                p.radius = z.getAttribute("radius").isEmpty() ? 0 : (int) Double.parseDouble(z.getAttribute("radius"));
            }
            points.add(p);
        }
        String type = task.getAttribute("type"), aat = task.getAttribute("aat_min_time");
        return CloudFilesServer.json("type", type.isEmpty() ? "RT" : type,
                "duration_s", type.equals("AAT") && !aat.isEmpty() ? (long) Double.parseDouble(aat) : null, "distance_m", taskDistance(points));
    }

    /** XCSoar .tsk XML for the points (roles already set). startOpen may be null. */
    static String tskXml(List<Point> points, String startOpen) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Task type=\"RT\"");
        if (startOpen != null) b.append(" start_open_time=\"").append(esc(startOpen)).append('"');
        b.append(">\n");
        int id = 1;
        for (Point p : points) {
            b.append("  <Point type=\"").append(p.role).append("\">\n");
            b.append("    <Waypoint name=\"").append(esc(p.name)).append("\" id=\"").append(id++).append('"');
            if (p.code != null && !p.code.isEmpty()) b.append(" code=\"").append(esc(p.code)).append('"');
            if (p.altitude != null) b.append(" altitude=\"").append(p.altitude).append('"');
            b.append(">\n      <Location latitude=\"").append(String.format(Locale.US, "%.6f", p.lat))
                    .append("\" longitude=\"").append(String.format(Locale.US, "%.6f", p.lon)).append("\"/>\n    </Waypoint>\n");
            b.append("    <ObservationZone type=\"").append(p.zone).append('"')
                    .append(p.zone.equals("Line") ? " length=\"" + 2 * p.radius : " radius=\"" + p.radius).append("\"/>\n");
            b.append("  </Point>\n");
        }
        return b.append("</Task>\n").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Start for the first point, Finish for the last, Turn between; radii by role unless given. */
    static void assignRoles(List<Point> points) {
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            p.role = i == 0 ? "Start" : i == points.size() - 1 ? "Finish" : "Turn";
            if (p.radius == 0) p.radius = p.role.equals("Turn") ? 500 : 1000;
        }
    }

    /**
     * Points of an XCTrack task, version 1 ("turnpoints") or the QR form version 2 ("t" with
     * polyline-coded "z"). Points before the start of speed section are left out, with a warning.
     * warnings and pointWarnings (JsonObject point_index/point_name/message) are filled.
     */
    static List<Point> xctrackPoints(JsonObject json, List<String> warnings, List<JsonObject> pointWarnings) {
        List<Point> points = new ArrayList<>();
        int sss = -1;
        if (json.has("turnpoints")) {
            JsonArray tps = json.getAsJsonArray("turnpoints");
            for (int i = 0; i < tps.size(); i++) {
                JsonObject tp = tps.get(i).getAsJsonObject();
                JsonObject wp = tp.getAsJsonObject("waypoint");
                String name = wp != null && wp.has("name") ? wp.get("name").getAsString() : "TP" + (i + 1);
                if (wp == null || !wp.has("lat") || !wp.has("lon")) {
                    pointWarnings.add(warning(i, name, "no coordinates: point left out"));
                    continue;
                }
                Point p = new Point(name, "", wp.get("lat").getAsDouble(), wp.get("lon").getAsDouble());
                if (wp.has("altSmoothed")) p.altitude = wp.get("altSmoothed").getAsInt();
                p.radius = tp.has("radius") ? tp.get("radius").getAsInt() : 0;
                if ("SSS".equals(str(tp, "type"))) sss = points.size();
                points.add(p);
            }
        } else if (json.has("t")) {
            JsonArray tps = json.getAsJsonArray("t");
            for (int i = 0; i < tps.size(); i++) {
                JsonObject tp = tps.get(i).getAsJsonObject();
                String name = tp.has("n") ? tp.get("n").getAsString() : "TP" + (i + 1);
                long[] z = tp.has("z") ? polyline(tp.get("z").getAsString()) : new long[0];
                if (z.length < 2) {
                    pointWarnings.add(warning(i, name, "no coordinates: point left out"));
                    continue;
                }
                Point p = new Point(name, "", z[1] / 1e5, z[0] / 1e5);
                if (z.length > 2) p.altitude = (int) z[2];
                if (z.length > 3) p.radius = (int) z[3];
                if (tp.has("t") && tp.get("t").getAsInt() == 2) sss = points.size();
                points.add(p);
            }
        }
        if (sss > 0) {
            warnings.add(sss + " point(s) before the start left out");
            points = new ArrayList<>(points.subList(sss, points.size()));
        }
        JsonElement goal = json.has("goal") ? json.get("goal") : json.get("g");
        boolean goalLine = goal != null && goal.isJsonObject()
                && ("LINE".equals(str(goal.getAsJsonObject(), "type")) || "1".equals(str(goal.getAsJsonObject(), "t")));
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).radius == 0) pointWarnings.add(warning(i, points.get(i).name, "no radius given: default used"));
        }
        assignRoles(points);
        if (goalLine && !points.isEmpty()) points.get(points.size() - 1).zone = "Line";
        return points;
    }

    /** The first start gate of an XCTrack task as HH:MM (UTC), or null. */
    static String xctrackStartOpen(JsonObject json) {
        JsonElement s = json.has("sss") ? json.get("sss") : json.get("s");
        if (s == null || !s.isJsonObject()) return null;
        JsonElement gates = s.getAsJsonObject().has("timeGates") ? s.getAsJsonObject().get("timeGates") : s.getAsJsonObject().get("g");
        if (gates == null || !gates.isJsonArray() || gates.getAsJsonArray().size() == 0) return null;
        String gate = gates.getAsJsonArray().get(0).getAsString();
        return gate.matches("\\d\\d:\\d\\d.*") ? gate.substring(0, 5) : gate;
    }

    static JsonObject warning(int index, String name, String message) {
        return CloudFilesServer.json("point_index", index, "point_name", name, "message", message);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    /** Google polyline decoding of one point's values (lon and lat times 1e5, altitude, radius). */
    private static long[] polyline(String s) {
        List<Long> values = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            long result = 0;
            int shift = 0, b;
            do {
                b = s.charAt(i++) - 63;
                result |= (long) (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && i < s.length());
            values.add((result & 1) != 0 ? ~(result >> 1) : result >> 1);
        }
        long[] out = new long[values.size()];
        for (int k = 0; k < out.length; k++) out[k] = values.get(k);
        return out;
    }
}
