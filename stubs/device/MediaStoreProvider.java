/*
 * Holds MediaStore entries in memory, numbered 1, 2, 3 in insert order; ids are never reused,
 * since delete removes nothing.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's MediaStore provider (authority "media"), which can't run here. An
 * inserted entry is a file at <external storage>/<RELATIVE_PATH>/<DISPLAY_NAME>, and its Uri is
 * the collection's Uri with the row id appended; the entry's file is opened as it is asked.
 */
public class MediaStoreProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new HashMap<>();

    private static File fileOf(ContentValues row) {
        File dir = new File(Environment.getExternalStorageDirectory(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        return new File(dir, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = fileOf(values).getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs())
            return null;
        long id = rows.size() + 1;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null)
            return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null)
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(fileOf(row), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the platform's MediaStore, query gives null instead of a cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
