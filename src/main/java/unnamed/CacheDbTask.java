package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Kind selects the operation and key is its single bound value or string prefix. Kinds 0 to 5 are
 * handled explicitly; any other kind runs the target_file_index delete in the default branch.
 */
public final class CacheDbTask implements Function1<Object, Object> {
    public final byte kind;
    public final String key;

    public CacheDbTask(String str, byte b) {
        this.kind = b;
        this.key = str;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                SQLiteConnection dbConnection = (SQLiteConnection) obj;
                // getClass() here, and in each case below, only forces a NullPointerException for
                // a null argument before any statement is prepared.
                dbConnection.getClass();
                SQLiteStatement dbSession = dbConnection.prepare("SELECT * FROM cache_entry WHERE remote_id = ?");
                try {
                    // Parameter 1 is the only placeholder in the statement.
                    dbSession.bindText(1, this.key);
                    // Indexes are looked up by name because SELECT * leaves column order to the
                    // table definition.
                    int columnIndex = GeneralUtils.getColumnIndex(dbSession, "remote_id");
                    int columnIndex2 = GeneralUtils.getColumnIndex(dbSession, "blob_relative_path");
                    int columnIndex3 = GeneralUtils.getColumnIndex(dbSession, "crc32");
                    int columnIndex4 = GeneralUtils.getColumnIndex(dbSession, "last_modified_ms");
                    int columnIndex5 = GeneralUtils.getColumnIndex(dbSession, "size");
                    int columnIndex6 = GeneralUtils.getColumnIndex(dbSession, "remote_crc32_at_write");
                    Object entry = null;
                    // Only the first matching row is read; with no match the result is null, not
                    // an exception.
                    if (dbSession.step()) {
                        String remoteId = dbSession.getText(columnIndex);
                        entry = new CacheEntry(remoteId, dbSession.getText(columnIndex2), dbSession.getLong(columnIndex3), dbSession.getLong(columnIndex4), dbSession.getLong(columnIndex5), dbSession.getLong(columnIndex6));
                    }
                    return entry;
                } finally {
                    // Closing in finally releases the statement even when binding, lookup or
                    // reading throws.
                    dbSession.close();
                }
            case 1:
                SQLiteConnection dbConnection2 = (SQLiteConnection) obj;
                dbConnection2.getClass();
                SQLiteStatement dbSession2 = dbConnection2.prepare("DELETE FROM cache_entry WHERE remote_id = ?");
                try {
                    dbSession2.bindText(1, this.key);
                    // The step result is ignored, so deleting an absent key still returns
                    // Unit.INSTANCE.
                    dbSession2.step();
                    return Unit.INSTANCE;
                } finally {
                    dbSession2.close();
                }
            case 2:
                SQLiteConnection dbConnection3 = (SQLiteConnection) obj;
                dbConnection3.getClass();
                SQLiteStatement dbSession3 = dbConnection3.prepare("SELECT * FROM remote_file WHERE id = ?");
                try {
                    dbSession3.bindText(1, this.key);
                    int columnIndex7 = GeneralUtils.getColumnIndex(dbSession3, "id");
                    int columnIndex8 = GeneralUtils.getColumnIndex(dbSession3, "file_type");
                    int columnIndex9 = GeneralUtils.getColumnIndex(dbSession3, "name");
                    int columnIndex10 = GeneralUtils.getColumnIndex(dbSession3, "size");
                    int columnIndex11 = GeneralUtils.getColumnIndex(dbSession3, "crc32");
                    int columnIndex12 = GeneralUtils.getColumnIndex(dbSession3, "upload_timestamp_ms");
                    int columnIndex13 = GeneralUtils.getColumnIndex(dbSession3, "content_type");
                    int columnIndex14 = GeneralUtils.getColumnIndex(dbSession3, "is_protected");
                    int columnIndex15 = GeneralUtils.getColumnIndex(dbSession3, "content_attributes");
                    RemoteFile downloadRequest = null;
                    if (dbSession3.step()) {
                        String id = dbSession3.getText(columnIndex7);
                        String fileType = dbSession3.getText(columnIndex8);
                        String name = dbSession3.getText(columnIndex9);
                        long size = dbSession3.getLong(columnIndex10);
                        long crc32 = dbSession3.getLong(columnIndex11);
                        long uploadTimestampMs = dbSession3.getLong(columnIndex12);
                        String contentType = dbSession3.getText(columnIndex13);
                        // The flag is stored as an integer; any nonzero value reads as true.
                        boolean isProtected = ((int) dbSession3.getLong(columnIndex14)) != 0;
                        String contentAttributes = null;
                        // This column may be SQL NULL; checking first keeps it as Java null.
                        if (!dbSession3.isNull(columnIndex15)) {
                            contentAttributes = dbSession3.getText(columnIndex15);
                        }
                        downloadRequest = new RemoteFile(id, fileType, name, size, crc32, uploadTimestampMs, contentType, isProtected, contentAttributes);
                    }
                    return downloadRequest;
                } finally {
                    dbSession3.close();
                }
            case 3:
                SQLiteConnection dbConnection4 = (SQLiteConnection) obj;
                dbConnection4.getClass();
                SQLiteStatement dbSession4 = dbConnection4.prepare("DELETE FROM remote_file WHERE id = ?");
                try {
                    dbSession4.bindText(1, this.key);
                    dbSession4.step();
                    return Unit.INSTANCE;
                } finally {
                    dbSession4.close();
                }
            case 4:
                String str = (String) obj;
                str.getClass();
                String str2 = this.key;
                // When isBlank holds, the longer of str and key is returned, ties going to str.
                // Otherwise key is a prefix: key "ab" with str "x" gives "abx".
                return StringsKt.isBlank(str) ? str.length() < str2.length() ? str2 : str : str2.concat(str);
            case 5:
                SQLiteConnection dbConnection5 = (SQLiteConnection) obj;
                dbConnection5.getClass();
                SQLiteStatement dbSession5 = dbConnection5.prepare("SELECT * FROM target_file_index WHERE relative_path = ?");
                try {
                    dbSession5.bindText(1, this.key);
                    int columnIndex16 = GeneralUtils.getColumnIndex(dbSession5, "id");
                    int columnIndex17 = GeneralUtils.getColumnIndex(dbSession5, "relative_path");
                    int columnIndex18 = GeneralUtils.getColumnIndex(dbSession5, "last_modified_ms");
                    int columnIndex19 = GeneralUtils.getColumnIndex(dbSession5, "crc32");
                    int columnIndex20 = GeneralUtils.getColumnIndex(dbSession5, "size");
                    int columnIndex21 = GeneralUtils.getColumnIndex(dbSession5, "content_parsed");
                    int columnIndex22 = GeneralUtils.getColumnIndex(dbSession5, "content_attributes");
                    FileRecord uploadRequest = null;
                    if (dbSession5.step()) {
                        // Here id is read as a long, while the lookup is by relative_path.
                        long id = dbSession5.getLong(columnIndex16);
                        String relativePath = dbSession5.getText(columnIndex17);
                        long lastModifiedMs = dbSession5.getLong(columnIndex18);
                        long crc32 = dbSession5.getLong(columnIndex19);
                        long size = dbSession5.getLong(columnIndex20);
                        boolean contentParsed = ((int) dbSession5.getLong(columnIndex21)) != 0;
                        String contentAttributes = null;
                        if (!dbSession5.isNull(columnIndex22)) {
                            contentAttributes = dbSession5.getText(columnIndex22);
                        }
                        uploadRequest = new FileRecord(id, relativePath, lastModifiedMs, crc32, size, contentParsed, contentAttributes);
                    }
                    return uploadRequest;
                } finally {
                    dbSession5.close();
                }
            // Reached by every kind other than 0 to 5.
            default:
                SQLiteConnection dbConnection6 = (SQLiteConnection) obj;
                dbConnection6.getClass();
                SQLiteStatement dbSession6 = dbConnection6.prepare("DELETE FROM target_file_index WHERE relative_path = ?");
                try {
                    dbSession6.bindText(1, this.key);
                    dbSession6.step();
                    return Unit.INSTANCE;
                } finally {
                    dbSession6.close();
                }
        }
    }
}
