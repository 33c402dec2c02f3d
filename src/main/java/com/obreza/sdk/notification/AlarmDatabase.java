/*
 * Stores each alarm's JSON text in an SQLite table keyed by alarm id. It also keeps a parsed
 * AlarmData in memory for every id it has written or read. One shared instance comes from
 * getInstance, and the map matches the table only while all access goes through it. Writes change
 * the map and the table together, while reads use the map first and fall back to a query. Every
 * operation opens the writable database and closes it in a finally block, and failures are logged
 * or printed rather than thrown.
 */
package com.obreza.sdk.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import json.JsonParser;
import json.JsonValue;

public class AlarmDatabase extends SQLiteOpenHelper {
  /**
   * insert and update decide by this map only: an id stored in the table but not yet loaded here
   * is inserted, replacing its row.
   */
  private Map<Integer , AlarmData> alarmDataCache = new HashMap<>();
  /** True once getAlarmList has read the whole table into the map. */
  private boolean allLoaded;
  private static final String TAG = AlarmDatabase.class.getSimpleName();

  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "alarm_notification";
  private static final String TABLE_NAME = "alarm_table";

  private static final String COL_ID = "id";
  private static final String COL_DATA = "data";

  /**
   * Set by the constructor as well as by getInstance, so getInstance returns the most recently
   * constructed helper.
   */
  private static AlarmDatabase instance;

  /**
   * The alarm's own id is stored explicitly, so it is also the SQLite row id; data holds the JSON
   * text passed to insert or update.
   */
  private String CREATE_TABLE_ALARM = "CREATE TABLE "+ TABLE_NAME +" ("
                                  + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                  + COL_DATA + " TEXT) ";

  AlarmDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    instance = this;
  }

  public static AlarmDatabase getInstance(Context context) {
    if (instance == null) {
      instance = new AlarmDatabase(context);
    }

    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL(CREATE_TABLE_ALARM);
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Upgrading discards every stored alarm and recreates an empty table.
    sqLiteDatabase.execSQL(String.format(" DROP TABLE IF EXISTS %s" , TABLE_NAME));
    onCreate(sqLiteDatabase);
    getAlarmList();
  }

  @SuppressWarnings("UnusedReturnValue")
  public int insert(int alarmId, String value) {
    // Returns the row id from _insert for an id not in the map, or 0 when a cached alarm is
    // updated.
    if (!alarmDataCache.containsKey(alarmId)) {
      return _insert(alarmId, value);
    } else {
      _update(alarmId, value);
      return 0;
    }
  }

  protected void _update(int id, String jsonModel) {
    String where = COL_ID + " = " + id;

    SQLiteDatabase database = null;

    try {
      Log.d(TAG, "update alarm: " + jsonModel);
      database = this.getWritableDatabase();

      ContentValues values = new ContentValues();
      values.put(COL_ID, id);
      values.put(COL_DATA, jsonModel);

      // Parsing happens before the map or the table changes, so malformed JSON goes to the catch
      // and leaves both untouched.
      JsonValue value = JsonParser.parse(jsonModel);

      // The map is written before the row, so if the table update then fails, the map holds the
      // new values while the table keeps the old row.
      alarmDataCache.put(id, new AlarmData(value));
      database.update(TABLE_NAME, values, where, null);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (database != null) {
        database.close();
      }
    }
  }

  /**
   * Same routing as insert, but with no return value.
   */
  public void update(int id, String value) {
    if (alarmDataCache.containsKey(id)) {
      _update(id, value);
    }
    else {
      _insert(id, value);
    }
  }

  protected int _insert(int id, String value) {
    SQLiteDatabase database = null;
    long rowId;
    try {
      Log.d(TAG, "insert alarm: " + value);
      database = this.getWritableDatabase();

      ContentValues values = new ContentValues();
      values.put(COL_ID, id);
      values.put(COL_DATA, value);

      JsonValue jsonValue = JsonParser.parse(value);

      alarmDataCache.put(id, new AlarmData(jsonValue));

      // A row already stored under this id is replaced.
      rowId = database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    } finally {
      if (database != null) {
        database.close();
      }
    }
    // The id is the INTEGER PRIMARY KEY, so a successful insert returns that same id; SQLite's
    // error result is -1, and an exception returns 0.
    return (int) rowId;
  }

  /**
   * Removes the row and the map entry only; any scheduled broadcast is cancelled by
   * AlarmUtils.stopAlarm before it calls delete.
   */
  protected void _delete(int alarmId) {
    String where = COL_ID + "=" + alarmId;

    SQLiteDatabase database = null;

    try {
      Log.d(TAG, "delete alarm: " + alarmId);
      database = this.getWritableDatabase();

      database.delete(TABLE_NAME, where, null);

      if (alarmDataCache.containsKey(alarmId)) {
        alarmDataCache.remove(alarmId);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (database != null) {
        database.close();
      }
    }
  }

  /**
   * A stored row not yet in the cache is loaded first; an id with no row is logged.
   */
  public void delete(int id) {
    if (getAlarmData(id) != null) {
      _delete(id);
    }
    else {
      Log.e(TAG, "delete: alarm not exists " + id);
    }
  }

  public ArrayList<AlarmData> getAlarmList() {
    ArrayList<AlarmData> alarms = new ArrayList<>();

    // The table is read until it has been read whole once; then the cache is the full set.
    if (allLoaded) {
      // A new list is built on each call, in the map's hash order rather than by id.
      for (AlarmData alarmData : alarmDataCache.values()) {
        alarms.add(alarmData);
      }
    } else {
      String selectQuery = "SELECT * FROM " + TABLE_NAME;

      SQLiteDatabase db = null;
      Cursor cursor = null;
      try {
        db = this.getWritableDatabase();
        cursor = db.rawQuery(selectQuery, null);

        // Column 0 is id and column 1 is data, following the CREATE TABLE order. Each row replaces
        // its map entry with a freshly parsed one, which has a new elapsedTimePoint.
        if (cursor.moveToFirst()) {
          do {
            int id = cursor.getInt(0);
            String jsonString = cursor.getString(1);
            JsonValue jsonValue = JsonParser.parse(jsonString);
            AlarmData alarmData = new AlarmData(jsonValue);
            alarmDataCache.put(id, alarmData);
            alarms.add(alarmData);
          } while (cursor.moveToNext());
        }
        // Reached only if every row parsed. After an exception allLoaded stays false, so the next
        // call queries again, and this call returns the rows read before the failure.
        allLoaded = true;
      } catch (Exception e) {
        Log.e(TAG, "getAlarmList: exception cause " + e.getCause() + " message " + e.getMessage());
      } finally {
        if (cursor != null) {
          cursor.close();
        }

        if (db != null) {
          db.close();
        }
      }
    }

    return alarms;
  }

  /**
   * Returns the cached alarm, or else the parsed row, or null when no row has this id or the query
   * fails. Only a found row is cached, so a missing id is queried again on every call.
   */
  public AlarmData getAlarmData(Integer alarmId) {
    if (alarmDataCache.containsKey(alarmId)) {
      return alarmDataCache.get(alarmId);
    }
    else {

      SQLiteDatabase db = null;
      AlarmData alarmData = null;

      Cursor cursor = null;
      try {
        db = this.getWritableDatabase();
        cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COL_ID + " = " + alarmId, null);

        if (cursor.moveToFirst()) {
          String jsonString = cursor.getString(1);
          JsonValue jsonValue = JsonParser.parse(jsonString);
          alarmData = new AlarmData(jsonValue);
          alarmDataCache.put(alarmId, alarmData);
        }

        return alarmData;
      } catch (Exception e) {
        Log.e(TAG, "getAlarm: exception cause " + e.getCause() + " message " + e.getMessage());
        e.printStackTrace();
        return alarmData;
      } finally {
        if (cursor != null) {
          cursor.close();
        }

        if (db != null) {
          db.close();
        }
      }
    }
  }
}
