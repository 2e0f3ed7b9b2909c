/*
 * Runs a three-page setup pager (sync, account form, welcome) that registers the device's user
 * with the server. onCreate checks phone-state and fine-location permissions and requests any that
 * are missing; the pager is built by init either right away, when phone-state access is already
 * held, or later in onRequestPermissionsResult once it is granted. When location access is held
 * and the network provider is enabled, a callback stores coordinates in the location field, which
 * getAccountParams later turns into coordinate and address parameters. onRegister validates the
 * form and starts RegistrationFeeder, which posts getAccountParams and runs the cache syncs in the
 * background; on success it stores the student JSON, fills the welcome page and moves the pager
 * there. onDone then passes that JSON to updateAccount and opens the dashboard.
 */
package com.melnonix.mcqbook.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.adapter.InstallerAdapter;
import com.melnonix.mcqbook.adapter.InstallerFragment;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.model.Unit;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.LocationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class InstallerActivity extends MelnonixActivity implements ViewPager.OnPageChangeListener {

    /**
     * Page indices must match the order in which init adds fragments to the adapter: sync first,
     * account second, welcome third.
     */
    public static final int INSTALLER_PAGE_SYNC = 0;
    public static final int INSTALLER_PAGE_MY_ACCOUNT = 1;
    public static final int INSTALLER_PAGE_WELCOME = 2;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final int PERMISSION_CODE = 1;
    /**
     * Set when READ_PHONE_STATE is held; the pager is only built after this becomes true.
     */
    private boolean canReadDeviceApi = false;
    private boolean canReadLocationApi = false;
    /**
     * Android view pager
     */
    private ViewPager installerViewPager = null;
    /**
     * Stays null until a successful registration response supplies its "params" object; onDone
     * passes it to updateAccount either way.
     */
    private JSONObject student = null;
    /**
     * Units chosen on the account page; addUnit keeps it free of entries that are equal to each
     * other.
     */
    private List<Unit> units = new ArrayList<>();
    /**
     * Written asynchronously by the location callback, so it may still be null when registration
     * runs, and then no location parameters are sent.
     */
    private LocationProvider.Coordinates location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare(R.layout.activity_installer);
        checkPermissions();
    }

    /**
     * Asks user for permissions, if needed
     */
    private void checkPermissions() {
        // Collects only the permissions not yet granted, so an empty list means no prompt is
        // shown.
        List<String> permissions = new ArrayList<>();

        // Check for READ_PHONE_STATE
        int permissionCheck = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        } else {
            canReadDeviceApi = true;
        }

        // Check for ACCESS_FINE_LOCATION
        permissionCheck = ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            canReadLocationApi = true;
        }

        // Both missing permissions go in one request; the answers arrive together in
        // onRequestPermissionsResult.
        if (permissions.size() > 0) {
            // Ask for permission
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]), PERMISSION_CODE);
        }

        // Coordinates are looked up here only if location access is already granted.
        if (this.canReadLocationApi) {
            // Without location permission this block is skipped here and the same lookup runs from
            // onRequestPermissionsResult after a grant.
            LocationManager locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
            LocationProvider lp = new LocationProvider(this, locationManager);

            if (lp.isNetworkEnabled()) {
                lp.findLocationByNetworkProvider(new LocationProvider.LocationCallback() {
                    public void onLocationAvailable(LocationProvider.Coordinates location) {
                        InstallerActivity.this.location = location;
                    }
                });
            }
        }

        // If phone-state access is still missing, building the pager waits for the permission
        // result.
        if (this.canReadDeviceApi) {
            // Init view
            this.init();
        }
    }

    /**
     * Builds the pager; the order of addFragment calls fixes each page's position and must agree
     * with the INSTALLER_PAGE constants.
     */
    private void init() {
        // Installer pager
        installerViewPager = (ViewPager) this.findViewById(R.id.installerViewPager);
        InstallerAdapter installerAdapter = new InstallerAdapter(this.getSupportFragmentManager());

        //Page 1: Synching
        InstallerFragment installerFragment = InstallerFragment.createInstance(this, R.layout.installer_page_sync);
        installerAdapter.addFragment(installerFragment);

        // Page 2: Create account
        installerFragment = InstallerFragment.createInstance(this, R.layout.installer_page_my_account);
        installerAdapter.addFragment(installerFragment);

        // Page 3: Welcome to the app
        installerFragment = InstallerFragment.createInstance(this, R.layout.installer_page_welcome);
        installerAdapter.addFragment(installerFragment);

        // Attach adapter to fragment
        installerViewPager.setAdapter(installerAdapter);
        installerViewPager.addOnPageChangeListener(this);

        // Display first page
        installerViewPager.setCurrentItem(INSTALLER_PAGE_SYNC);
        // Called directly so the sync page's fragment gets onPageSelected for the first page
        // without depending on the listener firing for the initial item.
        this.onPageSelected(INSTALLER_PAGE_SYNC);
    }

    public ViewPager getInstallerViewPager() {
        return installerViewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Looks up the fragment at the selected position in the adapter and forwards the event to
        // it, so each page reacts when it is shown.
        InstallerAdapter installerAdapter = (InstallerAdapter) installerViewPager.getAdapter();
        InstallerFragment installerFragment = (InstallerFragment) installerAdapter.getItem(position);
        installerFragment.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only answers to this activity's own request code are handled; other codes fall through.
        switch (requestCode) {
            case PERMISSION_CODE:
                // An empty grantResults array (an interrupted request) is ignored, and
                // permissions[i] is paired with grantResults[i] by index.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        switch (permissions[i]) {
                            case Manifest.permission.READ_PHONE_STATE:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    this.canReadDeviceApi = true;
                                    // The pager is built only on a grant; on denial the alert is
                                    // shown and the installer pages are never created.
                                    this.init(); // Starts application
                                } else {
                                    this.alert("Phone State permission is required for this app");
                                }
                                break;
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                // Repeats the network location lookup from checkPermissions now
                                // that location access has just been granted.
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    LocationManager locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
                                    LocationProvider lp = new LocationProvider(this, locationManager);

                                    if (lp.isNetworkEnabled()) {
                                        lp.findLocationByNetworkProvider(new LocationProvider.LocationCallback() {
                                            public void onLocationAvailable(LocationProvider.Coordinates location) {
                                                InstallerActivity.this.location = location;
                                            }
                                        });
                                    }
                                }
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Linear scan with equals, so adding a unit already present does nothing; for example adding
     * the same unit twice leaves one entry.
     */
    public void addUnit(Unit unit) {
        for (Unit u : this.units) {
            if (u.equals(unit)) {
                return;
            }
        }

        this.units.add(unit);
    }

    /**
     * Removes the first entry equal to the given unit; an absent unit leaves the list unchanged.
     */
    public void removeUnit(Unit unit) {
        if (this.units.contains(unit)) {
            this.units.remove(unit);
        }
    }

    public void removeAllUnit() {
        this.units.clear();
    }

    /**
     * onClick of cbHaveAccount
     *
     * @param view
     */
    public void onHaveAccount(View view) {
        // Click handler for a checkbox, so the view is cast directly; a checked box hides the user
        // form and an unchecked one shows it again.
        CheckBox checkBox = (CheckBox) view;

        if (checkBox.isChecked()) {
            findViewById(R.id.llUserForm).setVisibility(View.GONE);

        } else {
            findViewById(R.id.llUserForm).setVisibility(View.VISIBLE);
        }
    }

    public void onRegister(View view) {
        CheckBox checkBox = (CheckBox) this.findViewById(R.id.cbHaveAccount);

        // Name, email and unit checks run only when the user says they have no account; with the
        // box checked the request is sent without any of them.
        if (!checkBox.isChecked()) {
            TextView field = (TextView) this.findViewById(R.id.etUserName);
            String name = field.getText().toString().trim();

            if (name.length() == 0) {
                this.alert("Name is required");
                return;
            }

            field = (TextView) this.findViewById(R.id.etUserEmail);
            String email = field.getText().toString().trim();

            if (email.length() == 0) {
                this.alert("Email is required");
                return;
            }

            String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

            if (!email.matches(EMAIL_PATTERN)) {
                this.alert("Incorrect email address");
                return;
            }

            // At least one unit must have been added through addUnit.
            if (this.units.size() == 0) {
                this.alert("Unit is required");
                return;
            }
        }

        // Ok, let's execute request
        new RegistrationFeeder().execute();
    }

    /**
     * Any exception from updateAccount is swallowed so the user always reaches the dashboard.
     */
    public void onDone(View view) {
        try {
            this.updateAccount(this.student);
        } catch (Exception e) {
            // Ignored, continue to the dashboard
        }

        Intent intent = new Intent(InstallerActivity.this, this.getDashboardClass());
        // With CLEAR_TOP, an existing dashboard instance in the task has the activities above it
        // removed, and finish drops this installer from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the registration form for RegistrationFeeder.doInBackground from the current view
     * contents, the chosen units and any stored location.
     */
    public HashMap<String, String> getAccountParams() {
        List<Long> unitIds = new ArrayList<Long>();

        for (Unit unit : this.units) {
            unitIds.add(unit.getId());
        }

        String haveAccount = null;
        CheckBox checkBox = (CheckBox) this.findViewById(R.id.cbHaveAccount);

        // The server receives "1" when the user says they already have an account and "0"
        // otherwise.
        if (checkBox.isChecked()) {
            haveAccount = "1";
        } else {
            haveAccount = "0";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("have-account", haveAccount);
        // These fields are read raw, without the trimming that onRegister applies during
        // validation.
        params.put("name", ((TextView) this.findViewById(R.id.etUserName)).getText().toString());
        params.put("email", ((TextView) this.findViewById(R.id.etUserEmail)).getText().toString());
        params.put("phone", ((TextView) this.findViewById(R.id.etPhoneNumber)).getText().toString());
        params.put("device-id", this.getTelephonyDeviceId());
        // Unit ids are comma-joined, for example ids 3 and 7 give "3,7"; with no units the value
        // is an empty string.
        params.put("unit-ids", TextUtils.join(",", unitIds));

        // If either value is zero, the coordinates and all address fields are left out.
        if (this.location != null) {
            float longitude = this.location.longitude;
            float latitude = this.location.latitude;

            // If either value is zero, the coordinates and all address fields are left out.
            if (longitude != 0 && latitude != 0) {
                params.put("longitude", Float.toString(longitude));
                params.put("latitude", Float.toString(latitude));

                try {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    // Asks for at most one address at the stored coordinates.
                    List<Address> addresses = geocoder.getFromLocation(this.location.latitude, this.location.longitude, 1);

                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);

                        if (address.getMaxAddressLineIndex() > -1) {
                            params.put("address", address.getAddressLine(0));
                        }

                        if (address.getPostalCode() != null) {
                            params.put("postcode", address.getPostalCode());
                        }

                        if (address.getLocality() != null) {
                            params.put("city", address.getLocality());
                        }

                        if (address.getCountryName() != null) {
                            params.put("country", address.getCountryName());
                        }
                    }
                } catch (Exception ex) {
                    // Address lookup errors are ignored
                }
            }
        }

        return params;
    }

    /**
     * Sends the registration request, runs the cache syncs off the UI thread and updates the pager
     * with the server's answer.
     */
    private class RegistrationFeeder extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts and dismissed first thing in onPostExecute.
            this.progressDialog = ProgressDialog.show(InstallerActivity.this, "", "Processing your account...");
        }

        @Override
        protected String doInBackground(String[] params) {
            // An empty string tells onPostExecute that no response arrived, so it skips parsing.
            String json = "";

            try {
                // If the request throws, json stays empty and the syncs are skipped; if only a
                // sync throws, json already holds the response and it is still processed.
                json = HttpServer.request(HttpUrl.getRegistrationUrl(), getAccountParams());

                // The six caches are synced in this fixed order after the registration request
                // returns.
                syncPrimaryCache();
                syncSecondaryCache();
                syncRegularCache();
                syncAccountCache();
                syncModelTestCache();
                syncContestCache();
            } catch (Exception ex) {
                InstallerActivity.this.alert(HttpServer.translateErrorMessage(ex.getMessage()));
            }

            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            this.progressDialog.dismiss();

            // Empty json means the request failed and its error was already reported, so only the
            // dialog is closed.
            if (json.length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    Message message = new Message(jObject);

                    // Success stores the student details for onDone, writes the server text on the
                    // welcome page and switches to it; any other type shows the server text.
                    if (message.type == Message.SUCCESS) {
                        student = jObject.getJSONObject("params");
                        // The welcome fragment is fetched by its fixed position so its view can
                        // show the server's message.
                        InstallerFragment welcomeFragment = (InstallerFragment) ((InstallerAdapter) installerViewPager.getAdapter()).getItem(INSTALLER_PAGE_WELCOME);
                        View welcomeView = welcomeFragment.getLayoutResourceView();
                        ((TextView) welcomeView.findViewById(R.id.tvServerMessage)).setText(message.text);

                        // Display next page
                        installerViewPager.setCurrentItem(INSTALLER_PAGE_WELCOME);

                    } else {
                        InstallerActivity.this.alert(message.text);
                    }
                } catch (Exception ex) {
                    // Malformed JSON or a missing "params" object ends up here and its exception
                    // message is shown.
                    InstallerActivity.this.alert(ex.getMessage());
                }
            }
        }
    }
}
