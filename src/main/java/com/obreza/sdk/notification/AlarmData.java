/*
 * Holds one alarm's settings, read key by key from a parsed JSON object through the static
 * getters, which the constructor calls in turn. At construction the countdown becomes an absolute
 * point on the elapsed-realtime clock. getRealInterval turns the interval unit and count into
 * milliseconds for repeating alarms. generateTestData builds a JSON string with the same keys, so
 * its output parses back into this type.
 */
package com.obreza.sdk.notification;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import json.JsonParser;
import json.JsonValue;

public class AlarmData {
  protected static final String KEY_ID = "id";
  protected static final String KEY_TAG = "tag";
  protected static final String KEY_TITLE = "title";
  protected static final String KEY_CONTENT = "content";
  protected static final String KEY_CHANNEL = "channel";
  protected static final String KEY_VIBRATE = "vibrate";
  protected static final String KEY_REPEAT_TYPE = "repeat_type";
  protected static final String KEY_INTERVAL = "interval";
  protected static final String KEY_INTERVAL_PARAMS = "interval_params";
  protected static final String KEY_COUNTDOWN = "count_down";

  public int id;
  public String tag;
  public String title;
  public String content;
  public String channel;
  public int vibrate;
  public String interval;
  public int intervalParams;
  public String repeatType;
  /**
   * Milliseconds on the SystemClock.elapsedRealtime clock at which the alarm first fires; it is
   * not stored in the JSON and is recomputed on every construction.
   */
  public long elapsedTimePoint;

  AlarmData(JsonValue value) {
    id = getId(value);
    tag = getTag(value);
    title = getTitle(value);
    content = getContent(value);
    channel = getChannel(value);
    vibrate = getVibrate(value);
    // The countdown is added to the current elapsed time, so each AlarmData built from the same
    // JSON, such as one reloaded from the database later, gets a new trigger point; count_down 10
    // fires 10 ms after this line runs.
    elapsedTimePoint = SystemClock.elapsedRealtime() + getCountDown(value);
    interval = getInterval(value);
    intervalParams = getIntervalParams(value);
    repeatType = getRepeatType(value);
  }

  /**
   * Builds JSON for an alarm with the given id that repeats every minute: interval_params 1 with
   * minutely gives 60,000 ms in getRealInterval.
   */
  public static String generateTestData(int id) {
    Map<String, Object> map = new HashMap<>();

    map.put(KEY_ID, id);
    map.put(KEY_TAG, "test");
    map.put(KEY_TITLE, "test");
    map.put(KEY_CONTENT, "折叠状态下，可能会展示一些基础信息");
    map.put(KEY_CHANNEL, "com.ybxz.9m");
    map.put(KEY_INTERVAL, "minutely");
    map.put(KEY_INTERVAL_PARAMS, 1);
    map.put(KEY_VIBRATE, 50);
    map.put(KEY_COUNTDOWN, 10);
    map.put(KEY_REPEAT_TYPE, "repeat");

    return JsonParser.toJson(map);
  }

  // Interval in milliseconds; an unknown unit uses intervalParams as is.
  long getRealInterval() {
    // Held as a long so each multiplication below runs in long arithmetic; the largest factor, a
    // week, is 604,800,000 and still fits in an int. Example: intervalParams 5 with hourly gives 5
    // × 3,600,000 = 18,000,000 ms.
    long intervalMillis = intervalParams;
    switch (interval) {
      case "minutely":
        intervalMillis *= 1000 * 60;
        break;
      case "hourly":
        intervalMillis *= 1000 * 60 * 60;
        break;
      case "daily":
        intervalMillis *= 1000 * 60 * 60 * 24;
        break;
      case "weekly":
        intervalMillis *= 1000 * 60 * 60 * 24 * 7;
        break;
    }
    return intervalMillis;
  }

  @Override
  public String toString() {
    return "AlarmModel{"
        + "id="
        + id
        + ", tag='"
        + tag
        + '\''
        + ", title='"
        + title
        + '\''
        + ", content='"
        + content
        + '\''
        + ", vibrate="
        + vibrate
        + ", repeatType='"
        + repeatType
        + '\''
        + ", interval="
        + interval
        + ", interval_params="
        + intervalParams
        + '}';
  }

  /**
   * Any positive vibrate value turns vibration on; zero or a negative value turns it off.
   */
  boolean isVibrate() {
    return vibrate > 0;
  }

  /**
   * Each getter reads one key from the given JSON object and adds no default of its own.
   */
  public static int getId(JsonValue jsonValue) {
    return jsonValue.getInt(KEY_ID);
  }

  public static String getTag(JsonValue jsonValue) {
    return jsonValue.getString(KEY_TAG);
  }

  public static String getTitle(JsonValue jsonValue) {
    return jsonValue.getString(KEY_TITLE);
  }

  public static String getContent(JsonValue jsonValue) {
    return jsonValue.getString(KEY_CONTENT);
  }

  public static String getChannel(JsonValue jsonValue) {
    return jsonValue.getString(KEY_CHANNEL);
  }

  public static int getVibrate(JsonValue jsonValue) {
    return jsonValue.getInt(KEY_VIBRATE);
  }

  public static int getCountDown(JsonValue jsonValue) {
    return jsonValue.getInt(KEY_COUNTDOWN);
  }

  public static String getInterval(JsonValue jsonValue) {
    return jsonValue.getString(KEY_INTERVAL);
  }

  public static int getIntervalParams(JsonValue jsonValue) {
    return jsonValue.getInt(KEY_INTERVAL_PARAMS);
  }

  public static String getRepeatType(JsonValue jsonValue) {
    return jsonValue.getString(KEY_REPEAT_TYPE);
  }
}
