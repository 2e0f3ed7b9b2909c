/*
 * Covers the app's first start. The dashboard sends an unregistered device to the installer, whose
 * pager syncs the study data, shows the registration form, posts it with the device's location and
 * shows a welcome before a filled dashboard opens. Other tests check the order of the form's
 * validation messages, the phone-state permission the installer needs before it builds its pager,
 * and the licence dialog the dashboard shows until it is accepted. Location, permissions and
 * dialogs come from Robolectric shadows, and the posted registration is read back through
 * HttpServer.
 */
package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnonix.mcqbook.activity.DashboardActivity;
import com.melnonix.mcqbook.activity.InstallerActivity;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.Preference;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 2 and 3: the first start, from the launcher through the installer back to the dashboard. */
public class LauncherTest extends AppTestBase {

    @Test
    public void firstStartRegistersTheDeviceAndOpensTheDashboard() throws Exception {
        // the device is at 23.81 N, 90.41 E
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled and given the same fix, so the outcome does not depend on
        // which provider the installer listens to.
        List<String> providers = Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
        for (String provider : providers) {
            locations.setProviderEnabled(provider, true);
        }
        // On an unregistered launch, the dashboard's next started activity is the installer.
        DashboardActivity dashboard = launch();
        InstallerActivity installer = next(dashboard, InstallerActivity.class);
        for (String provider : providers) {
            Location fix = new Location(provider);
            fix.setLatitude(23.81);
            fix.setLongitude(90.41);
            // The fixes are sent only after the installer exists, so that its location listeners
            // receive them.
            locations.simulateLocation(fix);
        }
        idle();

        // Page 1 synced the study info and moved on to the form, with a check box per unit.
        assertEquals(InstallerActivity.INSTALLER_PAGE_MY_ACCOUNT, installer.getInstallerViewPager().getCurrentItem());
        // The sync page moved on without any input once it had the data.
        View form = installer.findViewById(R.id.optionsContainer);
        assertEquals(View.VISIBLE, form.getVisibility());
        // Each unit's check box is labelled with its question count.
        assertTrue(texts(form).contains("Science unit (6 questions)"));

        type(installer, R.id.etUserName, "Karim Ahmed");
        type(installer, R.id.etUserEmail, "karim@example.org");
        type(installer, R.id.etPhoneNumber, "01800000000");
        click(form, "Science unit (6 questions)");
        // Both units are checked, which produces the unit ids 11 and 12 asserted at the end.
        click(form, "Arts unit (1 questions)");
        // back to the first page, which syncs again and returns to the form as it was left
        installer.getInstallerViewPager().setCurrentItem(InstallerActivity.INSTALLER_PAGE_SYNC);
        idle();
        assertEquals(InstallerActivity.INSTALLER_PAGE_MY_ACCOUNT, installer.getInstallerViewPager().getCurrentItem());
        // Three children remain, one per unit, so syncing again did not add a second set of check
        // boxes.
        assertEquals(3, ((android.view.ViewGroup) form).getChildCount());
        click(installer.getWindow().getDecorView(), "Register");

        // A successful post moves the pager to the welcome page with the server's message.
        assertEquals(InstallerActivity.INSTALLER_PAGE_WELCOME, installer.getInstallerViewPager().getCurrentItem());
        assertEquals("Welcome, Karim Ahmed. Your trial account is ready.",
                ((android.widget.TextView) installer.findViewById(R.id.tvServerMessage)).getText().toString());
        HashMap<String, String> haveAccount = new HashMap<>();
        haveAccount.put("have-account", "1");
        JSONObject account = new JSONObject(HttpServer.request(HttpUrl.getRegistrationUrl(), haveAccount)).getJSONObject("params");
        // The registration was posted with the fix's longitude 90.41 and latitude 23.81.
        assertEquals("90.41|23.81", account.getString("longitude") + "|" + account.getString("latitude"));

        click(installer.getWindow().getDecorView(), "Done");
        // Done finishes the installer and starts a new dashboard.
        assertTrue(installer.isFinishing());
        DashboardActivity home = next(installer, DashboardActivity.class);

        assertEquals("Karim Ahmed", home.getUserName());
        assertEquals("0", home.getUserType());
        assertEquals(Arrays.asList(11L, 12L), Preference.instance.getUnitIds());
        // the two fixed images and the stand-in's two cards
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // The new dashboard shows the same four items as after a registered launch.
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void registrationChecksTheFormBeforeItPosts() {
        InstallerActivity installer = next(launch(), InstallerActivity.class);
        View root = installer.getWindow().getDecorView();

        // Each click reports only the first problem, in the order name, email presence, email
        // format, then units.
        click(root, "Register");
        assertEquals("Name is required", lastAlert(installer));
        type(installer, R.id.etUserName, "Karim Ahmed");
        click(root, "Register");
        assertEquals("Email is required", lastAlert(installer));
        type(installer, R.id.etUserEmail, "karim at example");
        click(root, "Register");
        assertEquals("Incorrect email address", lastAlert(installer));
        // A mixed-case address with dots, a hyphen and a multi-part domain passes the format
        // check, because the next message is about units.
        type(installer, R.id.etUserEmail, "Karim.Ahmed@mail-2.Example.ac.bd");
        click(root, "Register");
        assertEquals("Unit is required", lastAlert(installer));
        // still on the form: nothing was posted
        assertEquals(InstallerActivity.INSTALLER_PAGE_MY_ACCOUNT, installer.getInstallerViewPager().getCurrentItem());

        // an existing account skips the form; the stand-in knows none for this device
        click(root, "I have an account");
        // With an existing account the form is hidden, and Register looks up an account for the
        // device instead.
        assertEquals(View.GONE, installer.findViewById(R.id.llUserForm).getVisibility());
        click(root, "Register");
        assertEquals("No account was found for this device", lastAlert(installer));
    }

    @Test
    public void installerNeedsThePhoneStatePermission() {
        DashboardActivity dashboard = launch();
        // The permission is denied before the installer starts, so the installer never builds its
        // pager.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        InstallerActivity installer = next(dashboard, InstallerActivity.class);
        assertNull(installer.getInstallerViewPager());

        // The callback is called directly with a denial, as the system would call it.
        installer.onRequestPermissionsResult(installer.PERMISSION_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Phone State permission is required for this app", lastAlert(installer));
        // There is still no pager after the denial, so the installer does not go on without the
        // permission.
        assertNull(installer.getInstallerViewPager());
    }

    @Test
    public void licenceAgreementStaysUntilAcceptedAndDecliningCloses() {
        // A dashboard with no accepted licence shows the agreement as soon as it is created.
        DashboardActivity declined = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        // nothing starts behind the agreement
        assertNull(shadowOf(declined).getNextStartedActivity());
        // Declining closes the dashboard.
        eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declined.isFinishing());

        // declining kept nothing: the next start asks again; accepting is kept
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting lets this dashboard go on and start its next screen.
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // After the reset, a null latest dialog means this third dashboard showed no agreement,
        // because the acceptance was kept.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The dashboard that accepted keeps running.
        assertFalse(controller.get().isFinishing());
    }
}
