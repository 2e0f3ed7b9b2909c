package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnonix.mcqbook.activity.DashboardActivity;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.Parameter;
import com.melnonix.mcqbook.util.Preference;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mcqservice.StandInServer;

/**
 * Runs the app in Robolectric against the stand-in server: AsyncTasks run inline, the phone-state
 * and location permissions are granted and every test has a device id of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static int devices = 0;
    protected String deviceId;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void prepareDevice() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        deviceId = "device-" + (++devices) + "-" + System.nanoTime();
        TelephonyManager telephonyManager = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setDeviceId(deviceId);
        // The app keeps its state in singletons, which outlive a test: start each test afresh.
        McqApplication.setCacheCollected(false);
        Parameter.instance.reset();
        Parameter.instance.setUnitId(null);
        Parameter.instance.setPaperId(null);
        Preference.instance.removeAllUnitId();
        Cache.instance.resolvePrimaryCache("");
        Cache.instance.resolveRegularCache("");
        Cache.instance.resolveModelTestCache("");
        Cache.instance.resolveContestCache("");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and accepts the licence agreement, as a user does on a first start. */
    protected DashboardActivity launch() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return controller.get();
    }

    /** Presses a button of the dialog shown last. */
    protected static void pressDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** The launcher in a later process: the caches are synced again, the licence is accepted. */
    protected static DashboardActivity launchAgain() {
        McqApplication.setCacheCollected(false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        return dashboard;
    }

    /** A device registered with the stand-in for these units, then the launcher. */
    protected DashboardActivity launchRegistered(String unitIds) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("have-account", "0");
        params.put("name", "Nadia Rahman");
        params.put("email", "nadia@example.org");
        params.put("phone", "01711000000");
        params.put("unit-ids", unitIds);
        HttpServer.request(HttpUrl.getRegistrationUrl(), params);
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE)
                .edit().putString(Constant.SHARED_PREFERENCE_KEY_USER_DEVICE_ID, deviceId).commit();
        return launch();
    }

    /** Picks a drawer item and returns the screen it opened. */
    protected <T extends Activity> T openFromDrawer(DashboardActivity dashboard, int itemId, Class<T> screen) {
        NavigationView navigationView = dashboard.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        return next(dashboard, screen);
    }

    /** The screen that activity started last, created and shown. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the view below root whose text is this, as a user taps a button or check box. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        idle();
    }

    protected static View findByText(View view, String text) {
        return find(view, text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void type(Activity activity, int editTextId, String text) {
        ((TextView) activity.findViewById(editTextId)).setText(text);
    }

    /** The text of the last Snackbar the screen shows. */
    protected static String lastAlert(Activity activity) {
        idle();
        List<String> alerts = new ArrayList<>();
        collectAlerts(activity.getWindow().getDecorView(), alerts);
        return alerts.isEmpty() ? null : alerts.get(alerts.size() - 1);
    }

    private static void collectAlerts(View view, List<String> alerts) {
        if (view.getId() == R.id.snackbar_text) {
            alerts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAlerts(((ViewGroup) view).getChildAt(i), alerts);
            }
        }
    }

    /** Lays the list out on a phone-sized screen and returns its rows. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Destroys the screen that is finishing and checks that its first row's countdown stopped. */
    protected static void assertCountdownStopsAtDestroy(Activity screen, RecyclerView list) {
        TextView countdown = rows(list).get(0).findViewById(R.id.tvRightLabel);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        String shown = countdown.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, countdown.getText().toString());
    }

    /** The rows' texts, one line a row. */
    protected static List<String> rowTexts(RecyclerView list) {
        List<String> lines = new ArrayList<>();
        for (View row : rows(list)) {
            lines.add(android.text.TextUtils.join("|", texts(row)).trim());
        }
        return lines;
    }

    /** Taps the row that shows this title. */
    protected static void tapRow(RecyclerView list, String title) {
        for (View row : rows(list)) {
            if (texts(row).contains(title)) {
                row.performClick();
                idle();
                rows(list);     // the next frame lays the new rows out
                return;
            }
        }
        throw new AssertionError("no row shows " + title + " in " + rowTexts(list));
    }

    /** The texts of all TextViews below the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
