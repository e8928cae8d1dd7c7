/*
 * Converts cache entries to and from SQLite rows, Cursor rows in and ContentValues out.
 */
package device.cache;

import android.content.ContentValues;
import android.database.Cursor;

public interface EntryMapper<E> {

    E fromCursor(Cursor c);

    ContentValues toValues(E e);
}
