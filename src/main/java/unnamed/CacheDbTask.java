/*
 * Runs one fixed database or string operation, chosen by kind, against the key it was built with.
 * It is used as a Kotlin Function1. Kinds 0, 2 and 5 take a SQLiteConnection and read one row by
 * key from cache_entry, remote_file or target_file_index, building the matching record object or
 * returning null. Kinds 1 and 3, and every other kind, delete rows by key from those tables and
 * return Unit. Kind 4 takes a String instead of a connection and combines it with the key.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class CacheDbTask implements Function1<Object, Object> {
    public final byte kind;
    /**
     * Bound as the only SQL parameter in every database kind, and used as the prefix in kind 4.
     */
    public final String key;

    public CacheDbTask(String key, byte kind) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0:
                SQLiteConnection connection = (SQLiteConnection) argument;
                // getClass() serves as a null check, so a null argument throws
                // NullPointerException here before prepare runs.
                connection.getClass();
                // SELECT * returns every column, so each index is looked up by name below and does
                // not depend on the table's column order.
                SQLiteStatement statement = connection.prepare("SELECT * FROM cache_entry WHERE remote_id = ?");
                try {
                    // SQLite parameter indices start at 1, so 1 is the single ? placeholder.
                    statement.bindText(1, this.key);
                    int columnIndex = GeneralUtils.getColumnIndex(statement, "remote_id");
                    int columnIndex2 = GeneralUtils.getColumnIndex(statement, "blob_relative_path");
                    int columnIndex3 = GeneralUtils.getColumnIndex(statement, "crc32");
                    int columnIndex4 = GeneralUtils.getColumnIndex(statement, "last_modified_ms");
                    int columnIndex5 = GeneralUtils.getColumnIndex(statement, "size");
                    int columnIndex6 = GeneralUtils.getColumnIndex(statement, "remote_crc32_at_write");
                    // Stays null when no row matches, so the caller gets null for an absent key.
                    Object entry = null;
                    // Only the first row is read; any further rows with the same remote_id are
                    // ignored.
                    if (statement.step()) {
                        String remoteId = statement.getText(columnIndex);
                        entry = new CacheEntry(remoteId, statement.getText(columnIndex2), statement.getLong(columnIndex3), statement.getLong(columnIndex4), statement.getLong(columnIndex5), statement.getLong(columnIndex6));
                    }
                    return entry;
                } finally {
                    statement.close();
                }
            case 1:
                SQLiteConnection connection2 = (SQLiteConnection) argument;
                connection2.getClass();
                SQLiteStatement statement2 = connection2.prepare("DELETE FROM cache_entry WHERE remote_id = ?");
                try {
                    statement2.bindText(1, this.key);
                    // The step result is ignored, so deleting an absent key still returns
                    // Unit.INSTANCE.
                    statement2.step();
                    return Unit.INSTANCE;
                } finally {
                    statement2.close();
                }
            case 2:
                SQLiteConnection connection3 = (SQLiteConnection) argument;
                connection3.getClass();
                SQLiteStatement statement3 = connection3.prepare("SELECT * FROM remote_file WHERE id = ?");
                try {
                    statement3.bindText(1, this.key);
                    int columnIndex7 = GeneralUtils.getColumnIndex(statement3, "id");
                    int columnIndex8 = GeneralUtils.getColumnIndex(statement3, "file_type");
                    int columnIndex9 = GeneralUtils.getColumnIndex(statement3, "name");
                    int columnIndex10 = GeneralUtils.getColumnIndex(statement3, "size");
                    int columnIndex11 = GeneralUtils.getColumnIndex(statement3, "crc32");
                    int columnIndex12 = GeneralUtils.getColumnIndex(statement3, "upload_timestamp_ms");
                    int columnIndex13 = GeneralUtils.getColumnIndex(statement3, "content_type");
                    int columnIndex14 = GeneralUtils.getColumnIndex(statement3, "is_protected");
                    int columnIndex15 = GeneralUtils.getColumnIndex(statement3, "content_attributes");
                    RemoteFile file = null;
                    if (statement3.step()) {
                        String id = statement3.getText(columnIndex7);
                        String fileType = statement3.getText(columnIndex8);
                        String name = statement3.getText(columnIndex9);
                        long size = statement3.getLong(columnIndex10);
                        long crc32 = statement3.getLong(columnIndex11);
                        long uploadTimestampMs = statement3.getLong(columnIndex12);
                        String contentType = statement3.getText(columnIndex13);
                        // The flag is stored as an integer and any nonzero value reads as true, so
                        // 1 gives true and 0 gives false.
                        boolean isProtected = ((int) statement3.getLong(columnIndex14)) != 0;
                        String contentAttributes = null;
                        // content_attributes may be SQL NULL, so isNull is checked first and the
                        // field stays null instead of being read as text.
                        if (!statement3.isNull(columnIndex15)) {
                            contentAttributes = statement3.getText(columnIndex15);
                        }
                        file = new RemoteFile(id, fileType, name, size, crc32, uploadTimestampMs, contentType, isProtected, contentAttributes);
                    }
                    return file;
                } finally {
                    statement3.close();
                }
            case 3:
                SQLiteConnection connection4 = (SQLiteConnection) argument;
                connection4.getClass();
                SQLiteStatement statement4 = connection4.prepare("DELETE FROM remote_file WHERE id = ?");
                try {
                    statement4.bindText(1, this.key);
                    // The step result is ignored here as well, so Unit is returned whether or not
                    // a row was removed.
                    statement4.step();
                    return Unit.INSTANCE;
                } finally {
                    statement4.close();
                }
            case 4:
                // Kind 4 is the only kind called with a String; any other argument type throws
                // ClassCastException on this cast.
                String text = (String) argument;
                text.getClass();
                String prefix = this.key;
                // When isBlank holds, the longer of text and key is returned, ties going to text.
                // Otherwise key is a prefix: key "ab" with text "x" gives "abx".
                return StringsKt.isBlank(text) ? text.length() < prefix.length() ? prefix : text : prefix.concat(text);
            case 5:
                SQLiteConnection connection5 = (SQLiteConnection) argument;
                connection5.getClass();
                // Same pattern as kind 0, but keyed by relative_path, because this table's id
                // column is numeric.
                SQLiteStatement statement5 = connection5.prepare("SELECT * FROM target_file_index WHERE relative_path = ?");
                try {
                    statement5.bindText(1, this.key);
                    int columnIndex16 = GeneralUtils.getColumnIndex(statement5, "id");
                    int columnIndex17 = GeneralUtils.getColumnIndex(statement5, "relative_path");
                    int columnIndex18 = GeneralUtils.getColumnIndex(statement5, "last_modified_ms");
                    int columnIndex19 = GeneralUtils.getColumnIndex(statement5, "crc32");
                    int columnIndex20 = GeneralUtils.getColumnIndex(statement5, "size");
                    int columnIndex21 = GeneralUtils.getColumnIndex(statement5, "content_parsed");
                    int columnIndex22 = GeneralUtils.getColumnIndex(statement5, "content_attributes");
                    FileRecord record = null;
                    if (statement5.step()) {
                        // id is read as a long here, unlike the text ids of cache_entry and
                        // remote_file.
                        long id = statement5.getLong(columnIndex16);
                        String relativePath = statement5.getText(columnIndex17);
                        long lastModifiedMs = statement5.getLong(columnIndex18);
                        long crc32 = statement5.getLong(columnIndex19);
                        long size = statement5.getLong(columnIndex20);
                        boolean contentParsed = ((int) statement5.getLong(columnIndex21)) != 0;
                        String contentAttributes = null;
                        if (!statement5.isNull(columnIndex22)) {
                            contentAttributes = statement5.getText(columnIndex22);
                        }
                        record = new FileRecord(id, relativePath, lastModifiedMs, crc32, size, contentParsed, contentAttributes);
                    }
                    return record;
                } finally {
                    statement5.close();
                }
            // Any kind other than 0 to 5 lands here, so kind 6 and above all delete
            // target_file_index rows.
            default:
                SQLiteConnection connection6 = (SQLiteConnection) argument;
                connection6.getClass();
                SQLiteStatement statement6 = connection6.prepare("DELETE FROM target_file_index WHERE relative_path = ?");
                try {
                    statement6.bindText(1, this.key);
                    statement6.step();
                    return Unit.INSTANCE;
                } finally {
                    statement6.close();
                }
        }
    }
}
