/*
 * Runs one of several unrelated operations, chosen by the opcode byte fixed at construction. It
 * can register Koin dependency definitions into a Module, read or clear Room tables through a
 * SQLiteConnection, or step a prepared SQLiteStatement. It can also turn file contents read from
 * an InputStream into a result or null: an IGC track into takeoff and landing times, an XML task,
 * key-value headers, or a count of comma-separated point records. A few small helpers return a
 * file extension, a bullet-prefixed string or a fresh coroutine mutex. Most cases cast the
 * argument to the type they need, so each opcode must be paired with the matching argument type or
 * a ClassCastException results. The only state is the immutable opcode, and anything thrown leaves
 * through sneakyThrow unchanged, so checked IOExceptions from stream reading escape without a
 * throws clause.
 */
package unnamed;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.valrirel.api.ApiService;
import com.valrirel.data.db.FilesDatabase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import androidx.room.RoomDatabase;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.FactoryInstanceFactory;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.registry.ScopeRegistry;
import retrofit2.Retrofit;

/**
 * Implements Function1 so an instance can be passed wherever a one-argument Kotlin lambda is
 * expected. The type parameters are Object because the argument and result types depend on the
 * opcode, and cases that only have side effects return Unit.INSTANCE, as a Kotlin Unit lambda
 * would.
 */
public final class FileTaskHandler implements Function1<Object, Object> {
    /**
     * Selects the switch case in invoke. It is final and set only by a constructor, so an instance
     * always performs the same operation. Bytes with no case of their own, such as 1, anything
     * above 27 or any negative value, fall to the default branch that reads integer column 0 from
     * a statement.
     */
    public final byte opcode;

    /**
     * The database it receives is not kept, and the opcode is fixed at 21, so invoke on such an
     * instance always throws the IllegalArgumentException of that case, whatever configuration is
     * passed.
     */
    public FileTaskHandler(RoomDatabase owner) {
        this.opcode = 21;
    }

    /**
     * General constructor. The byte must match the argument type its case casts to: for example 2
     * expects a SQLiteConnection, 8 an InputStream and 18 a String.
     */
    public FileTaskHandler(byte b) {
        this.opcode = b;
    }

    @Override
    public final Object invoke(Object argument) {
        // Every case runs inside this try, so anything thrown, checked or not, leaves through the
        // catch at the bottom as the same object.
        try {
            switch (this.opcode) {
                case 0: {
                    // Each DependencyFactory byte selects which construction it performs. The
                    // bytes are not in declaration order, so keep each class paired with its byte
                    // when reordering. The factory kind gives a new FileSearchViewModel per request,
                    // while the others are shared.
                    Module module = (Module) argument;
                    // singleton definitions, followed by one factory definition; each is keyed by
                    // the class its DependencyFactory kind builds
                    Qualifier root = ScopeRegistry.Companion.getRootScopeQualifier();
                    // Every definition below except the last uses this Singleton kind. Koin builds
                    // each of those objects once and hands the same instance to every later
                    // request for its class.
                    Kind kind = Kind.Singleton;
                    // Each registration pairs the root scope qualifier with the Kotlin class as
                    // its key, a null qualifier and an empty list of secondary types, so the
                    // definition is found by that exact class.
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(PreferencesHolder.class), null, new DependencyFactory((byte) 10), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(NetworkState.class), null, new DependencyFactory((byte) 2), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(OkHttpClient.class), null, new DependencyFactory((byte) 4), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(Retrofit.class), null, new DependencyFactory((byte) 5), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(ApiService.class), null, new DependencyFactory((byte) 6), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(FilesDatabase.class), null, new DependencyFactory((byte) 7), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(RemoteFileDao.class), null, new DependencyFactory((byte) 8), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(TargetFileIndexDao.class), null, new DependencyFactory((byte) 9), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(CacheEntryDao.class), null, new DependencyFactory((byte) 11), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(SyncMetaDao.class), null, new DependencyFactory((byte) 12), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(RemoteApiClient.class), null, new DependencyFactory((byte) 13), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(CacheStore.class), null, new DependencyFactory((byte) 14), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(DocumentTreeLister.class), null, new DependencyFactory((byte) 15), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(TempFileCleaner.class), null, new DependencyFactory((byte) 16), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(FileContentParser.class), null, new DependencyFactory((byte) 17), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(TreeWriteLock.class), null, new DependencyFactory((byte) 18), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(SyncStatusTracker.class), null, new DependencyFactory((byte) 19), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(SyncRepository.class), null, new DependencyFactory((byte) 20), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(FileSyncer.class), null, new DependencyFactory((byte) 0), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new SingleInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(TaskFileRepository.class), null, new DependencyFactory((byte) 1), kind, CollectionsKt.emptyList())));
                    module.indexPrimaryType(new FactoryInstanceFactory(new BeanDefinition(root, JvmClassMappingKt.getKotlinClass(FileSearchViewModel.class), null, new DependencyFactory((byte) 3), Kind.Factory, CollectionsKt.emptyList())));
                    // A Koin module block is a Unit-returning lambda, so indexing the definitions
                    // is this case's only effect.
                    return Unit.INSTANCE;
                }
                case 2: {
                    // Loads every row of cache_entry into CacheEntry objects, in the order SQLite
                    // returns them. An empty table yields an empty list, never null.
                    SQLiteConnection connection = (SQLiteConnection) argument;
                    SQLiteStatement statement = connection.prepare("SELECT * FROM cache_entry");
                    ArrayList<CacheEntry> entries;
                    try {
                        // Column positions are looked up by name once, before stepping, so the
                        // column order of SELECT * does not matter. A renamed or missing column
                        // makes getColumnIndexOrThrow throw before any row is read.
                        int colRemoteId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "remote_id");
                        int colBlobPath = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "blob_relative_path");
                        int colCrc = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "crc32");
                        int colModified = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_modified_ms");
                        int colSize = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "size");
                        int colRemoteCrc = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "remote_crc32_at_write");
                        entries = new ArrayList<>();
                        // step returns true while a row is available and false after the last one.
                        // The six columns are read as text and long values in the order the
                        // CacheEntry constructor takes them.
                        while (statement.step()) {
                            String remoteId = statement.getText(colRemoteId);
                            String blobPath = statement.getText(colBlobPath);
                            long crcVal = statement.getLong(colCrc);
                            long modified = statement.getLong(colModified);
                            long sizeVal = statement.getLong(colSize);
                            long remoteCrc = statement.getLong(colRemoteCrc);
                            entries.add(new CacheEntry(remoteId, blobPath, crcVal, modified, sizeVal, remoteCrc));
                        }
                    } finally {
                        // Closing in finally releases the prepared statement even when a column
                        // lookup or a read throws.
                        statement.close();
                    }
                    return entries;
                }
                case 3: {
                    SQLiteConnection connection = (SQLiteConnection) argument;
                    // Deletes cache rows whose remote_id is absent from remote_file at the moment
                    // of the call, so against an emptied remote_file it removes every cache row. A
                    // single step executes the whole DELETE.
                    SQLiteStatement statement = connection.prepare("DELETE FROM cache_entry WHERE remote_id NOT IN (SELECT id FROM remote_file)");
                    try {
                        statement.step();
                    } finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                case 4: {
                    SQLiteConnection connection = (SQLiteConnection) argument;
                    // Clears the whole cache_entry table. The DELETE returns no rows, so one step
                    // is enough.
                    SQLiteStatement statement = connection.prepare("DELETE FROM cache_entry");
                    try {
                        statement.step();
                    } finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    FileRecord record = (FileRecord) argument;
                    // Takes the text after the last dot of the whole relative path and lowercases
                    // it with Locale.ROOT, so the result does not depend on the device language. A
                    // path with no dot gives the empty default. For example "tracks/Day1.IGC"
                    // gives "igc", while "a.b/c" gives "b/c" because the dot is searched over the
                    // entire path.
                    String typeName = kotlin.text.StringsKt.substringAfterLast(record.relativePath, '.', "").toLowerCase(Locale.ROOT);
                    return typeName;
                }
                case 6: {
                    kotlin.coroutines.CoroutineContext.Element element = (kotlin.coroutines.CoroutineContext.Element) argument;
                    // Returns null for any element that is not a ThreadContextElement.
                    kotlinx.coroutines.ThreadContextElement threadElement = element instanceof kotlinx.coroutines.ThreadContextElement ? (kotlinx.coroutines.ThreadContextElement) element : null;
                    return threadElement;
                }
                case 7: {
                    String filename = (String) argument;
                    // The String cast checks the argument's type, but the name is not passed on.
                    // Every call returns a separate, unlocked Mutex, so two calls with the same
                    // name do not share a lock.
                    return kotlinx.coroutines.sync.MutexKt.Mutex(false);
                }
                case 8: {
                    // IGC track: find takeoff and landing times
                    InputStream input = (InputStream) argument;
                    // The prior scores for the ground and flying states are read up front; they
                    // seed the first row of the Viterbi table below.
                    double[] prior = TransitionModel.PRIOR;
                    // Records are decoded as US-ASCII. A byte outside that range becomes a
                    // replacement character rather than an error, so it only matters inside fields
                    // that must parse as digits.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input, kotlin.text.Charsets.US_ASCII));
                    ArrayList<TrackPoint> points = new ArrayList<>();
                    // lastTime holds the raw seconds-of-day of the previous accepted fix, with -1
                    // meaning none yet. timeAdjust adds 86400 for each midnight crossed.
                    // dayStartMs stays null until a valid date header is seen.
                    double lastTime = -1;
                    double timeAdjust = 0.0;
                    Long dayStartMs = null;
                    while (true) {
                        kotlin.Pair pair;
                        // Characters are read one at a time so that the length cap is applied
                        // while reading, instead of buffering an unbounded line first.
                        StringBuilder line = new StringBuilder();
                        // read one line; a line over 1 MiB aborts the parse
                        while (true) {
                            int ch = reader.read();
                            if (ch == -1) {
                                // At end of input an empty buffer becomes null, which ends the
                                // outer loop, while a last line without a trailing newline is
                                // still returned.
                                pair = new kotlin.Pair(line.length() == 0 ? null : line.toString(), Boolean.FALSE);
                                break;
                            } else if (ch == '\n') {
                                pair = new kotlin.Pair(line.toString(), Boolean.FALSE);
                                break;
                            } else {
                                line.append((char) ch);
                                if (line.length() > 1048576) {
                                    // An over-long line sets the abort flag, and the whole parse
                                    // then returns null rather than skipping that line.
                                    pair = new kotlin.Pair(null, Boolean.TRUE);
                                    break;
                                }
                            }
                        }

                        String rawLine = (String) pair.getFirst();
                        if ((Boolean) pair.getSecond())
                            return null;
                        if (rawLine == null)
                            break;
                        // Only LF splits lines, so stripping the trailing CR here handles files
                        // with CRLF endings.
                        String l = kotlin.text.StringsKt.trimEnd(rawLine, '\r', '\n');

                        if (l.length() == 0)
                            continue;

                        char ch = l.charAt(0);
                        // B records carry fixes; the first letter is matched in either case.
                        if (ch == 'B' || ch == 'b') {
                            // Once 500000 fixes have been accepted, reading stops entirely.
                            // Records after that point, including any later date header, are never
                            // seen.
                            if (points.size() >= 500000)
                                break;
                            kotlin.Pair parsedFix = null;
                            // This loop runs at most once and acts as a block. Each break abandons
                            // the record with parsedFix still null, and only the final break
                            // leaves a parsed fix.
                            while (true) {
                                // Fields are read at fixed columns up to index 35, so a shorter
                                // record is dropped whole before any substring call could fail.
                                if (l.length() < 35)
                                    break;

                                // Time is HHMMSS in characters 1 to 6. toIntOrNull rejects
                                // non-digits, and the range check below rejects values such as
                                // hour 24 or minute 60.
                                Integer hr = kotlin.text.StringsKt.toIntOrNull(l.substring(1, 3));
                                if (hr == null)
                                    break;
                                Integer mn = kotlin.text.StringsKt.toIntOrNull(l.substring(3, 5));
                                if (mn == null)
                                    break;
                                Integer sc = kotlin.text.StringsKt.toIntOrNull(l.substring(5, 7));
                                if (sc == null)
                                    break;
                                if (hr < 0 || hr >= 24 || mn < 0 || mn >= 60 || sc < 0 || sc >= 60)
                                    break;

                                Double lat = null;
                                // Latitude takes 8 characters: 2 degree digits, 2 minute digits, 3
                                // digits of thousandths of a minute, then N or S. For "5107830N":
                                // 51 + (7 + 830 / 1000) / 60 = 51.1305, and S would negate it.
                                String latStr = l.substring(7, 15);
                                Integer ld = kotlin.text.StringsKt.toIntOrNull(latStr.substring(0, 2));
                                if (ld != null) {
                                    Integer lmInt = kotlin.text.StringsKt.toIntOrNull(latStr.substring(2, 4));
                                    if (lmInt != null) {
                                        Integer lms = kotlin.text.StringsKt.toIntOrNull(latStr.substring(4, 7));
                                        if (lms != null) {
                                            char lns = latStr.charAt(7);
                                            // Degrees from 0 to 90 and minutes from 0 to 59 are
                                            // accepted; the thousandths field is not
                                            // range-checked.
                                            if (ld >= 0 && ld < 91) {
                                                if (lmInt >= 0 && lmInt < 60) {
                                                    if (lns == 'N' || lns == 'S') {
                                                        lat = (ld + (lmInt + (lms / 1000.0)) / 60.0);
                                                        if (lns == 'S')
                                                            lat = -lat;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                if (lat == null)
                                    break;
                                Double lon = null;
                                // Longitude follows at index 15 with 9 characters: 3 degree
                                // digits, 2 minute digits, 3 thousandths digits, then E or W. For
                                // "00102320W": 1 + (2 + 320 / 1000) / 60 ≈ 1.038667, which W
                                // negates to about -1.038667.
                                String lonStr = l.substring(15, 24);
                                Integer lgd = kotlin.text.StringsKt.toIntOrNull(lonStr.substring(0, 3));
                                if (lgd != null) {
                                    Integer lgm = kotlin.text.StringsKt.toIntOrNull(lonStr.substring(3, 5));
                                    if (lgm != null) {
                                        Integer lgs = kotlin.text.StringsKt.toIntOrNull(lonStr.substring(5, 8));
                                        if (lgs != null) {
                                            char lge = lonStr.charAt(8);
                                            if (lgd >= 0 && lgd < 181) {
                                                if (lgm >= 0 && lgm < 60) {
                                                    if (lge == 'E' || lge == 'W') {
                                                        lon = (lgd + (lgm + (lgs / 1000.0)) / 60.0);
                                                        if (lge == 'W')
                                                            lon = -lon;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                if (lon == null)
                                    break;

                                // A position of exactly 0,0 is treated as no position, and the fix
                                // is discarded.
                                if (lat == 0.0 && lon == 0.0)
                                    break;
                                // Seconds since midnight of the fix; for example 13:05:20 gives
                                // 13*3600 + 5*60 + 20 = 47120.
                                double secondsOfDayValue = hr * 3600 + mn * 60 + sc;

                                // GNSS altitude, falling back to pressure altitude
                                Integer altitude = kotlin.text.StringsKt.toIntOrNull(l.substring(30, 35));
                                // Zero counts as missing, just like unreadable text, so a fix
                                // reporting 0 in both fields ends up with no altitude.
                                if (altitude == null || altitude == 0) {
                                    altitude = kotlin.text.StringsKt.toIntOrNull(l.substring(25, 30));
                                }

                                kotlin.Pair altitudeValuePair = null;
                                // Both the unreadable case and the zero case produce altitude 0.0
                                // with the valid flag false. The landing refinement below stops at
                                // any fix whose flag is false.
                                if (altitude != null) {
                                    if (altitude != 0) {
                                        altitudeValuePair = new kotlin.Pair((double) altitude.intValue(), Boolean.TRUE);
                                    }
                                }
                                if (altitudeValuePair == null)
                                    altitudeValuePair = new kotlin.Pair(0.0, Boolean.FALSE);

                                double altitudeValue = ((Number) altitudeValuePair.getFirst()).doubleValue();
                                boolean altitudeValid = (Boolean) altitudeValuePair.getSecond();

                                // Time is left at 0.0 here because the day rollover is only known
                                // in the outer loop. The point is rebuilt with its final time
                                // below.
                                TrackPoint fix = new TrackPoint(0.0, lat.doubleValue(), lon.doubleValue(), altitudeValue, altitudeValid);
                                parsedFix = new kotlin.Pair(fix, secondsOfDayValue);
                                break;
                            }

                            if (parsedFix == null)
                                continue;

                            TrackPoint trackPoint = (TrackPoint) parsedFix.getFirst();
                            double secondsOfDayValue = ((Number) parsedFix.getSecond()).doubleValue();
                            // a time earlier than the previous fix means the day rolled over
                            if (lastTime >= 0 && secondsOfDayValue < lastTime)
                                timeAdjust = timeAdjust + 86400.0;

                            // Any decrease counts as a rollover, even a one-second step backwards.
                            // Example: a fix at 86390 (23:59:50) followed by one at 5 (00:00:05)
                            // gives time 5 + 86400 = 86405, which keeps the times non-decreasing
                            // for the speed step.
                            double time = secondsOfDayValue + timeAdjust;

                            TrackPoint point = new TrackPoint(time, trackPoint.lat, trackPoint.lon, trackPoint.altitude, trackPoint.valid);

                            points.add(point);
                            // The unadjusted value is stored, since the rollover test compares raw
                            // seconds of day.
                            lastTime = secondsOfDayValue;
                            continue;
                        }

                        // Lines other than B and H records are ignored.
                        if (ch != 'h' && ch != 'H') {
                            continue;
                        }

                        // Only the first date header that parses is used. Once dayStartMs is set,
                        // later headers are skipped, while a header that fails to parse leaves
                        // room for a later one.
                        if (dayStartMs != null)
                            continue;

                        String header = l.toUpperCase(Locale.ROOT);
                        Number timestamp = null;

                        // The HFDTE prefix is matched on an upper-cased copy, so a lower-case
                        // header also counts, but the date digits are taken from the original
                        // line.
                        if (!kotlin.text.StringsKt.startsWith(header, "HFDTE", false))
                            continue;

                        // Two layouts are accepted: digits straight after HFDTE, as in
                        // "HFDTE150723", or digits after a DATE: label, as in
                        // "HFDTEDATE:150723,01". Either way the first six remaining characters are
                        // read as DDMMYY, and anything after them is ignored.
                        String dateStr = l.substring(5);

                        String upperDate = dateStr.toUpperCase(Locale.ROOT);
                        if (kotlin.text.StringsKt.startsWith(upperDate, "DATE:", false)) {
                            dateStr = dateStr.substring(5);
                        }

                        if (dateStr.length() < 6)
                            continue;

                        Integer dayValue = kotlin.text.StringsKt.toIntOrNull(dateStr.substring(0, 2));
                        if (dayValue == null) {
                            continue;
                        }
                        int day = dayValue;

                        Integer monthValue = kotlin.text.StringsKt.toIntOrNull(dateStr.substring(2, 4));
                        if (monthValue == null) {
                            continue;
                        }
                        int month = monthValue;

                        Integer yearValue = kotlin.text.StringsKt.toIntOrNull(dateStr.substring(4, 6));
                        if (yearValue == null) {
                            continue;
                        }
                        int yy = yearValue;
                        // Two-digit years below 80 map to 2000 onward, and 80 to 99 map to the
                        // 1900s; for example 23 gives 2023 and 85 gives 1985.
                        int year = yy < 80 ? yy + 2000 : yy + 1900;

                        // This bounds day and month only loosely. The non-lenient calendar rejects
                        // an impossible date such as day 31 of month 02 when the time is computed,
                        // and that exception leaves timestamp null, so the header is skipped.
                        if (day >= 1 && day <= 31 && month >= 1 && month <= 12) {
                            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                            // clear resets every field, including milliseconds, so the result is
                            // exactly midnight UTC of that date in epoch milliseconds.
                            cal.clear();
                            cal.setLenient(false);
                            cal.set(year, month - 1, day, 0, 0, 0);

                            try {
                                timestamp = cal.getTimeInMillis();
                            } catch (IllegalArgumentException e) {
                                timestamp = null;
                            }
                        }
                        if (timestamp == null) {
                            continue;
                        }

                        // All fix times are later added to this midnight to form epoch times.
                        dayStartMs = Long.valueOf(timestamp.longValue());
                    }

                    Long baseTime = dayStartMs;

                    // A track needs both a date header and at least one fix; if either is missing
                    // the result is null.
                    if (baseTime == null) return null;
                    long baseTimeVal = baseTime;

                    if (points.isEmpty()) return null;

                    int pointCount = points.size();
                    // Holds one observation per fix: 1 when the speed from the previous fix
                    // exceeds 15 km/h, otherwise 0. The first fix has no predecessor and stays 0.
                    int[] highSpeed = new int[pointCount];

                    for (int i = 1; i < pointCount; i++) {
                        double dtSeconds = points.get(i).time - points.get(i - 1).time;
                        // Fixes that share a time are skipped to avoid dividing by zero, and they
                        // keep observation 0.
                        if (Math.abs(dtSeconds) < 1e-5) continue;

                        double lat1 = points.get(i - 1).lat;
                        double lon1 = points.get(i - 1).lon;
                        double lat2 = points.get(i).lat;
                        double lon2 = points.get(i).lon;

                        // haversine distance
                        double R = 6371000.0;
                        // The factor pi/180 turns degrees into radians. R is the mean Earth radius
                        // in metres, so distM is the great-circle distance in metres.
                        double dLat = (lat2 - lat1) * 0.017453292519943295;
                        double dLon = (lon2 - lon1) * 0.017453292519943295;
                        double rLat1 = lat1 * 0.017453292519943295;
                        double rLat2 = lat2 * 0.017453292519943295;
                        double a = Math.sin(dLat / 2.0) * Math.sin(dLat / 2.0)
                                + Math.cos(rLat1) * Math.cos(rLat2)
                                * Math.sin(dLon / 2.0) * Math.sin(dLon / 2.0);
                        double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
                        double distM = R * c;
                        // Metres per second times 3.6 gives km/h. Example: 50 m covered in 4 s is
                        // 12.5 m/s, or 45 km/h, which is above 15, so this fix observes 1.
                        double speedKmh = (distM / dtSeconds) * 3.6;
                        if (speedKmh > 15.0) {
                            highSpeed[i] = 1;
                        }
                    }

                    // Viterbi decoding over two states: 0 = on the ground, 1 = flying
                    double[][] transition = TransitionModel.TRANSITION;

                    int numStates = 2;
                    // Emission is indexed [state][observation] and transition [from][to]. Scores
                    // are added rather than multiplied, so the tables must hold additive scores
                    // such as log-probabilities.
                    double[][] emission = TransitionModel.EMISSION;

                    // Both tables are flattened row by row: the entry for point t and state s sits
                    // at t * 2 + s.
                    double[] dp = new double[pointCount * numStates];
                    int[] backpointer = new int[pointCount * numStates];

                    int obs0 = highSpeed[0];
                    // Point 0 starts from each state's prior plus the score for emitting its
                    // observation.
                    dp[0] = prior[0] + emission[0][obs0];
                    dp[1] = prior[1] + emission[1][obs0];

                    for (int t = 1; t < pointCount; t++) {
                        int obsT = highSpeed[t];
                        for (int j = 0; j < numStates; j++) {
                            int prevOffset = (t - 1) * numStates;
                            // For each target state j, the best predecessor is chosen from the
                            // previous point's two scores plus the transition into j.
                            double score0 = dp[prevOffset + 0] + transition[0][j];
                            double score1 = dp[prevOffset + 1] + transition[1][j];
                            double bestScore = score1;
                            int bestIndex = 1;
                            // Only a strictly larger ground score wins, so a tie picks flying as
                            // the predecessor.
                            if (score0 > score1) {
                                bestScore = score0;
                                bestIndex = 0;
                            }
                            double emit = emission[j][obsT];
                            int curOffset = t * numStates;
                            dp[curOffset + j] = bestScore + emit;
                            // Records which previous state gave the best score, so the path can be
                            // traced back afterwards.
                            backpointer[curOffset + j] = bestIndex;
                        }
                    }

                    int[] classes = new int[pointCount];

                    int last = pointCount - 1;
                    // At the last point a tie picks ground, since flying must score strictly
                    // higher. The loop then follows the backpointers from the end to fill in every
                    // earlier class.
                    boolean isLastFly = dp[last * numStates + 1] > dp[last * numStates + 0];
                    classes[last] = isLastFly ? 1 : 0;
                    for (int t = last; t > 0; t--) {
                        classes[t - 1] = backpointer[t * numStates + classes[t]];
                    }

                    // after the first flying point, ground runs shorter than 300 s that are
                    // followed by more flying count as flying
                    boolean[] snapped = new boolean[points.size()];
                    boolean inFlight = false;
                    int idx = 0;
                    while (idx < snapped.length) {
                        // A flying point stays flying and marks that a flight has begun.
                        if (classes[idx] == 1) {
                            snapped[idx] = true;
                            idx++;
                            inFlight = true;
                            continue;
                        }
                        // Ground points before the first flying point are left as ground, so no
                        // bridging happens before takeoff.
                        if (!inFlight) {
                            snapped[idx] = false;
                            idx++;
                            continue;
                        }
                        int segEnd;
                        // Finds where this ground run ends: at the next flying index, or at the
                        // array length when no flying point follows.
                        for (segEnd = idx + 1; segEnd < snapped.length && classes[segEnd] != 1; segEnd++) {
                        }
                        // The run counts as a real landing when it reaches the end of the track or
                        // lasts at least 300 s from its first point to the next flying point.
                        // Example: a run starting at t=1000 with the next flying point at t=1180
                        // spans 180 s, so the run is marked flying.
                        boolean landed = segEnd == snapped.length || points.get(segEnd).time - points.get(idx).time >= 300.0;
                        for (; idx < segEnd; idx++) {
                            snapped[idx] = !landed;
                        }
                        idx = segEnd;
                    }

                    // flight segment bounds
                    int snapStart = -1;
                    int snapEnd = -1;
                    inFlight = false;
                    for (int i = 0; i < pointCount; i++) {
                        boolean current = snapped[i];
                        // snapStart keeps the first flying index. snapEnd is overwritten at every
                        // change from flying to ground, so it ends as the first ground index after
                        // the last flying stretch, or -1 if the track stays in the air once it has
                        // started.
                        if (current && snapStart == -1) {
                            snapStart = i;
                        }
                        if (!current && inFlight) {
                            snapEnd = i;
                        }
                        inFlight = current;
                    }

                    FlightWindow flightWindow;
                    // With no flying point at all there is no flight window, and the method
                    // returns null.
                    if (snapStart == -1) {
                        flightWindow = null;
                    } else {
                        int lastIdx = points.size() - 1;
                        Number landIdx = null;
                        // When the track still ends in the air, the trailing slow points may be a
                        // landing that the model missed.
                        if (snapped[lastIdx]) {
                            // trailing run of slow points at the end of the track
                            int groundCount = 0;
                            // Counts consecutive slow observations backward from the last fix,
                            // stopping before snapStart.
                            while (lastIdx - groundCount > snapStart && highSpeed[lastIdx - groundCount] == 0) {
                                groundCount++;
                            }
                            // At least 3 slow fixes spanning 15 s or more are cut from the flight,
                            // and the landing is placed at the first of them. For example four
                            // fixes 10 s apart span 30 s and count, while four fixes 1 s apart
                            // span only 3 s and do not.
                            if (groundCount >= 3) {
                                int tailStart = points.size() - groundCount;
                                if (!(points.get(lastIdx).time - points.get(tailStart).time < 15.0)) {
                                    for (int i = tailStart; i < points.size(); i++) {
                                        snapped[i] = false;
                                    }
                                    landIdx = tailStart;
                                }
                            }
                        }
                        // A landing found this way replaces the value from the scan above.
                        if (landIdx != null) {
                            snapEnd = landIdx.intValue();
                        }

                        // A track that is already flying at the first fix has no observed takeoff,
                        // so hasStart is false; the start time is still taken from the first fix.
                        boolean startFound = snapStart > 0;
                        double firstTimeSec = (startFound ? points.get(snapStart) : points.get(0)).time;
                        // Read after the tail trimming, so a trimmed tail now counts as landed.
                        boolean stillFlying = snapped[last];
                        boolean endFound = !stillFlying;
                        double lastTimeSec;
                        if (!stillFlying) {
                            // move the landing back while the altitude keeps falling by at least 0.5 per second
                            int prev;
                            // Walks backward from the landing index. For each candidate k it takes
                            // a window that ends at the fix before k and reaches back up to 15 s,
                            // never past snapStart, and measures how fast altitude fell over it.
                            // Going backward, the first window that falls by 0.5 or more per
                            // second fixes the landing at k. Example: with the landing at 100, the
                            // window ending at 99 falls 0.2 per second and the one ending at 98
                            // falls 1.0, so the landing becomes 99.
                            for (int k = snapEnd; k > snapStart; k = prev) {
                                prev = k - 1;
                                // A fix without a usable altitude ends the search and leaves
                                // snapEnd where it was. The same holds for the window's first fix
                                // and for a window of zero duration.
                                if (!points.get(prev).valid) {
                                    break;
                                }
                                int from;
                                // Extends the window start backward while the earlier fix is
                                // within 15 s of the window end.
                                for (from = prev; from > snapStart
                                        && points.get(prev).time - points.get(from - 1).time <= 15.0; from--) {
                                }
                                if (!points.get(from).valid) {
                                    break;
                                }
                                double span = points.get(prev).time - points.get(from).time;
                                if (span <= 0.0) {
                                    break;
                                }
                                // The value is positive when altitude falls: the drop from the
                                // window start to its end, divided by the window's duration.
                                if (!((points.get(from).altitude - points.get(prev).altitude) / span < 0.5)) {
                                    snapEnd = k;
                                    break;
                                }
                            }
                            lastTimeSec = points.get(snapEnd).time;
                        } else {
                            // If the track is still flying at the last fix, the end is that fix's
                            // time and hasEnd is false.
                            lastTimeSec = points.get(last).time;
                        }
                        // Both times are rounded to the nearest whole minute; for example 47150 s
                        // is 785.83 minutes, which rounds to 786, giving 47160 s.
                        flightWindow = new FlightWindow(Math.round(firstTimeSec / 60.0) * 60.0, Math.round(lastTimeSec / 60.0) * 60.0, startFound, endFound);
                    }

                    if (flightWindow != null) {
                        double endSec = flightWindow.endSec;
                        double startSec = flightWindow.startSec;
                        // Epoch times are the date's UTC midnight plus the rounded seconds, so
                        // fixes after a midnight rollover fall on the next day, and a missing
                        // start or end becomes null. The duration in seconds is computed from the
                        // window either way; for example 47160 to 54360 gives 7200.
                        return new FlightTimes(flightWindow.hasStart ? Long.valueOf(baseTimeVal + (long) (startSec * 1000.0)) : null,
                                flightWindow.hasEnd ? Long.valueOf(baseTimeVal + (long) (endSec * 1000.0)) : null,
                                (long) (endSec - startSec));
                    }
                    return null;
                }
                case 9: {
                    InputStream inputStream = (InputStream) argument;

                    // The whole stream is read into memory before any check is made.
                    byte[] body = kotlin.io.ByteStreamsKt.readBytes(inputStream);
                    if (body != null) {
                        // The bytes are decoded as UTF-8, whatever encoding the document declares.
                        String xml = new String(body, kotlin.text.Charsets.UTF_8);
                        // count opening tags and refuse overly large documents
                        int depth = 0;

                        // Counts every '<' that is not followed by '/', which includes
                        // declarations and comments, and jumps past the next '>' so that
                        // characters inside a tag are not counted. For example "<a><b/></a>"
                        // counts 2. More than 5000 returns null before parsing, and a '<' with no
                        // closing '>' ends the scan.
                        for (int i = 0; i < xml.length();) {
                            if (xml.charAt(i) == '<' && i + 1 < xml.length() && xml.charAt(i + 1) != '/') {
                                depth++;
                                if (depth > 5000)
                                    return null;
                                int end = xml.indexOf('>', i + 1);
                                if (end == -1) {
                                    end = xml.length();
                                }
                                i = end + 1;
                            } else {
                                i = i + 1;
                            }
                        }
                        try {
                            // Any Exception from parsing, such as one caused by malformed XML,
                            // yields null instead of propagating.
                            return TaskFileParser.parseTask(xml);
                        } catch (Exception e) {
                            return null;
                        }
                    }
                    return null;
                }
                case 10: {
                    InputStream input = (InputStream) argument;
                    // Only the Type and CompetitionID keys are requested from the reader; a null
                    // map means nothing usable was read.
                    LinkedHashMap values = KeyValueReader.parseKeyValues(input, kotlin.collections.SetsKt.setOf(new String[]{"Type", "CompetitionID"}));
                    if (values != null) {
                        String aircraftType = (String) values.get("Type");
                        String competitionId = (String) values.get("CompetitionID");

                        // Either value alone is enough, and the other stays null in the DTO. With
                        // neither present the result is null.
                        if (aircraftType != null || competitionId != null) {
                            return new com.valrirel.api.PlaneAttributesDto(aircraftType, competitionId);
                        }
                    }
                    return null;
                }
                case 11: {
                    InputStream input = (InputStream) argument;
                    Set<String> setPilot = Collections.singleton("PilotName");
                    // Uses the same reader as the aircraft attributes, asking only for PilotName;
                    // without it the result is null.
                    LinkedHashMap values = KeyValueReader.parseKeyValues(input, setPilot);
                    if (values != null) {
                        String pilotName = (String) values.get("PilotName");
                        if (pilotName != null)
                            return new com.valrirel.api.ProfileAttributesDto(pilotName);
                    }
                    return null;
                }
                case 12: {
                    InputStream input = (InputStream) argument;

                    byte[] bytes = kotlin.io.ByteStreamsKt.readBytes(input);
                    if (bytes != null) {
                        String text = new String(bytes, kotlin.text.Charsets.UTF_8);

                        // A file with more than 100000 newline characters is refused before any
                        // parsing, and newlines inside quoted fields are part of that count.
                        int newlines = 0;
                        for (int i = 0; i < text.length(); i++) {
                            if (text.charAt(i) == '\n') {
                                newlines++;
                            }
                        }
                        if (newlines > 100000)
                            return null;

                        int count = 0;
                        int offset = 0;
                        // Splits the text into records and counts those that carry a valid code
                        // pair, stopping at the related-tasks marker.
                        while (true) {
                            if (offset >= text.length()) break;
                            int len = text.length();
                            int lineEnd = offset;
                            boolean inQuotes = false;
                            int sc = offset;
                            // a newline inside quotes does not end the record
                            while (true) {
                                if (sc >= len) {
                                    lineEnd = len;
                                    break;
                                }
                                char ch = text.charAt(sc);
                                if (ch == '"') {
                                    inQuotes = !inQuotes;
                                } else if (ch == '\n' && !inQuotes) {
                                    lineEnd = sc;
                                    break;
                                }
                                sc = sc + 1;
                            }

                            // Every carriage return is removed from the record, including those
                            // inside quoted fields, so CRLF endings leave no trailing CR on the
                            // last field.
                            String line = text.substring(offset, lineEnd).replace("\r", "");

                            // Steps past the newline; at the end of the text offset equals the
                            // length, and the loop stops.
                            offset = (lineEnd < len) ? lineEnd + 1 : lineEnd;

                            if (kotlin.text.StringsKt.isBlank(line)) continue;

                            List<String> fields = new ArrayList<String>();
                            StringBuilder field = new StringBuilder();
                            inQuotes = false;
                            // Splits on commas that are outside quotes; inside quotes a doubled
                            // quote yields one literal quote. Example: the record "A,""B""",x
                            // yields the fields A,"B" and x.
                            for (sc = 0; sc < line.length(); sc++) {
                                char ch = line.charAt(sc);
                                if (inQuotes) {
                                    if (ch == '"') {
                                        if (sc + 1 < line.length() && line.charAt(sc + 1) == '"') {
                                            field.append('"');
                                            sc++;
                                        } else {
                                            inQuotes = false;
                                        }
                                    } else {
                                        field.append(ch);
                                    }
                                } else {
                                    if (ch == '"') {
                                        inQuotes = true;
                                    } else if (ch == ',') {
                                        fields.add(field.toString());
                                        field.setLength(0);
                                    } else {
                                        field.append(ch);
                                    }
                                }
                            }
                            // The last field is added after the loop, so a record always has at
                            // least one field, and a trailing comma gives an empty last field.
                            fields.add(field.toString());
                            String headerName = (String) kotlin.collections.CollectionsKt.getOrNull(fields, 0);

                            if (headerName == null) {
                                continue;
                            }
                            String headerTrimmed = kotlin.text.StringsKt.trim((CharSequence) headerName).toString();
                            // The first field is the name. A header row whose first field is
                            // "name", in any case, is skipped.
                            if (headerTrimmed == null || headerTrimmed.equalsIgnoreCase("name")) {
                                continue;
                            }
                            // Counting stops at the related-tasks section, so rows after the
                            // marker are not counted.
                            if (kotlin.text.StringsKt.startsWith(headerTrimmed, "-----Related Tasks-----", false)) {
                                break;
                            }
                            // At least four fields are needed before looking for the code pair.
                            if (fields.size() < 4) {
                                continue;
                            }
                            // Looks at fields 2, 3 and 4 for the first one that passes isValidCode
                            // with false, then requires the field after it to pass with true. Only
                            // the first match is tried: if the field after it fails, the record is
                            // not counted. The bound keeps k + 1 inside the list.
                            int codeIndex = -1;
                            int k = 2;
                            while (true) {
                                if (k >= 5 || fields.size() <= k + 1) break;
                                if (CupCoordinates.isValidCode(fields.get(k), false)) {
                                    codeIndex = k + 1;
                                    break;
                                }
                                k = k + 1;
                            }
                            boolean codeValid;
                            if (codeIndex == -1) {
                                codeValid = false;
                            } else {
                                codeValid = CupCoordinates.isValidCode(fields.get(codeIndex), true);
                            }
                            if (codeValid) {
                                // A valid record whose trimmed name is empty is not counted.
                                if (headerTrimmed.length() <= 0) continue;
                                count = count + 1;
                            }
                        }
                        // A file with no counted records yields null rather than a count of zero.
                        if (count > 0) {
                            return new com.valrirel.api.PointsAttributesDto(count);
                        }
                    }
                    return null;
                }
                case 13: {
                    FileItem item = (FileItem) argument;
                    // Only the cast has an effect: an argument that is not a FileItem throws
                    // ClassCastException, and otherwise Unit is returned.
                    return Unit.INSTANCE;
                }
                case 14: {
                    return Unit.INSTANCE;
                }
                case 15: {
                    return Unit.INSTANCE;
                }
                case 16:
                    // Returns the argument unchanged, so this instance acts as an identity
                    // function.
                    return argument;
                case 17: {
                    return Unit.INSTANCE;
                }
                case 18: {
                    String s = (String) argument;

                    // Prefixes a bullet character and a space, so "abc" becomes a bullet, a space,
                    // then "abc".
                    return "\u2022 ".concat(s);
                }
                case 19: {
                    SQLiteConnection connection = (SQLiteConnection) argument;
                    // Loads every remote_file row. is_protected is stored as an integer where any
                    // nonzero value means true, and content_attributes is the only column that
                    // maps SQL NULL to null.
                    SQLiteStatement statement = connection.prepare("SELECT * FROM remote_file");
                    ArrayList<RemoteFile> files;
                    try {
                        int colId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                        int colType = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "file_type");
                        int colName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
                        int colSize = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "size");
                        int colCrc = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "crc32");
                        int colUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "upload_timestamp_ms");
                        int colContentType = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_type");
                        int colProtected = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "is_protected");
                        int colAttrs = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_attributes");
                        files = new ArrayList<>();

                        while (statement.step()) {
                            String id = statement.getText(colId);
                            String type = statement.getText(colType);
                            String name = statement.getText(colName);
                            long size = statement.getLong(colSize);
                            long crc = statement.getLong(colCrc);
                            long uploaded = statement.getLong(colUploaded);
                            String contentType = statement.getText(colContentType);
                            boolean isProtected = (int) statement.getLong(colProtected) != 0;
                            String attrs = statement.isNull(colAttrs) ? null : statement.getText(colAttrs);
                            RemoteFile file = new RemoteFile(id, type, name, size, crc, uploaded, contentType, isProtected, attrs);
                            files.add(file);
                        }
                    } finally {
                        statement.close();
                    }

                    return files;
                }
                case 20: {
                    SQLiteConnection connection = (SQLiteConnection) argument;
                    SQLiteStatement statement = connection.prepare("DELETE FROM remote_file");
                    try {
                        statement.step();
                    } finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                case 21: {
                    androidx.room.DatabaseConfiguration config = (androidx.room.DatabaseConfiguration) argument;
                    // This case always throws, whatever configuration is passed.
                    throw new IllegalArgumentException("No SQLite driver and no open helper factory are set");
                }
                case 22: {
                    SQLiteConnection connection = (SQLiteConnection) argument;
                    // Reads the row with id 1; only the first returned row is used, and no row
                    // gives null. The three nullable columns map SQL NULL to Java null.
                    SQLiteStatement statement = connection.prepare("SELECT * FROM sync_meta WHERE id = 1");
                    SyncMeta syncMeta;
                    try {
                        int colId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                        int colCompleted = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_sync_completed_at_ms");
                        int colError = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_sync_error");
                        int colAttempt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_sync_attempt_at_ms");
                        if (statement.step()) {
                            int idVal = (int) statement.getLong(colId);
                            Long completed;
                            if (statement.isNull(colCompleted)) completed = null;
                            else completed = statement.getLong(colCompleted);
                            String err;
                            if (statement.isNull(colError)) err = null;
                            else err = statement.getText(colError);
                            Long attempt;
                            if (statement.isNull(colAttempt)) attempt = null;
                            else attempt = statement.getLong(colAttempt);
                            syncMeta = new SyncMeta(idVal, completed, err, attempt);
                        } else {
                            syncMeta = null;
                        }
                    } finally {
                        statement.close();
                    }
                    return syncMeta;
                }
                case 23: {
                    SQLiteConnection connection = (SQLiteConnection) argument;
                    // Removes every sync_meta row, including the one with id 1 that the reader
                    // above looks for.
                    SQLiteStatement statement = connection.prepare("DELETE FROM sync_meta");
                    try {
                        statement.step();
                    } finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                case 24: {
                    SQLiteConnection connection = (SQLiteConnection) argument;
                    // Loads every target_file_index row. content_parsed is an integer flag where
                    // nonzero means true, and only content_attributes may be null.
                    SQLiteStatement statement = connection.prepare("SELECT * FROM target_file_index");
                    ArrayList<FileRecord> records;
                    try {
                        int colId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
                        int colPath = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "relative_path");
                        int colModified = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_modified_ms");
                        int colCrc = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "crc32");
                        int colSize = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "size");
                        int colParsed = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_parsed");
                        int colAttrs = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "content_attributes");
                        records = new ArrayList<>();
                        while (statement.step()) {
                            long id = statement.getLong(colId);
                            String path = statement.getText(colPath);
                            long modified = statement.getLong(colModified);
                            long crc = statement.getLong(colCrc);
                            long size = statement.getLong(colSize);
                            boolean parsed = ((int) statement.getLong(colParsed) != 0);
                            String attrs = (statement.isNull(colAttrs)) ? null : statement.getText(colAttrs);
                            FileRecord record = new FileRecord(id, path, modified, crc, size, parsed, attrs);
                            records.add(record);
                        }
                    } finally {
                        statement.close();
                    }
                    return records;
                }
                case 25: {
                    SQLiteConnection connection = (SQLiteConnection) argument;
                    SQLiteStatement statement = connection.prepare("DELETE FROM target_file_index");
                    try {
                        statement.step();
                    } finally {
                        statement.close();
                    }
                    return Unit.INSTANCE;
                }
                case 26: {
                    SQLiteStatement statement = (SQLiteStatement) argument;
                    // Advances an already prepared statement by one step and returns the boxed
                    // result: true when a row is now available, false when the statement is done.
                    return statement.step();
                }
                case 27: {
                    InputStream input = (InputStream) argument;
                    // Reads the whole stream as UTF-8 text through an 8192-character buffer and
                    // returns its lines without their terminators.
                    return kotlin.io.TextStreamsKt.readLines(new BufferedReader(new InputStreamReader(input, kotlin.text.Charsets.UTF_8), 8192));
                }
                default: {
                    // Collects column 0 of every remaining row into a primitive int array,
                    // narrowing each long to int; no rows give an empty array. Opcode 1 and every
                    // other byte without a case land here.
                    SQLiteStatement stmt = (SQLiteStatement) argument;
                    ArrayList<Integer> result = new ArrayList<>();
                    while (stmt.step()) {
                        result.add((int) stmt.getLong(0));
                    }
                    return CollectionsKt.toIntArray(result);
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns. The throw in front of it tells the compiler this branch
            // ends, and the original Throwable, checked or not, reaches the caller unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the same
        // object is thrown whatever its type. The declared RuntimeException return value is never
        // produced.
        throw (T) thrown;
    }
}
