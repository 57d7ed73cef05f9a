/*
 * Keeps the pack's items in one SQLite table and turns its rows into UserData objects. Every
 * caller shares the one helper from getInstance, and onCreate builds the table the first time the
 * database opens. Writes go through itemValues, row reads go through queryItems, which always
 * orders by sort_id, and the maximum and the totals go through queryInt. Quantity, weight and
 * value are stored as text, so the totals cast that text inside the query.
 */
package belnozo.packmule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pack's items: one table of UserData rows, shared by every screen through getInstance.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "packmule";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ITEMS = "items";

    private static DbHelper instance;

    /**
     * Synchronized so that two threads asking at once still get one helper. Keeping only the
     * application context stops the shared helper from holding on to an activity.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The INTEGER PRIMARY KEY column takes the row id, so SQLite picks a fresh id on each
        // insert, since inserts never supply one. The TEXT columns keep exactly what was typed,
        // empty strings included.
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (id INTEGER PRIMARY KEY, sort_id INTEGER, name TEXT,"
                + " quantity TEXT, weight TEXT, weighttotal TEXT, value TEXT, valuetotal TEXT, description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertUserDetail(UserData userData) {
        // itemValues takes description before weight, which is not the column order. Two swapped
        // string arguments still compile and land in the wrong columns.
        ContentValues values = itemValues(userData.name, userData.quantity, userData.description, userData.weight,
                userData.weighttotal, userData.value, userData.valuetotal);
        // sort_id is written only here; updates leave it alone, so an edited row keeps its place.
        values.put("sort_id", userData.sort_id);
        getWritableDatabase().insert(TABLE_ITEMS, null, values);
    }

    public List<UserData> getAllUser() {
        return queryItems(null, null);
    }

    /**
     * The row with that id, or an empty UserData when there is none.
     */
    public UserData getSingleUserDetail(String id) {
        // The id comes in as text, but the INTEGER column makes SQLite compare "7" as 7, so it
        // still matches.
        List<UserData> items = queryItems("id = ?", new String[]{id});
        return items.isEmpty() ? new UserData() : items.get(0);
    }

    public void updateUserDetail(Integer id, String name, String quantity, String description, String weight,
                                 String weighttotal, String value, String valuetotal) {
        // Rewrites all seven item columns and leaves id and sort_id as they are; an id that
        // matches no row changes nothing.
        getWritableDatabase().update(TABLE_ITEMS,
                itemValues(name, quantity, description, weight, weighttotal, value, valuetotal),
                "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteRowItem(Integer id) {
        getWritableDatabase().delete(TABLE_ITEMS, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every row with that name.
     */
    public void deleteRow(String name) {
        getWritableDatabase().delete(TABLE_ITEMS, "name = ?", new String[]{name});
    }

    /**
     * The highest sort_id, 0 when the table is empty.
     */
    public int getMaxColumnData() {
        return queryInt("SELECT MAX(sort_id) FROM " + TABLE_ITEMS);
    }

    public int getTotalQuantity() {
        return sumOf("quantity");
    }

    public int getTotalWeight() {
        return sumOf("weighttotal");
    }

    public int getTotalValue() {
        return sumOf("valuetotal");
    }

    /**
     * The whole-number sum of a column; an empty string counts 0, and so does an empty table.
     */
    private int sumOf(String column) {
        // CAST turns each text into an integer before adding: "15" counts 15, empty or non-number
        // text counts 0, and "2.5" counts 2. Rows holding "15", "" and "20" sum to 35.
        return queryInt("SELECT SUM(CAST(" + column + " AS INTEGER)) FROM " + TABLE_ITEMS);
    }

    private int queryInt(String sql) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        // An aggregate without GROUP BY always yields exactly one row, so this move cannot miss.
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    private List<UserData> queryItems(String selection, String[] selectionArgs) {
        Cursor cursor = getReadableDatabase().query(TABLE_ITEMS, null, selection, selectionArgs, null, null, "sort_id");
        List<UserData> items = new ArrayList<>();
        // The cursor starts before the first row, so the loop reads every match; when nothing
        // matches, the list comes back empty.
        while (cursor.moveToNext()) {
            UserData userData = new UserData();
            userData.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            userData.sort_id = cursor.getInt(cursor.getColumnIndexOrThrow("sort_id"));
            userData.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            userData.quantity = cursor.getString(cursor.getColumnIndexOrThrow("quantity"));
            userData.weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
            userData.weighttotal = cursor.getString(cursor.getColumnIndexOrThrow("weighttotal"));
            userData.value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            userData.valuetotal = cursor.getString(cursor.getColumnIndexOrThrow("valuetotal"));
            userData.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            items.add(userData);
        }
        cursor.close();
        return items;
    }

    private static ContentValues itemValues(String name, String quantity, String description, String weight,
                                            String weighttotal, String value, String valuetotal) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("quantity", quantity);
        values.put("description", description);
        values.put("weight", weight);
        values.put("weighttotal", weighttotal);
        values.put("value", value);
        values.put("valuetotal", valuetotal);
        return values;
    }
}
