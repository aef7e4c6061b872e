/*
 * Collects static helpers for several parts of an Android app, plus a small abstract font-loading
 * base that subclasses complete with createFromFamilyEntry and createFromFontInfo. The main data
 * path is task geometry. parseCoordinate turns latitude and longitude strings into signed degrees,
 * and taskDistance pairs consecutive waypoints, measures each leg in metres and subtracts start
 * and finish cylinder radii. zoneTypeLabel maps free-form zone type strings to canonical names
 * that normalizeZone relies on. Other groups convert collections to arrays, validate arguments,
 * find an activity's parent from the manifest, adjust colors and theme values, choose fonts, and
 * format durations, heights and distances as text; static fields are all final and no method
 * assigns to them.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.lifecycle.ViewModel;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.google.android.material.resources.MaterialAttributes;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.Response;

/**
 * Abstract only because of the two font factory methods at the end; every static helper works
 * without an instance, and the instance methods createFromFontInfoWithFallback and
 * createFromResourceFile can be overridden by subclasses.
 */
public abstract class GeneralUtils {

    /**
     * Shared zero-length result that toObjectArray returns for an empty collection, so callers get
     * the same instance each time instead of a new array.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final byte[] ASCII_015 = new byte[]{(byte) 48, (byte) 49, (byte) 53, (byte) 0};
    public static final byte[] ASCII_010 = new byte[]{(byte) 48, (byte) 49, (byte) 48, (byte) 0};
    public static final byte[] ASCII_009 = new byte[]{(byte) 48, (byte) 48, (byte) 57, (byte) 0};
    public static final byte[] ASCII_005 = new byte[]{(byte) 48, (byte) 48, (byte) 53, (byte) 0};
    public static final byte[] ASCII_001 = new byte[]{(byte) 48, (byte) 48, (byte) 49, (byte) 0};
    public static final byte[] ASCII_001_ALT = new byte[]{(byte) 48, (byte) 48, (byte) 49, (byte) 0};
    public static final byte[] ASCII_002 = new byte[]{(byte) 48, (byte) 48, (byte) 50, (byte) 0};

    public GeneralUtils() {
        new ConcurrentHashMap();
    }

    /**
     * Attaches exception to throwable as a suppressed exception, doing nothing when both are the
     * same object, since a throwable cannot suppress itself. Below SDK 19 the method is looked up
     * by reflection, and any reflection failure is rethrown unchanged through sneakyThrow rather
     * than wrapped.
     */
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        try {
            if (throwable != exception) {
                Integer version = Build.VERSION.SDK_INT;
                if (version != null && version.intValue() < 19) {
                    // Older runtimes: call Throwable.addSuppressed reflectively
                    Method method = Throwable.class.getMethod("addSuppressed", Throwable.class);
                    if (method != null) {
                        method.invoke(throwable, exception);
                    }
                } else {
                    throwable.addSuppressed(exception);
                }
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Copies a collection into a new Object[] sized from size() but filled from the iterator, so a
     * collection whose size changes during iteration still yields exactly the elements iterated. A
     * zero size returns EMPTY_ARRAY without iterating.
     */
    public static final Object[] toObjectArray(Collection collection) {
        int size = collection.size();
        if (size != 0) {
            Iterator it = collection.iterator();
            if (it.hasNext()) {
                Object[] result = new Object[size];
                int i = 0;
                while (true) {
                    int next = i + 1;
                    result[i] = it.next();
                    if (next >= result.length) {
                        if (!it.hasNext()) {
                            return result;
                        }
                        // The collection grew while iterating: enlarge by half
                        int newSize = (next * 3 + 1) >>> 1;
                        // When growth cannot exceed the current length, the size is pinned just
                        // under Integer.MAX_VALUE, and a full array already at that cap ends with
                        // OutOfMemoryError.
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        result = Arrays.copyOf(result, newSize);
                    } else if (!it.hasNext()) {
                        // Fewer elements than size() reported: the array is trimmed to the count
                        // actually read, so size 5 with 3 elements gives a 3-slot array.
                        return Arrays.copyOf(result, next);
                    }
                    i = next;
                }
            }
        }
        return EMPTY_ARRAY;
    }

    /**
     * Follows the Collection.toArray(T[]) convention: elements go into the caller's array when it
     * is large enough, otherwise into a new array of the same component type, and the returned
     * array is the one to use.
     */
    public static final Object[] toTypedArray(Collection collection, Object[] array) {
        int size = collection.size();
        int i = 0;
        // Empty collection: the caller's array is returned, with its first slot nulled when it has
        // one so the caller can see where the elements end.
        if (size == 0) {
            if (array.length > 0) {
                array[0] = null;
                return array;
            }
        } else {
            Iterator it = collection.iterator();
            if (it.hasNext()) {
                Object[] arr;
                if (size <= array.length) {
                    arr = array;
                } else {
                    // Reflection keeps the runtime component type, so passing a String[] of length
                    // 0 yields a String[] rather than an Object[].
                    arr = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
                }
                while (true) {
                    int next = i + 1;
                    arr[i] = it.next();
                    if (next >= arr.length) {
                        if (!it.hasNext()) {
                            return arr;
                        }
                        int newSize = ((next * 3) + 1) >>> 1;
                        if (newSize <= next) {
                            newSize = 2147483645;
                            if (next >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                        }
                        arr = Arrays.copyOf(arr, newSize);
                    } else if (!it.hasNext()) {
                        if (arr == array) {
                            // Mark the end of the elements in the caller's array
                            array[next] = null;
                            return array;
                        }
                        // This array was allocated here, so it is trimmed to the count read
                        // instead of getting a trailing null.
                        return Arrays.copyOf(arr, next);
                    }
                    i = next;
                }
            }
            // size() was nonzero but the iterator had nothing, which is treated like an empty
            // collection.
            if (array.length > 0) {
                array[0] = null;
            }
        }
        return array;
    }

    /**
     * Returns false for the connection-scoped header names listed, compared ignoring case, and
     * true for any other name, including null, since equalsIgnoreCase returns false for a null
     * argument.
     */
    public static boolean isEndToEndHeader(String name) {
        return !"Connection".equalsIgnoreCase(name) && !"Keep-Alive".equalsIgnoreCase(name)
                && !"Proxy-Authenticate".equalsIgnoreCase(name) && !"Proxy-Authorization".equalsIgnoreCase(name)
                && !"TE".equalsIgnoreCase(name) && !"Trailers".equalsIgnoreCase(name)
                && !"Transfer-Encoding".equalsIgnoreCase(name) && !"Upgrade".equalsIgnoreCase(name);
    }

    /**
     * Scales the existing alpha rather than replacing it, with integer division truncating: alpha
     * 200 with alphaMod 128 gives 200*128/255 = 100. An alphaMod of 255 keeps the alpha and 0
     * makes the color fully transparent.
     */
    public static int applyAlpha(int color, int alphaMod) {
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alphaMod) / 255);
    }

    /**
     * Lays blendWith, with its alpha scaled by ratio and rounded, over color: an opaque blendWith
     * with ratio 0.5 gets alpha round(127.5) = 128 before compositing, and ratio 0 leaves color
     * unchanged.
     */
    public static int blendColor(int color, int blendWith, float ratio) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(blendWith, Math.round(((float) Color.alpha(blendWith)) * ratio)), color);
    }

    /**
     * Truncates toward zero instead of rounding: 3 dp at density 2.625 gives 7.875 and returns 7.
     */
    public static final int dpToPx(Context context, int dp) {
        return (int) (((float) dp) * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Builds a ViewModel through its declared no-argument constructor, which must be public; a
     * missing, non-public or abstract constructor becomes a RuntimeException naming the class.
     */
    public static ViewModel newInstanceOf(Class modelClass) {
        try {
            Constructor ctor = modelClass.getDeclaredConstructor(new Class[0]);
            if (Modifier.isPublic(ctor.getModifiers())) {
                return (ViewModel) ctor.newInstance(new Object[0]);
            }
            throw new RuntimeException("Cannot create an instance of " + modelClass);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (IllegalAccessException e2) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e2);
        } catch (InstantiationException e3) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e3);
        } catch (InvocationTargetException e4) {
            // An exception thrown inside the constructor escapes as the InvocationTargetException
            // itself, not its cause, and without being declared.
            throw sneakyThrow(e4);
        }
    }

    public static void requireTrue(boolean value) {
        if (!value) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both bounds are inclusive; checkRange(300, 0, 255, "alpha") throws with "alpha is out of
     * range of [0, 255] (too high)".
     */
    public static void checkRange(int value, int start, int end, String paramName) {
        if (value < start) {
            throw new IllegalArgumentException(new StringBuilder(paramName).append(" is out of range of [").append(start)
                    .append(", ").append(end).append("] (too low)").toString());
        }
        if (value > end) {
            throw new IllegalArgumentException(new StringBuilder(paramName).append(" is out of range of [").append(start)
                    .append(", ").append(end).append("] (too high)").toString());
        }
    }

    /**
     * Behaves exactly like requireArgument, taking the message first and the condition second.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void requireArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Appends one element: transform, when given, decides the text; otherwise CharSequences go in
     * unchanged, a Character as a single char, and anything else through toString.
     */
    public static void appendElement(StringBuilder builder, Object element, Function1 transform) throws IOException {
        if (transform != null) {
            ((Appendable) builder).append((CharSequence) transform.invoke(element));
            return;
        }
        // A null element reaches StringBuilder.append(CharSequence), which appends the four
        // characters "null".
        if (element == null || element instanceof CharSequence) {
            ((Appendable) builder).append((CharSequence) element);
            return;
        }
        if (element instanceof Character) {
            ((Appendable) builder).append(((Character) element).charValue());
            return;
        }
        ((Appendable) builder).append((CharSequence) element.toString());
    }

    /**
     * Throws arg unchanged; the unchecked cast to T is erased at runtime, so checked exceptions
     * pass without a throws clause. It never returns, and callers write throw sneakyThrow(e) only
     * so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable arg) throws T {
        throw (T) arg;
    }

    /**
     * Resolves the Up target in three steps: the activity's own getParentActivityIntent, then the
     * manifest's parent declaration for this activity, then a check of whether that parent
     * declares its own parent. Returns null when no parent is declared or the declared parent
     * cannot be found.
     */
    public static Intent getParentActivityIntent(AppCompatActivity activity) {
        String parentName;
        Intent intent = activity.getParentActivityIntent();
        if (intent != null) {
            return intent;
        }
        try {
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to look up the activity's own manifest entry is an argument error, unlike a
            // bad parent name below, which is only logged.
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        ComponentName componentName = new ComponentName(activity, parentName);
        try {
            // A parent with no parent of its own is treated as the top of the hierarchy and gets a
            // main launcher intent; otherwise a plain intent targeting its component.
            if (getParentActivityName(activity, componentName) == null) {
                return Intent.makeMainActivity(componentName);
            }
            return new Intent().setComponent(componentName);
        } catch (PackageManager.NameNotFoundException e2) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
            return null;
        }
    }

    /**
     * Same lookup as the second half of getParentActivityIntent but for any component, placing the
     * parent in componentName's package and letting NameNotFoundException reach the caller instead
     * of logging it.
     */
    public static Intent parentIntentFor(AppCompatActivity sourceActivity, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(sourceActivity, componentName);
        if (parentName == null) {
            return null;
        }
        ComponentName parentComponent = new ComponentName(componentName.getPackageName(), parentName);
        if (getParentActivityName(sourceActivity, parentComponent) == null) {
            return Intent.makeMainActivity(parentComponent);
        }
        return new Intent().setComponent(parentComponent);
    }

    /**
     * Prefers the parentActivityName manifest attribute and falls back to the
     * android.support.PARENT_ACTIVITY meta-data entry; returns null when neither is present.
     */
    public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, Build.VERSION.SDK_INT >= 29 ? 269222528 : 787072);
        String declaredName = activityInfo.parentActivityName;
        if (declaredName != null) {
            return declaredName;
        }
        BaseBundle bundle = activityInfo.metaData;
        if (bundle == null) {
            return null;
        }
        String parentName = bundle.getString("android.support.PARENT_ACTIVITY");
        if (parentName == null) {
            return null;
        }
        // A leading dot means the name is relative to the app's package
        if (parentName.charAt(0) == '.') {
            // With package a.b and meta-data value ".Main" the result is "a.b.Main".
            return context.getPackageName() + parentName;
        }
        return parentName;
    }

    /**
     * Canonicalizes a zone type by trimming and lowercasing with Locale.ROOT, then matching exact
     * spellings, so inner spacing must match: "FAI Sector" and "faisector" both give "FAISector",
     * but "FAI  Sector" with two spaces gives "Unknown". Null, empty and blank input all give
     * "Cylinder".
     */
    public static String zoneTypeLabel(String type) {
        String lowerCase = null;
        if (type != null) {
            String trimmed = StringsKt.trim((CharSequence) type).toString();
            if (trimmed != null) {
                lowerCase = trimmed.toLowerCase(Locale.ROOT);
            }
        }
        if (lowerCase == null) {
            return "Cylinder";
        }
        switch (lowerCase) {
            case "":
            case "cylinder":
            case "mat cylinder":
            case "matcylinder":
            case "circle area":
            case "circlearea":
                return "Cylinder";
            case "line":
                return "Line";
            case "sector":
            case "symmetric quadrant":
            case "symmetricquadrant":
                return "Sector";
            case "fai sector":
            case "faisector":
                return "FAISector";
            case "keyhole":
            case "customkeyhole":
                return "Keyhole";
            case "bga start sector":
            case "bgastartsector":
                return "BGAStartSector";
            case "bga fixed course":
            case "bgafixedcourse":
                return "BGAFixedCourse";
            case "bga enhanced option":
            case "bgaenhancedoption":
                return "BGAEnhancedOption";
            case "assigned area":
            case "assignedarea":
                return "AssignedArea";
            // Any unrecognized spelling yields "Unknown" rather than failing, and normalizeZone
            // keeps it as the shape type.
            default:
                return "Unknown";
        }
    }

    /**
     * Returns a new shape and leaves the input untouched. A cylinder keeps only r1 and width,
     * dropping r2, angle and the radial fields; any other type keeps every field under its
     * canonical name.
     */
    public static ObservationShape normalizeZone(ObservationShape shape) {
        String shapeType = zoneTypeLabel(shape.type);
        Integer radius = shape.r1;
        // Intrinsics.areEqual compares the boxed radii with equals, so two separately boxed 500s
        // match; a null r2 never turns a shape into a cylinder.
        Integer secondRadius = shape.r2;
        // Equal radii make the shape a plain cylinder
        if (shapeType.equals("Cylinder") || (secondRadius != null && Intrinsics.areEqual(radius, secondRadius))) {
            return new ObservationShape("Cylinder", shape.r1, shape.width, null, null, null, null);
        }
        return new ObservationShape(shapeType, shape.r1, shape.width, shape.r2, shape.angle, shape.radialStart, shape.radialEnd);
    }

    /**
     * Parses decimal degrees such as "-48.2" or "12.5S", or degrees with decimal minutes such as
     * "4807.038N", returning null for null, blank, non-numeric, NaN or infinite input. A trailing
     * N, S, E or W in either case is the hemisphere.
     */
    public static Double parseCoordinate(String text) {
        if (text == null) {
            return null;
        }
        String input = StringsKt.trim((CharSequence) text).toString();
        if (input == null) {
            return null;
        }
        String value = input.length() > 0 ? input : null;
        if (value == null) {
            return null;
        }
        Character lastChar = value.length() == 0 ? null : Character.valueOf(value.charAt(value.length() - 1));
        Character upper = lastChar != null ? Character.valueOf(Character.toUpperCase(lastChar.charValue())) : null;
        // Only the last character is inspected, so a leading letter as in "N48.2" leaves the text
        // unparseable and the result null.
        Character hemisphere = Arrays.asList(new Character[]{'N', 'S', 'E', 'W'}).contains(upper) ? upper : null;
        if (hemisphere != null) {
            value = StringsKt.dropLast(value, 1);
        }
        Double parsed = StringsKt.toDoubleOrNull(value);
        if (parsed == null) {
            return null;
        }
        double doubleValue = parsed.doubleValue();
        // Rejects NaN and infinities
        Double finite = Math.abs(doubleValue) <= Double.MAX_VALUE ? parsed : null;
        if (finite == null) {
            return null;
        }
        double abs = Math.abs(finite.doubleValue());
        if (hemisphere != null) {
            // Degrees and decimal minutes, e.g. 4807.038N or 01131.000E
            String before = StringsKt.substringBefore(value, '.', value);
            char hemisphereChar = hemisphere.charValue();
            // The integer part must be long enough to hold degrees plus two minute digits: four
            // characters for N/S, five for E/W. Shorter values such as "12.5S" are taken as plain
            // decimal degrees.
            int expectedDeg = (hemisphereChar == 'N' || hemisphereChar == 'S') ? 4 : 5;
            if (StringsKt.trimStart(before, '-', '+').length() >= expectedDeg) {
                // The sign is already in doubleValue; degrees and minutes are split without it.
                value = StringsKt.trimStart(value, '-', '+');
                // Trace for "01131.000E": the integer part "01131" has five digits, so degrees are
                // "011" = 11 and minutes "31.000", giving 11 + 31/60 ≈ 11.5167.
                int degreesDigits = (hemisphere.charValue() == 'N' || hemisphere.charValue() == 'S') ? 2 : 3;
                Double degrees = StringsKt.toDoubleOrNull(StringsKt.take(value, degreesDigits));
                if (degrees == null) {
                    return null;
                }
                double degreesValue = degrees.doubleValue();
                // For "4807.038N" the minutes are "07.038", so the result is 48 + 7.038/60 ≈
                // 48.1173.
                Double minutes = StringsKt.toDoubleOrNull(StringsKt.drop(value, degreesDigits));
                if (minutes == null) {
                    return null;
                }
                abs = degreesValue + (minutes.doubleValue() / 60.0d);
            }
        }
        // The sign is negative when the number itself is negative or the hemisphere is S or W, and
        // the two never cancel: "-12.5S" gives -12.5, not 12.5.
        return Double.valueOf((!(doubleValue < 0.0d) && (hemisphere == null || hemisphere.charValue() != 'S')
                && (hemisphere == null || hemisphere.charValue() != 'W') ? 1.0d : -1.0d) * abs);
    }

    /**
     * Returns a copy of response without its body; null and body-less responses are returned as
     * they are, and the passed response object is not modified.
     */
    public static Response stripBody(Response response) {
        if ((response == null ? null : response.body()) != null) {
            Response.Builder builder = response.newBuilder();
            builder.body(null);
            response = builder.build();
        }
        return response;
    }

    /**
     * Sums the length in metres of the legs between consecutive waypoints, three waypoints giving
     * two legs, then subtracts cylinder radii at the start and finish. Returns null for an empty
     * or one-waypoint list and whenever the radii use up the whole length.
     */
    public static Double taskDistance(List waypoints) {
        Iterator iterator = waypoints.iterator();
        Iterable legs;
        if (!iterator.hasNext()) {
            legs = CollectionsKt.emptyList();
        } else {
            ArrayList pairs = new ArrayList();
            Object previous = iterator.next();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                pairs.add(new Pair(previous, next));
                previous = next;
            }
            legs = pairs;
        }
        double total = 0.0;
        for (Object item : legs) {
            Pair leg = (Pair) item;
            TaskPointData from = (TaskPointData) leg.getFirst();
            TaskPointData to = (TaskPointData) leg.getSecond();
            Double fromLat = parseCoordinate(from.lat);
            Double fromLon = parseCoordinate(from.lon);
            // A leg where either end has a missing or unparsable latitude or longitude contributes
            // zero instead of failing the whole task.
            Pair start = fromLat != null && fromLon != null ? new Pair(fromLat, fromLon) : null;
            Double toLat = parseCoordinate(to.lat);
            Double toLon = parseCoordinate(to.lon);
            Pair end = toLat != null && toLon != null ? new Pair(toLat, toLon) : null;
            double legDistance;
            measure:
            {
                if (start != null && end != null) {
                    // Vincenty's inverse formula on the WGS-84 ellipsoid
                    double lat1 = ((Number) start.getFirst()).doubleValue();
                    double lon1 = ((Number) start.getSecond()).doubleValue();
                    double lat2 = ((Number) end.getFirst()).doubleValue();
                    double deltaLon = ((Number) end.getSecond()).doubleValue() - lon1;
                    double lambdaStart = Math.toRadians(deltaLon);
                    // Reduced latitudes for Vincenty's method: each latitude's tangent is scaled
                    // by one minus the ellipsoid's flattening before taking the arctangent.
                    double u1 = Math.atan(Math.tan(Math.toRadians(lat1)) * 0.9966471893352525);
                    double u2 = Math.atan(Math.tan(Math.toRadians(lat2)) * 0.9966471893352525);
                    double sinU1 = Math.sin(u1);
                    double cosU1 = Math.cos(u1);
                    double sinU2 = Math.sin(u2);
                    double cosU2 = Math.cos(u2);
                    // At most 20 passes of the lambda iteration; the counter is only decremented
                    // on passes that did not converge.
                    int iterations = 20;
                    double lambda = lambdaStart;
                    while (true) {
                        double sinLambda = Math.sin(lambda);
                        double cosLambda = Math.cos(lambda);
                        double sinSigma = Math.hypot(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
                        // Coincident points give sinSigma 0; breaking here leaves the while loop
                        // without setting legDistance, so control reaches the zero assignment
                        // after the block.
                        if (sinSigma == 0.0) {
                            break;
                        }
                        double cosU1CosU2 = cosU1 * cosU2;
                        double cosSigma = cosLambda * cosU1CosU2 + sinU1 * sinU2;
                        double sigma = Math.atan2(sinSigma, cosSigma);
                        double sinAlpha = cosU1CosU2 * sinLambda / sinSigma;
                        double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
                        double cos2SigmaM;
                        if (cosSqAlpha == 0.0) {
                            cos2SigmaM = 0.0;
                        } else {
                            cos2SigmaM = cosSigma - sinU1 * 2.0 * sinU2 / cosSqAlpha;
                        }
                        // Vincenty's C term; the two constant factors are the flattening and a
                        // sixteenth of it.
                        double c = ((4.0 - 3.0 * cosSqAlpha) * 0.0033528106647474805 + 4.0) * (0.00020955066654671753 * cosSqAlpha);
                        double twoCos2SigmaMSqMinusOne = cos2SigmaM * 2.0 * cos2SigmaM + -1.0;
                        double lambdaNext = ((c * cosSigma * twoCos2SigmaMSqMinusOne + cos2SigmaM) * (c * sinSigma) + sigma)
                                * ((1.0 - c) * 0.0033528106647474805 * sinAlpha) + lambdaStart;
                        // Converged once lambda moves by no more than 1e-7 radians; the decrement
                        // is short-circuited, so it runs only on passes that must repeat.
                        if (Math.abs(lambdaNext - lambda) > 1e-07 && --iterations > 0) {
                            lambda = lambdaNext;
                            continue;
                        }
                        // iterations reaches zero only when the twentieth pass still had not
                        // converged, as happens for nearly antipodal points.
                        if (iterations == 0) {
                            // No convergence: fall back to the haversine formula
                            double dLat = Math.toRadians(lat2 - lat1);
                            double dLon = Math.toRadians(deltaLon);
                            double radLat1 = Math.toRadians(lat1);
                            double radLat2 = Math.toRadians(lat2);
                            double halfDLat = dLat / 2.0;
                            double sinHalfDLat = Math.sin(halfDLat);
                            double latTerm = Math.sin(halfDLat) * sinHalfDLat;
                            double cosLat1 = Math.cos(radLat1);
                            double cosProduct = Math.cos(radLat2) * cosLat1;
                            double halfDLon = dLon / 2.0;
                            double lonTerm = Math.sin(halfDLon) * cosProduct;
                            double h = Math.sin(halfDLon) * lonTerm + latTerm;
                            // 1.2742E07 is twice 6 371 000, so the haversine angle becomes metres
                            // like the Vincenty result.
                            legDistance = Math.atan2(Math.sqrt(h), Math.sqrt(1.0 - h)) * 1.2742E07;
                            break measure;
                        }
                        // u² = cos²α·(a² − b²)/b², with the axis terms folded into constants; the
                        // last factor of the distance below is the semi-minor axis b in metres.
                        double uSq = cosSqAlpha * 2.723316061075547E11 / 4.0408299984661445E13;
                        double b = (((74.0 - 47.0 * uSq) * uSq + -128.0) * uSq + 256.0) * (uSq / 1024.0);
                        legDistance = (sigma - ((cosSigma * twoCos2SigmaMSqMinusOne
                                - (4.0 * cos2SigmaM * cos2SigmaM + -3.0) * ((sinSigma * 4.0 * sinSigma + -3.0) * (b / 6.0 * cos2SigmaM)))
                                * (b / 4.0) + cos2SigmaM) * (b * sinSigma)) * (((((320.0 - 175.0 * uSq) * uSq + -768.0) * uSq
                                + 4096.0) * (uSq / 16384.0) + 1.0) * 6.356752314245179E06);
                        break measure;
                    }
                }
                // Reached when either end failed to parse or the two points coincide.
                legDistance = 0.0;
            }
            total += legDistance;
        }
        // Start and finish cylinders shorten the task by their radius
        List ends = CollectionsKt.listOfNotNull(new TaskPointData[]{(TaskPointData) CollectionsKt.firstOrNull(waypoints),
                waypoints.isEmpty() ? null : (TaskPointData) waypoints.get(waypoints.size() - 1)});
        // Duplicates collapse through the set, so a one-waypoint list, whose first and last are
        // the same object, counts its radius once.
        Iterator endIterator = CollectionsKt.toList(new LinkedHashSet(ends)).iterator();
        double radii = 0.0;
        while (endIterator.hasNext()) {
            TaskPointData waypoint = (TaskPointData) endIterator.next();
            ObservationShape shape = waypoint.zone;
            String type = waypoint.role;
            String trimmed;
            String lowerType;
            if (type != null && (trimmed = StringsKt.trim((CharSequence) type).toString()) != null) {
                lowerType = trimmed.toLowerCase(Locale.ROOT);
            } else {
                lowerType = null;
            }
            String shapeType;
            String trimmedShapeType;
            Integer radius;
            double reduction;
            // Only a start or finish waypoint whose shape type is literally Cylinder counts,
            // trimmed and ignoring case. The aliases accepted by zoneTypeLabel do not count.
            // The radius is subtracted directly from the metre total.
            if ((Intrinsics.areEqual(lowerType, "start") || Intrinsics.areEqual(lowerType, "finish")) && shape != null
                    && (shapeType = shape.type) != null && (trimmedShapeType = StringsKt.trim((CharSequence) shapeType).toString()) != null
                    && trimmedShapeType.equalsIgnoreCase("Cylinder") && (radius = shape.r1) != null) {
                reduction = radius.intValue();
            } else {
                reduction = 0.0;
            }
            radii += reduction;
        }
        // Legs totalling 10 000 m with a start cylinder of r1 500 and a finish cylinder of r1 1000
        // give 8 500 m.
        double distance = total - radii;
        if (distance < 0.0) {
            distance = 0.0;
        }
        Double result = distance;
        // A zero result, whether from no legs, coincident points or radii covering the whole
        // length, is reported as null rather than 0.
        if (distance > 0.0) {
            return result;
        }
        return null;
    }

    /**
     * Picks the font nearest the requested Typeface style: bit 1 asks for bold (weight 700, else
     * 400) and bit 2 for italic. Ties keep the earlier font because only a strictly lower score
     * replaces it, and an empty array returns null.
     */
    public static FontsContractCompat.FontInfo findBestMatch(FontsContractCompat.FontInfo[] fonts, int style) {
        int weight = (style & 1) == 0 ? 400 : 700;
        boolean italic = (style & 2) != 0;
        FontsContractCompat.FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo font : fonts) {
            // Weight distance counts twice as much as an italic mismatch
            int score = Math.abs(font.getWeight() - weight) * 2 + (font.isItalic() == italic ? 0 : 1);
            // Requesting bold upright from a 400 upright font (score 600) and a 600 italic font
            // (score 201) picks the 600 italic.
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Splits seconds into hours, minutes and seconds and keeps only the nonzero parts, with
     * minuteSuffix after the minutes: with suffix "min", 3725 gives "1h 2min 5s" and 3600 gives
     * "1h". Negative input counts as zero.
     */
    public static String formatMinutes(String minuteSuffix, int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        List parts = new ArrayList();
        if (hours > 0) {
            parts.add(hours + "h");
        }
        if (minutes > 0) {
            parts.add(minutes + minuteSuffix);
        }
        // Ensures a zero duration still prints as "0s" instead of an empty string.
        if (secs > 0 || parts.isEmpty()) {
            parts.add(secs + "s");
        }
        // A limit of -1 means every part is joined, so the "..." truncation marker never appears.
        return CollectionsKt.joinToString(parts, " ", "", "", -1, "...", null);
    }

    /**
     * Appends the suffix after a space unless it is null or blank: 1234.0 with suffix "x" gives
     * "1234m x", and with a blank suffix just "1234m".
     */
    public static String formatHeight(double meters, String suffix) {
        return CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{formatDecimal(meters) + "m",
                suffix == null || StringsKt.isBlank(suffix) ? null : suffix}), " ", "", "", -1, "...", null);
    }

    /**
     * Values within 1e-6 of a whole number print without decimals, others with one decimal in US
     * format: 12.0 gives "12", 12.34 gives "12.3", and 12.96 formats as "13.0", which the suffix
     * removal turns into "13".
     */
    public static String formatDecimal(double value) {
        double rint = Math.rint(value);
        if (Math.abs(value - rint) < 1e-06) {
            return String.valueOf((int) rint);
        }
        return StringsKt.removeSuffix(String.format(Locale.US, "%.1f", value), ".0");
    }

    /**
     * "rt" or " race " map to "Race" and "aat" to "AAT", ignoring case and surrounding space; any
     * other value comes back trimmed with its case kept.
     */
    public static String taskTypeLabel(String type) {
        String upper = StringsKt.trim((CharSequence) type).toString().toUpperCase(Locale.ROOT);
        switch (upper) {
            case "RT":
            case "RACE":
                return "Race";
            case "AAT":
                return "AAT";
            default:
                return StringsKt.trim((CharSequence) type).toString();
        }
    }

    /**
     * Formats metres as kilometres with up to three decimals, dropping trailing zeros and a bare
     * point: 1500 gives "1.5km", 2000 gives "2km", 10 gives "0.01km" and 0 gives "0km".
     */
    public static String formatMeters(int meters) {
        return StringsKt.removeSuffix(StringsKt.trimEnd(String.format(Locale.US, "%.3f", meters / 1000.0), '0'), ".").concat("km");
    }

    /**
     * Resolves a theme attribute from the view's context and returns a color, failing with an
     * IllegalArgumentException that names the view class and the attribute when the theme lacks
     * it.
     */
    public static int getThemeColor(View view, int attr) {
        Context context = view.getContext();
        Context themedContext = view.getContext();
        String canonicalName = view.getClass().getCanonicalName();
        TypedValue value = MaterialAttributes.resolve(themedContext, attr);
        if (value == null) {
            throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    canonicalName, themedContext.getResources().getResourceName(attr)));
        }
        int resourceId = value.resourceId;
        // A nonzero resourceId means the attribute points at a color resource, read through the
        // context; otherwise value.data is returned directly as the color.
        if (resourceId != 0) {
            return context.getColor(resourceId);
        }
        return value.data;
    }

    public static Drawable getDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }

    /**
     * Throws unconditionally in this base; only an override can make this path produce a Typeface.
     */
    public Typeface createFromFontInfoWithFallback(Context context, List fonts, int style) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    /**
     * Loads a font resource by copying it to a temporary file and creating the Typeface from that
     * file; returns null when no temp file is available, the copy fails or Typeface creation
     * throws a RuntimeException.
     */
    public Typeface createFromResourceFile(Context context, Resources resources, int id, String path, int style) {
        File file = TypefaceCompatUtil.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(file, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Deletion is attempted on every path once a file exists, including a successful load,
            // since the Typeface has already been created from it.
            file.delete();
        }
    }

    /**
     * Subclasses must build a Typeface for the given style from a font family entry parsed from
     * resources.
     */
    public abstract Typeface createFromFamilyEntry(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry entry, Resources resources, int style);

    /**
     * Subclasses must build a Typeface for the given style from font provider results;
     * findBestMatch is one way to pick a single entry from such an array.
     */
    public abstract Typeface createFromFontInfo(Context context, FontsContractCompat.FontInfo[] fonts, int style);

    // Index of a column of a SELECT * statement, by name; throws when the column is absent.
    public static final int getColumnIndex(SQLiteStatement statement, String name) {
        return SQLiteStatementUtil.getColumnIndexOrThrow(statement, name);
    }
}
