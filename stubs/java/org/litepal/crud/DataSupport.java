// Stand-in for LitePal 1.x (org.litepal, not served on Maven Central):
// the base of stored models: save() inserts (or, for a row that was read or saved before, updates)
// a row of the class's table; where(...) and deleteAll(...) take a condition with ? placeholders
// followed by the values bound to them.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {
    private long baseObjId;

    /** Inserts this object, or updates its row when it has one; true on success. */
    public synchronized boolean save() {
        // A class missing from litepal.xml throws here, and so does a failed field read. LitePal's
        // save() instead catches its exceptions and returns false.
        checkMapped(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columnFields(getClass())) {
                put(values, quote(f.getName()), f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = tableName(getClass());
        if (baseObjId > 0) {
            int rows = LitePal.getDatabase().update(quote(table), values, "\"id\" = ?", new String[]{String.valueOf(baseObjId)});
            if (rows > 0) {
                return true;
            }
        }
        long id = LitePal.getDatabase().insert(quote(table), null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** conditions[0] is the condition ("name = ?"), the rest are the values for its placeholders. */
    public static ClusterQuery where(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return new ClusterQuery(null, null);
        }
        return new ClusterQuery(conditions[0], args(conditions));
    }

    /** Deletes the rows matching the condition (all rows when none is given); returns how many. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        checkMapped(modelClass);
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        return LitePal.getDatabase().delete(quote(tableName(modelClass)), where,
                where != null ? args(conditions) : null);
    }

    private static String[] args(String[] conditions) {
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        return args.length == 0 ? null : args;
    }

    static void checkMapped(Class<?> modelClass) {
        if (!LitePal.isMapped(modelClass)) {
            throw new IllegalStateException(modelClass.getName() + " is not listed in assets/litepal.xml");
        }
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    public static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /** The non-static fields of the class and its superclasses below DataSupport with a column type. */
    public static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // A field named id, in any case, gets no column here and is never filled from a
                // row. LitePal instead fills a model's id field with the row's id after a save or
                // a find.
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
                        || f.isSynthetic() || columnType(f.getType()) == null || "id".equalsIgnoreCase(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** SQLite type of a field type, or null for types that are not stored. */
    public static String columnType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == java.util.Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Character) {
            values.put(column, value.toString());
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof java.util.Date) {
            values.put(column, ((java.util.Date) value).getTime());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field f : columnFields(modelClass)) {
                int index = cursor.getColumnIndex(f.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = f.getType();
                if (type == String.class) {
                    f.set(model, cursor.getString(index));
                } else if (type == char.class || type == Character.class) {
                    String s = cursor.getString(index);
                    if (!s.isEmpty()) {
                        f.set(model, s.charAt(0));
                    }
                } else if (type == int.class || type == Integer.class) {
                    f.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    f.set(model, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    f.set(model, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    f.set(model, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    f.set(model, cursor.getInt(index) != 0);
                } else if (type == java.util.Date.class) {
                    f.set(model, new java.util.Date(cursor.getLong(index)));
                } else if (type == float.class || type == Float.class) {
                    f.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    f.set(model, cursor.getDouble(index));
                }
            }
            ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + modelClass.getName() + " from a row", e);
        }
    }
}
