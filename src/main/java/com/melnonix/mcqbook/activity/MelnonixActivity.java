/*
 * Base class for the app's activities. A subclass calls prepare with its layout, and prepare sets
 * up the toolbar, snackbar host, preferences and telephony manager. Any method that uses those
 * fields, such as alert or the user getters, throws NullPointerException if prepare has not run
 * first. The sync methods all follow one path: HttpServer fetches JSON, write stores it in a
 * private file named in Constant, and Cache parses it. McqApplication reads the same files back at
 * the next startup. Account syncing instead stores fields in shared preferences and rebuilds
 * Preference's unit list, and DownloadImage loads a bitmap off the main thread.
 */
package com.melnonix.mcqbook.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.McqApplication;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.Parameter;
import com.melnonix.mcqbook.util.Preference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class MelnonixActivity extends AppCompatActivity {

    /**
     * Kept for subclasses; it is null when the activity is created fresh rather than restored.
     */
    protected Bundle savedInstanceState;
    protected Toolbar toolbar;
    protected McqApplication mcqApplication;
    TelephonyManager telephonyManager;

    private CoordinatorLayout coordinatorLayout;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @CallSuper
    protected void prepare(@LayoutRes int layoutResID) {
        setContentView(layoutResID);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.mcqApplication = (McqApplication) getApplication();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        sharedPreferences = getSharedPreferences(Constant.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Loads a class by the name held in the dashboard string resource; any failure is swallowed
     * and null is returned, so callers must check for null.
     */
    protected Class getDashboardClass() {
        Class clazz = null;

        try {
            clazz = Class.forName(getResources().getString(R.string.dashboard));
        } catch (Exception e) { }

        return clazz;
    }

    public final Toolbar getToolbar() {
        return this.toolbar;
    }

    public final SharedPreferences getSharedPreferences() {
        return this.sharedPreferences;
    }

    /**
     * These getters return "" when no account has been synced yet.
     */
    public final String getUserType() {
        return sharedPreferences.getString(Constant.SHARED_PREFERENCE_KEY_USER_TYPE, "");
    }

    public final String getUserStatus() {
        return sharedPreferences.getString(Constant.SHARED_PREFERENCE_KEY_USER_STATUS, "");
    }

    public final String getUserName() {
        return sharedPreferences.getString(Constant.SHARED_PREFERENCE_KEY_USER_NAME, "");
    }

    public final String getUserEmail() {
        return sharedPreferences.getString(Constant.SHARED_PREFERENCE_KEY_USER_EMAIL, "");
    }

    public final String getUserPhoneNumber() {
        return sharedPreferences.getString(Constant.SHARED_PREFERENCE_KEY_USER_PHONE_NUMBER, "");
    }

    public final String getUserDeviceId() {
        return sharedPreferences.getString(Constant.SHARED_PREFERENCE_KEY_USER_DEVICE_ID, "");
    }

    public final String getUserStartDate() {
        return sharedPreferences.getString(Constant.SHARED_PREFERENCE_KEY_USER_DATE_START, "");
    }

    public final String getUserExpireDate() {
        return sharedPreferences.getString(Constant.SHARED_PREFERENCE_KEY_USER_DATE_EXPIRE, "");
    }

    /**
     * Maps a numeric student type to a label, such as 2 to "Premium"; getUserType returns a
     * String, so a caller must parse it before calling this.
     */
    public final static String getUserTypeName(int userType) {
        String typeName = "";

        switch(userType) {
            case Constant.STUDENT_TYPE_TRIAL: typeName = "Trial"; break;
            case Constant.STUDENT_TYPE_FREE: typeName = "Free"; break;
            case Constant.STUDENT_TYPE_PREMIUM: typeName = "Premium"; break;
            case Constant.STUDENT_TYPE_GOLD: typeName = "Gold"; break;
        }

        return typeName;
    }

    /**
     * Returns 0 when no update time has ever been stored.
     */
    public final long getRegularCacheUpdateTime() {
        return sharedPreferences.getLong(Constant.SHARED_PREFERENCE_KEY_REGULAR_CACHE_UPDATE_TIME, 0);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background; any
     * exception here is swallowed, so a failed save goes unnoticed.
     */
    public final void updateRegularCacheUpdateTime(long datestamp) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences().edit();

            editor.putLong(Constant.SHARED_PREFERENCE_KEY_REGULAR_CACHE_UPDATE_TIME, datestamp);

            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * On Android this call needs the READ_PHONE_STATE permission.
     */
    public final String getTelephonyDeviceId() {
        return telephonyManager.getDeviceId();
    }

    /**
     * All alert overloads show a long snackbar restyled by decorateSnackbar; this one takes plain
     * text.
     */
    public final void alert(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        decorateSnackbar(snackbar);
        snackbar.show();
    }

    public final void alert(String message, Snackbar.Callback callback) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setCallback(callback);
        decorateSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * Shows only message.text; any other fields of Message are ignored.
     */
    public final void alert(Message message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message.text, Snackbar.LENGTH_LONG);
        decorateSnackbar(snackbar);
        snackbar.show();
    }

    public final void decorateSnackbar(Snackbar snackbar) {
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Finds the snackbar's own text view by the design library's snackbar_text id so its font
        // colour can be changed.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorPrimaryFont));
    }

    /**
     * True only when an active network reports it is connected; it does not prove the server can
     * be reached.
     */
    public final boolean isNetworkReachable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Checks only that the file exists, not its contents, and shows the sync prompt when it is
     * absent.
     */
    public final boolean hasPrimaryCache() {
        boolean pass = false;
        try {
            File file = getBaseContext().getFileStreamPath(Constant.FILE_NAME_PRIMARY_CACHE);
            if(!file.exists()) {
                alert("Please run: Sync Study Info");
            } else {
                pass = true;
            }
        } catch (Exception e) {
            alert("Please run: Sync Study Info");
        }
        return pass;
    }

    /**
     * Checks only for null; a non-null but empty unit list still passes.
     */
    public final boolean hasStudySetting() {
        boolean pass = false;

        if(Preference.instance.getBoardId() == null) {
            alert("University not selected, Check your Study Settings");
        } else if (Preference.instance.getUnitIds() == null) {
            alert("Unit not selected, Check your Study Settings");
        } else {
            pass = true;
        }

        return pass;
    }

    /**
     * An empty response keeps the old file and cache. Otherwise the file is replaced before
     * parsing, so a response that fails to parse is still saved to disk and read again at the next
     * start.
     */
    public final void syncPrimaryCache() throws Exception {
        String json = HttpServer.request(HttpUrl.getPrimaryCacheUrl());

        if(json.length() > 0) {
            write(Constant.FILE_NAME_PRIMARY_CACHE, json);
            Cache.instance.resolvePrimaryCache(json);
        }
    }

    public final void syncSecondaryCache() throws Exception {
        String json = HttpServer.request(HttpUrl.getSecondaryCacheUrl());

        if(json.length() > 0) {
            write(Constant.FILE_NAME_SECONDARY_CACHE, json);
            Cache.instance.resolveSecondaryCache(json);
        }
    }

    /**
     * Unlike the primary and secondary syncs, there is no length check here, so an empty response
     * overwrites the stored file.
     */
    public void syncRegularCache() throws Exception {
        String json = HttpServer.request(HttpUrl.getRegularCacheUrl());
        write(Constant.FILE_NAME_REGULAR_CACHE, json);
        Cache.instance.resolveRegularCache(json);
    }

    public void syncContestCache() throws Exception {
        HashMap<String,String> params = new HashMap<>();
        String json = HttpServer.request(HttpUrl.getContestLineUrl(), params);
        write(Constant.FILE_NAME_CONTEST_CACHE, json);
        Cache.instance.resolveContestCache(json);
    }

    public void syncModelTestCache() throws Exception {
        HashMap<String,String> params = new HashMap<>();
        String json = HttpServer.request(HttpUrl.getTreeUrl(), params);
        write(Constant.FILE_NAME_MODEL_TEST_CACHE, json);
        Cache.instance.resolveModelTestCache(json);
    }

    /**
     * Expects camelCase keys. getString throws JSONException on any missing key before apply()
     * runs, so a partial response saves none of the fields.
     */
    public void syncAccountCache() throws Exception {
        String json = HttpServer.request(HttpUrl.getAccountUrl());
        JSONObject jObject = new JSONObject(json);

        SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_TYPE, jObject.getString("type"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_STATUS, jObject.getString("status"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_NAME, jObject.getString("name"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_EMAIL, jObject.getString("email"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_PHONE_NUMBER, jObject.getString("phone"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_DEVICE_ID, jObject.getString("deviceId"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_UNIT_IDS, jObject.getString("unitIds"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_DATE_START, jObject.getString("dateStart"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_DATE_EXPIRE, jObject.getString("dateExpire"));

        editor.apply();

        Preference.instance.removeAllUnitId();
        // "3,7" puts 3 and 7 in Preference and leaves Parameter's unit unchanged; "5" also sets
        // Parameter's unit to 5; "" yields an empty array and leaves Preference cleared.
        String [] unitIdArray = TextUtils.split(jObject.getString("unitIds"), ",");
        if (unitIdArray.length > 0) {
            for (String uid: unitIdArray) {
                Preference.instance.addUnitId(Long.parseLong(uid));
            }
            if (unitIdArray.length == 1) {
                Parameter.instance.setUnitId(Long.parseLong(unitIdArray[0]));
            }
        }
    }

    /**
     * Same steps as syncAccountCache but reads snake_case keys, such as device_id and unit_ids,
     * from a JSON object the caller supplies.
     */
    public void updateAccount(JSONObject jObject) throws Exception {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_TYPE, jObject.getString("type"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_STATUS, jObject.getString("status"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_NAME, jObject.getString("name"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_EMAIL, jObject.getString("email"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_PHONE_NUMBER, jObject.getString("phone"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_DEVICE_ID, jObject.getString("device_id"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_UNIT_IDS, jObject.getString("unit_ids"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_DATE_START, jObject.getString("date_start"));
        editor.putString(Constant.SHARED_PREFERENCE_KEY_USER_DATE_EXPIRE, jObject.getString("date_expire"));

        editor.apply();

        Preference.instance.removeAllUnitId();
        String [] unitIdArray = TextUtils.split(jObject.getString("unit_ids"), ",");
        if (unitIdArray.length > 0) {
            for (String uid: unitIdArray) {
                Preference.instance.addUnitId(Long.parseLong(uid));
            }
            // A single unit is preselected, the same rule McqApplication.onCreate applies at
            // startup.
            if (unitIdArray.length == 1) {
                Parameter.instance.setUnitId(Long.parseLong(unitIdArray[0]));
            }
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file, and the stream is closed by try-with-resources even
     * if the write fails.
     */
    public final void write(String location, String content) throws Exception {
        try (FileOutputStream fos = openFileOutput(location, Context.MODE_PRIVATE)) {
            fos.write(content.getBytes());
        }
    }

    /**
     * A non-static inner class, so each task holds a reference to its enclosing activity until it
     * finishes.
     */
    public class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;

        public DownloadImage(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                // Only urls[0] is used; decodeStream returns null for data that is not an image,
                // and any exception also leaves bitmap null.
                try (InputStream in = new java.net.URL(urls[0]).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null result clears whatever image the view was showing.
            bmImage.setImageBitmap(result);
        }
    }
}
