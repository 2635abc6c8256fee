// Stand-in for LitePal 1.x (org.litepal, not served on Maven Central):
// keeps the application context and opens the database described by assets/litepal.xml.
// litepal.xml: <litepal><dbname value="name"/><version value="1"/><list><mapping class="a.b.C"/>...</list></litepal>
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LitePal {
    private static Context context;
    private static LitePalOpenHelper helper;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        helper = null;
    }

    /** The database, created or upgraded on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (helper == null) {
            String dbName = null;
            int version = 1;
            List<Class<? extends DataSupport>> classes = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    // Only the dbname, version and mapping tags are read. LitePal's cases and
                    // storage settings in litepal.xml are ignored in this stub, so table and
                    // column names keep their Java case and the database always goes to the app's
                    // own databases folder.
                    String value = parser.getAttributeValue(null, "value");
                    if ("dbname".equals(parser.getName())) {
                        dbName = value;
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(value.trim());
                    } else if ("mapping".equals(parser.getName())) {
                        String name = parser.getAttributeValue(null, "class");
                        classes.add(Class.forName(name.trim()).asSubclass(DataSupport.class));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml cannot be read: " + e, e);
            }
            if (dbName == null || dbName.trim().isEmpty()) {
                throw new IllegalStateException("assets/litepal.xml has no dbname");
            }
            dbName = dbName.trim();
            if (!dbName.endsWith(".db")) {
                dbName = dbName + ".db";
            }
            helper = new LitePalOpenHelper(context, dbName, version, classes);
        }
        return helper.getWritableDatabase();
    }

    /** Whether the class is listed in litepal.xml. */
    public static boolean isMapped(Class<?> modelClass) {
        getDatabase();
        return helper.isMapped(modelClass);
    }
}
