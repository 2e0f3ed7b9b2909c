package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnonix.mcqbook.activity.DashboardActivity;
import com.melnonix.mcqbook.activity.InstallerActivity;
import com.melnonix.mcqbook.util.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Jobs 2 and 3: the first start, from the launcher through the installer back to the dashboard. */
public class LauncherTest extends AppTestBase {

    @Test
    public void firstStartRegistersTheDeviceAndOpensTheDashboard() {
        DashboardActivity dashboard = launch();
        InstallerActivity installer = next(dashboard, InstallerActivity.class);

        // Page 1 synced the study info and moved on to the form, with a check box per unit.
        assertEquals(InstallerActivity.INSTALLER_PAGE_MY_ACCOUNT, installer.getInstallerViewPager().getCurrentItem());
        View form = installer.findViewById(R.id.optionsContainer);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertTrue(texts(form).contains("Science unit (6 questions)"));

        type(installer, R.id.etUserName, "Karim Ahmed");
        type(installer, R.id.etUserEmail, "karim@example.org");
        type(installer, R.id.etPhoneNumber, "01800000000");
        click(form, "Science unit (6 questions)");
        click(form, "Arts unit (1 questions)");
        click(installer.getWindow().getDecorView(), "Register");

        assertEquals(InstallerActivity.INSTALLER_PAGE_WELCOME, installer.getInstallerViewPager().getCurrentItem());
        assertEquals("Welcome, Karim Ahmed. Your trial account is ready.",
                ((android.widget.TextView) installer.findViewById(R.id.tvServerMessage)).getText().toString());

        click(installer.getWindow().getDecorView(), "Done");
        assertTrue(installer.isFinishing());
        DashboardActivity home = next(installer, DashboardActivity.class);

        assertEquals("Karim Ahmed", home.getUserName());
        assertEquals("0", home.getUserType());
        assertEquals(Arrays.asList(11L, 12L), Preference.instance.getUnitIds());
        // the two fixed images and the stand-in's two cards
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void registrationChecksTheFormBeforeItPosts() {
        InstallerActivity installer = next(launch(), InstallerActivity.class);
        View root = installer.getWindow().getDecorView();

        click(root, "Register");
        assertEquals("Name is required", lastAlert(installer));
        type(installer, R.id.etUserName, "Karim Ahmed");
        click(root, "Register");
        assertEquals("Email is required", lastAlert(installer));
        type(installer, R.id.etUserEmail, "karim at example");
        click(root, "Register");
        assertEquals("Incorrect email address", lastAlert(installer));
        type(installer, R.id.etUserEmail, "karim@example.org");
        click(root, "Register");
        assertEquals("Unit is required", lastAlert(installer));
        // still on the form: nothing was posted
        assertEquals(InstallerActivity.INSTALLER_PAGE_MY_ACCOUNT, installer.getInstallerViewPager().getCurrentItem());

        // an existing account skips the form; the stand-in knows none for this device
        click(root, "I have an account");
        assertEquals(View.GONE, installer.findViewById(R.id.llUserForm).getVisibility());
        click(root, "Register");
        assertEquals("No account was found for this device", lastAlert(installer));
    }

    @Test
    public void installerNeedsThePhoneStatePermission() {
        DashboardActivity dashboard = launch();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        InstallerActivity installer = next(dashboard, InstallerActivity.class);
        assertNull(installer.getInstallerViewPager());

        installer.onRequestPermissionsResult(installer.PERMISSION_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Phone State permission is required for this app", lastAlert(installer));
        assertNull(installer.getInstallerViewPager());
    }

    @Test
    public void licenceAgreementStaysUntilAcceptedAndDecliningCloses() {
        DashboardActivity declined = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        // nothing starts behind the agreement
        assertNull(shadowOf(declined).getNextStartedActivity());
        eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declined.isFinishing());

        // declining kept nothing: the next start asks again; accepting is kept
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(controller.get().isFinishing());
    }
}
