/*
 * Keeps the chosen units for temperature, pressure, visibility and wind speed as text columns in
 * one SQLite table keyed by an integer id. A caller opens the helper first, which caches the
 * writable database. It inserts a row for an id once, then changes single columns through the
 * per-unit setters, which all go through one update by id. Reads return a raw cursor over that
 * id's row.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chosen units, kept as rows of one SQLite table; the app uses row 0.
 */
public class UnitPreferences extends SQLiteOpenHelper {

    private static final String TABLE = "units";
    private SQLiteDatabase database;

    public UnitPreferences(Context context) {
        // Uses the database file units.db at schema version 1; onCreate runs only when that file
        // does not exist yet.
        super(context, "units.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, temp_type TEXT, press_type TEXT,"
                + " wind_speed_type TEXT, visibility_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Must run before any other method here, because database stays null until then.
        database = getWritableDatabase();
    }

    public Cursor getUnits(int id) {
        // The cursor has zero rows when no row has that id, and closing it is left to the caller.
        return database.rawQuery("SELECT * FROM " + TABLE + " WHERE id = ?", new String[]{String.valueOf(id)});
    }

    public void insertUnits(int id, String temperature, String pressure, String visibility, String windSpeed) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("temp_type", temperature);
        values.put("press_type", pressure);
        values.put("visibility_type", visibility);
        values.put("wind_speed_type", windSpeed);
        // id is the primary key, so inserting an id that already exists fails and insert returns
        // -1 rather than replacing the row.
        database.insert(TABLE, null, values);
    }

    public void setTemperatureUnit(int id, String unit) {
        setUnit(id, "temp_type", unit);
    }

    public void setPressureUnit(int id, String unit) {
        setUnit(id, "press_type", unit);
    }

    public void setVisibilityUnit(int id, String unit) {
        setUnit(id, "visibility_type", unit);
    }

    public void setWindSpeedUnit(int id, String unit) {
        setUnit(id, "wind_speed_type", unit);
    }

    private void setUnit(int id, String column, String unit) {
        ContentValues values = new ContentValues();
        values.put(column, unit);
        // Changes only the one column of the matching row; if no row has that id, nothing is
        // written.
        database.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }
}
