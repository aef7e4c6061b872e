// Stand-in for the device's MediaStore Downloads collection under Robolectric (which has no media
// provider): content://media/external/downloads served from a local folder, so that the app's own
// MediaStore code (query the names, insert an entry, write it, publish it) saves real files.
//
//   LocalDownloadsProvider.register(folder);   // in a test or the start command
package com.valrirel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class LocalDownloadsProvider extends ContentProvider {
    private File folder;
    private final Map<Long, String> names = new HashMap<>();
    private long nextId = 1;

    /** Serves the Downloads collection from [folder] (created if missing). */
    public static LocalDownloadsProvider register(File folder) {
        folder.mkdirs();
        LocalDownloadsProvider provider = Robolectric.buildContentProvider(LocalDownloadsProvider.class).create(MediaStore.AUTHORITY).get();
        provider.folder = folder;
        return provider;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The entries' _display_name (and _id), one row per file in the folder. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName() : idOf(file.getName());
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** A new, empty file named by _display_name; its URI is the collection's plus a new id. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        try {
            if (name == null || !new File(folder, name).createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        long id = nextId++;
        names.put(id, name);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = names.get(ContentUris.parseId(uri));
        if (name == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(folder, name), ParcelFileDescriptor.parseMode(mode));
    }

    /** Publishing (is_pending 0) changes nothing here: the file is in the folder already. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return names.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String name = names.remove(ContentUris.parseId(uri));
        return name != null && new File(folder, name).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    private long idOf(String name) {
        for (Map.Entry<Long, String> entry : names.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return 0;
    }
}
