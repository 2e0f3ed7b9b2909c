/*
 * Runs the main screen, with a navigation drawer and a two-column grid of notices. Start-up passes
 * two gates: the licence must be accepted and a device id must exist. Then, once per process as
 * flagged in McqApplication, CacheFeeder fills Cache in the background before the grid is built.
 * Drawer items reset Parameter, record a drawer action for the content screens and open the
 * matching activity or web page.
 */
package com.melnonix.mcqbook.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.McqApplication;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.adapter.DashboardAdapter;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.Eula;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.Parameter;

public class DashboardActivity extends MelnonixActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Shared by back handling, navigation selection and the notice adapter.
     */
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepare(R.layout.activity_dashboard);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's icon; syncState sets that icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Eula eula = new Eula(this);
        // Nothing starts until the licence is accepted; accepting recreates this screen.
        if (!eula.show()) {
            return;
        }

        // Nothing is loaded or built until a device id exists. With an empty id the installer
        // registers the device first and then reopens this screen.
        if (getUserDeviceId().length() > 0) {
            // The cache flag decides the path: if unset, the grid is built only after CacheFeeder
            // finishes; if set, it is built at once from what Cache already holds.
            if (!McqApplication.isCacheCollected()) {
                new DashboardActivity.CacheFeeder(this).execute();
            } else {
                createDashboardView();
            }
        } else {
            // This screen stays open under the installer.
            startActivity(new Intent(this, InstallerActivity.class));
        }
    }

    /**
     * Creates Dashboard View
     * <p>
     * Methods:
     * - 1. List of notices and description of the notice
     */
    public void createDashboardView() {
        // Notices from Cache are laid out in two vertical staggered columns. The adapter also gets
        // the drawer.
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DashboardAdapter mAdapter = new DashboardAdapter(this, Cache.instance.getNotices());
        mAdapter.setDrawer(drawer);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @CallSuper
    @Nullable
    protected Intent getNavigationIntent(MenuItem item) {
        Intent intent = null;

        if (item.getItemId() == R.id.nav_book) {
            intent = new Intent(this, BookActivity.class);
            Parameter.instance.setDrawerAction(Constant.DRAWER_ACTION_BOOKS);
        } else if (item.getItemId() == R.id.nav_previous_year) {
            intent = new Intent(this, PastPaperActivity.class);
            Parameter.instance.setDrawerAction(Constant.DRAWER_ACTION_PAST_PAPER);
        } else if (item.getItemId() == R.id.nav_tree) {
            intent = new Intent(this, TreeActivity.class);
            Parameter.instance.setDrawerAction(Constant.DRAWER_ACTION_TREE);
        } else if (item.getItemId() == R.id.nav_contest) {
            intent = new Intent(this, ContestActivity.class);
            Parameter.instance.setDrawerAction(Constant.DRAWER_ACTION_CONTEST);
        } else if (item.getItemId() == R.id.nav_account) {
            intent = new Intent(this, MyAccountActivity.class);
        } else if (item.getItemId() == R.id.nav_feedback) {
            intent = new Intent(this, FeedbackActivity.class);
        } else if (item.getItemId() == R.id.nav_payment) {
            intent = new Intent(this, PaymentActivity.class);
        } else if (item.getItemId() == R.id.nav_facebook_share) {
            Uri uriUrl = Uri.parse(getString(R.string.facebook_url));
            intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        } else if (item.getItemId() == R.id.nav_play_store_rate) {
            Uri uriUrl = Uri.parse(getString(R.string.google_play_url));
            intent = new Intent(Intent.ACTION_VIEW, uriUrl);
        }
        return intent;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The reset runs before the mapping, so the action set by getNavigationIntent is the only
        // one left. Returning false keeps the item from showing as selected.
        Parameter.instance.reset();
        Intent intent = getNavigationIntent(item);
        if (intent != null) {
            startActivity(intent);
        }

        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Fills Cache off the main thread behind a progress dialog, then builds the dashboard on the
     * main thread.
     */
    private class CacheFeeder extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;
        private Context context;

        public CacheFeeder(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", "Updating cache...");
        }

        @Override
        protected String doInBackground(String... params) {
            String json = "";
            try {
                // The syncs run in this order. If one throws, the rest are skipped and the
                // translated message is passed to alert.
                syncPrimaryCache();
                syncSecondaryCache();
                syncRegularCache();
                syncAccountCache();
                syncModelTestCache();
                syncContestCache();
            } catch (Exception ex) {
                alert(HttpServer.translateErrorMessage(ex.getMessage()));
            }
            // Always returns an empty string; onPostExecute does not use it.
            return json;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            progressDialog.dismiss();
            // The flag is set whether or not a sync threw, so later visits in this process go
            // straight to createDashboardView with whatever Cache holds.
            McqApplication.setCacheCollected(true);
            createDashboardView();
        }
    }
}
