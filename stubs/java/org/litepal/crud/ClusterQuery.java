// Stand-in for LitePal 1.x (org.litepal, not served on Maven Central):
// a query built by DataSupport.where; the condition's ? placeholders are bound to the arguments.
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

public class ClusterQuery {
    private final String where;
    private final String[] whereArgs;

    ClusterQuery(String where, String[] whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
    }

    /** The last matching row (highest id), or null when none matches. */
    public <T> T findLast(Class<T> modelClass) {
        if (!DataSupport.class.isAssignableFrom(modelClass)) {
            throw new IllegalArgumentException(modelClass.getName() + " does not extend DataSupport");
        }
        DataSupport.checkMapped(modelClass);
        String sql = "SELECT * FROM " + DataSupport.quote(DataSupport.tableName(modelClass))
                + (where != null ? " WHERE " + where : "") + " ORDER BY \"id\" DESC LIMIT 1";
        try (Cursor cursor = LitePal.getDatabase().rawQuery(sql, whereArgs)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return DataSupport.fromCursor(modelClass, cursor);
        }
    }
}
