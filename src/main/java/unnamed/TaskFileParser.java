/*
 * Parses task file text into a ParsedTask in one pull-parser pass. The Task start tag creates the
 * task. Point, Waypoint, Location and ObservationZone start tags fill per-point variables, and
 * each Point end tag turns them into a TaskPointData added to the points list given to the task.
 * Numeric attributes go through number: integer truncates the value, and limit drops values that
 * are not above 0.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reading of task files for the task preview.
 */
public final class TaskFileParser {

    private TaskFileParser() {
    }

    /**
     * Reads a task file in the XML task format: a Task element with the task's type and conditions
     * as attributes, and one Point element per task point, in order, each with its Waypoint (name,
     * code, and a Location with latitude and longitude) and its ObservationZone. A zone is
     * normalised as GeneralUtils does for every zone. Text that is not such a file throws.
     */
    public static ParsedTask parseTask(String text) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        // Stays null until the Task tag is seen; any other start tag before it throws, so Task
        // must be the first element.
        ParsedTask task = null;
        ArrayList<TaskPointData> points = new ArrayList<>();
        String role = null;
        String code = null;
        String name = null;
        String latitude = null;
        String longitude = null;
        ObservationShape zone = null;
        int event = parser.getEventType();
        // Malformed XML makes next throw XmlPullParserException, which reaches the caller like the
        // format errors below.
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Tag names are compared case-sensitively, so a root named task is rejected.
                if (task == null && !tag.equals("Task")) {
                    throw new XmlPullParserException("not a task file: " + tag);
                }
                switch (tag) {
                    case "Task":
                        // The start and finish limits count only when above 0, as 0 stands for
                        // no limit in this format.
                        task = new ParsedTask(parser.getAttributeValue(null, "type"),
                                integer(parser, "aat_min_time"),
                                limit(parser, "start_max_speed"),
                                limit(parser, "start_max_height"),
                                parser.getAttributeValue(null, "start_max_height_ref"),
                                parser.getAttributeValue(null, "start_open_time"),
                                parser.getAttributeValue(null, "start_close_time"),
                                limit(parser, "finish_min_height"),
                                parser.getAttributeValue(null, "finish_min_height_ref"),
                                limit(parser, "pev_start_wait_time"),
                                limit(parser, "pev_start_window"),
                                points);
                        break;
                    case "Point":
                        role = parser.getAttributeValue(null, "type");
                        // Every Point start clears the previous point's values, so a Point missing
                        // its Waypoint, Location or zone gets nulls rather than the last point's
                        // values.
                        code = null;
                        name = null;
                        latitude = null;
                        longitude = null;
                        zone = null;
                        break;
                    case "Waypoint":
                        name = parser.getAttributeValue(null, "name");
                        code = parser.getAttributeValue(null, "code");
                        break;
                    case "Location":
                        latitude = parser.getAttributeValue(null, "latitude");
                        longitude = parser.getAttributeValue(null, "longitude");
                        break;
                    case "ObservationZone":
                        zone = GeneralUtils.normalizeZone(new ObservationShape(parser.getAttributeValue(null, "type"),
                                integer(parser, "radius"), integer(parser, "length"), integer(parser, "inner_radius"),
                                integer(parser, "angle"), integer(parser, "start_radial"), integer(parser, "end_radial")));
                        break;
                    default:
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("Point")) {
                // A point is added only at its end tag, with the zone's r1 passed alongside the
                // zone, or null for both when no zone was read.
                points.add(new TaskPointData(role, code, name, latitude, longitude, zone != null ? zone.r1 : null, zone));
            }
            event = parser.next();
        }
        // Reached only when the text had no start tag at all, since any other tag without a Task
        // already threw.
        if (task == null) {
            throw new XmlPullParserException("not a task file");
        }
        return task;
    }

    /** A whole number attribute (written with or without decimals), null when absent or not a number. */
    private static Integer integer(XmlPullParser parser, String attribute) {
        Double value = number(parser, attribute);
        // intValue truncates toward zero: 1500.7 becomes 1500 and -2.5 becomes -2.
        return value != null ? Integer.valueOf(value.intValue()) : null;
    }

    private static Double limit(XmlPullParser parser, String attribute) {
        Double value = number(parser, attribute);
        // Zero, negative and NaN values give null: 0 and -5 become null, while 120.5 stays 120.5.
        return value != null && value > 0.0 ? value : null;
    }

    private static Double number(XmlPullParser parser, String attribute) {
        // Attributes are read without a namespace.
        String value = parser.getAttributeValue(null, attribute);
        if (value == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed first, so " 12 " reads as 12.0; text that is not a
            // number gives null instead of an error.
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
