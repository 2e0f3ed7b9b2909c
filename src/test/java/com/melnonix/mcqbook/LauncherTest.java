package com.melnonix.mcqbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.melnonix.mcqbook.activity.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LauncherTest extends AppTestBase {

    @Test
    public void launcherShowsItsLayoutAndTheLicenceAgreement() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertNotNull(dashboard.findViewById(R.id.drawer_layout));
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
    }
}
