// Stand-in for LitePal 1.x (org.litepal, not served on Maven Central):
// creates one table per mapped class (an "id" key plus a column per non-static field) and adds the
// columns of new fields when the version in litepal.xml goes up.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class LitePalOpenHelper extends SQLiteOpenHelper {
    private final List<Class<? extends DataSupport>> classes;

    LitePalOpenHelper(Context context, String name, int version, List<Class<? extends DataSupport>> classes) {
        super(context, name, null, version);
        this.classes = classes;
    }

    boolean isMapped(Class<?> modelClass) {
        return classes.contains(modelClass);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<? extends DataSupport> c : classes) {
            createOrUpdate(db, c);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<? extends DataSupport> c : classes) {
            createOrUpdate(db, c);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    private static void createOrUpdate(SQLiteDatabase db, Class<? extends DataSupport> c) {
        String table = DataSupport.tableName(c);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(DataSupport.quote(table))
                .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : DataSupport.columnFields(c)) {
            sql.append(", ").append(DataSupport.quote(f.getName())).append(' ').append(DataSupport.columnType(f.getType()));
        }
        sql.append(')');
        db.execSQL(sql.toString());
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + DataSupport.quote(table) + ")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        }
        // This only adds missing columns. On an upgrade LitePal also drops the columns of fields
        // removed from a model, but here such columns stay in the table.
        for (Field f : DataSupport.columnFields(c)) {
            if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + DataSupport.quote(table) + " ADD COLUMN "
                        + DataSupport.quote(f.getName()) + ' ' + DataSupport.columnType(f.getType()));
            }
        }
    }
}
