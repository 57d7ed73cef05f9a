/*
 * Opens the prebuilt "wildmagic" SQLite database through SQLiteAssetHelper and serves its
 * "wildmagic" table as a row count and as a list of display strings.
 */
package belnozo.packmule;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class MyDatabase extends SQLiteAssetHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "wildmagic";
    private static final String _ID = "_id";
    private static final String EffectDescription = "EffectDescription";

    public MyDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        setForcedUpgrade(DATABASE_VERSION);
    }

    public long getRowCount() {
        SQLiteDatabase db = getReadableDatabase();
        long cnt  = DatabaseUtils.queryNumEntries(db, "wildmagic");
        // The database is closed right after counting, so each call opens it again.
        db.close();
        return cnt;
    }

    public String[] getAllRows() {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM wildmagic;";

        Cursor c = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty array is returned.
        c.moveToFirst();
        ArrayList<String> names = new ArrayList<>();
        while (!c.isAfterLast()) {
            // Each entry is the _id, a dot and a space, then the EffectDescription, so id 7 gives
            // an entry starting "7. ".
            names.add(c.getString(c.getColumnIndex(_ID)) + ". " + c.getString(c.getColumnIndex(EffectDescription)));
            c.moveToNext();
        }
        c.close();

        return names.toArray(new String[names.size()]);
    }
}
