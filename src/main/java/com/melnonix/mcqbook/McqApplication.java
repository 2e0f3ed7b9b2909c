/*
 * Runs once when the process starts. It loads five JSON cache files from private storage into the
 * Cache singleton, then restores the saved board and unit selection into Preference and copies it
 * into Parameter. All loading steps share one try block, and readCache throws when a file is
 * absent. So a missing earlier file skips every later cache and the preference restore, without
 * any error reaching the user. Static getters expose the application context, the store id and a
 * cache-collected flag for other classes.
 */
package com.melnonix.mcqbook;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.Parameter;
import com.melnonix.mcqbook.util.Preference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class McqApplication extends Application {

    /**
     * Fixed build-time choices of mode and flow taken from Constant; the three booleans are
     * constants too, so they cannot change at runtime.
     */
    public static final byte APP_FOR = Constant.APP_FOR_ARTEFACT_PLUS;
    public static final byte APP_MODE = Constant.APP_MODE_BOARD_UNIT;
    public static final byte ACTIVITY_FLOW_TYPE = Constant.ACTIVITY_FLOW_TYPE_UNIVERSITY;
    public static final boolean ALLOW_MULTIPLE_UNIT_SELECTION = true;
    public static final boolean ALLOW_MULTIPLE_SUBJECT_SELECTION = false;
    public static final boolean ALLOW_CHAPTER_SELECTION = true;

    /**
     * Set in onCreate; getContext returns null if called before the application has been created.
     */
    private static Context context;
    private static Long storeId;
    /**
     * Starts false and changes only through setCacheCollected.
     */
    private static boolean cacheCollected = false;

    @Override
    public void onCreate() {
        super.onCreate();

        this.context = getApplicationContext();
        // This parse sits outside the try block, so a store_id resource that is not a valid long
        // throws NumberFormatException out of onCreate.
        this.storeId = Long.parseLong(getString(R.string.store_id));

        // Order matters: primary is read first, so without that file nothing after it runs and
        // Preference keeps its defaults.
        try {
            String json = readCache(Constant.FILE_NAME_PRIMARY_CACHE);
            Cache.instance.resolvePrimaryCache(json);

            json = readCache(Constant.FILE_NAME_SECONDARY_CACHE);
            Cache.instance.resolveSecondaryCache(json);

            json = readCache(Constant.FILE_NAME_REGULAR_CACHE);
            Cache.instance.resolveRegularCache(json);

            json = readCache(Constant.FILE_NAME_MODEL_TEST_CACHE);
            Cache.instance.resolveModelTestCache(json);

            json = readCache(Constant.FILE_NAME_CONTEST_CACHE);
            Cache.instance.resolveContestCache(json);

            SharedPreferences settings = getSharedPreferences(Constant.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
            Long boardId = settings.getLong(Constant.SHARED_PREFERENCE_KEY_BOARD_ID, 0);
            // Android's TextUtils.split returns an empty array for "", so an unset key restores no
            // units; "3,7" gives ["3","7"].
            String[] unitIdArray = TextUtils.split(settings.getString(Constant.SHARED_PREFERENCE_KEY_UNIT_IDS, ""), ",");

            if(boardId > 0) {
                Preference.instance.setBoardId(boardId);
            }

            // The list is cleared before adding, so it ends up holding only the ids read from
            // storage.
            Preference.instance.removeAllUnitId();
            if (unitIdArray.length > 0) {
                for (String uid: unitIdArray) {
                    // A non-numeric entry throws NumberFormatException here; the catch below then
                    // skips the Parameter setup.
                    Preference.instance.addUnitId(Long.parseLong(uid));
                }
            }

            Parameter.instance.setBoardId(Preference.instance.getBoardId());
            // A unit is preselected only when exactly one id was stored; with zero or several ids,
            // Parameter's unit id is left as it was.
            if(Preference.instance.getUnitIds().size() == 1) {
                Parameter.instance.setUnitId(Preference.instance.getUnitIds().get(0));
            }
        } catch(Exception e) {
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Long getStoreId() {
        return storeId;
    }

    public static boolean isCacheCollected() {
        return cacheCollected;
    }

    public static void setCacheCollected(boolean flag) {
        cacheCollected = flag;
    }

    /**
     * Throws with a sync message when the file is absent, otherwise returns the whole file as one
     * string.
     */
    public String readCache(String location) throws Exception {
        File file = getBaseContext().getFileStreamPath(location);
        if(!file.exists()) {
            throw new Exception("Please run Sync to update with server");
        }

        FileInputStream in = openFileInput(location);
        // The reader uses the platform default charset, matching getBytes() in
        // MelnonixActivity.write, so the text written on the device reads back unchanged.
        InputStreamReader inputStreamReader = new InputStreamReader(in);
        try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

            StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops line breaks, so lines are joined with no separator; for JSON this is
            // harmless because newlines between tokens carry no meaning.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        }
    }
}
