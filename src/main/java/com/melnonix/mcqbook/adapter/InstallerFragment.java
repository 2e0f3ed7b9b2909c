/*
 * Runs one page of the installer pager, and the layout resource the fragment was created with
 * decides what the page does. On the sync page, each selection starts a background task that syncs
 * two caches behind a progress dialog, and on success moves the pager to the my-account page. On
 * the my-account page, the units in Cache are offered as checkboxes or as a single-choice radio
 * group, chosen by a string resource. Each selection is passed to the host InstallerActivity's
 * addUnit, removeUnit and removeAllUnit. onCreateView must run before onPageSelected, because the
 * page logic reads views from the inflated root.
 */
package com.melnonix.mcqbook.adapter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.MelnonixActivity;
import com.melnonix.mcqbook.activity.InstallerActivity;
import com.melnonix.mcqbook.model.Unit;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.HttpServer;

import java.util.List;

public final class InstallerFragment extends Fragment implements View.OnClickListener {

    /**
     * Root inflated in onCreateView. It is null before that, and the my-account branch of
     * onPageSelected looks up its views in it.
     */
    private View layoutResourceView;
    /**
     * Host set by createInstance. Every unit change casts it to InstallerActivity, so the picker
     * needs that activity as its host.
     */
    private MelnonixActivity melnonixActivity;
    /**
     * Inflated by onCreateView and compared in onPageSelected against the sync and my-account
     * layouts to choose the page's behaviour.
     */
    private int layoutResourceId;

    /**
     * Both values are set straight on fields of the new fragment. The fragment needs them before
     * its view is created, because onCreateView inflates layoutResourceId.
     */
    public static InstallerFragment createInstance(MelnonixActivity melnonixActivity, @LayoutRes int layoutResourceId) {
        InstallerFragment installerFragment = new InstallerFragment();
        installerFragment.setMelnonixActivity(melnonixActivity);
        installerFragment.setLayoutResourceId(layoutResourceId);
        return installerFragment;
    }

    public void setLayoutResourceId(@LayoutRes int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
    }

    public void setMelnonixActivity(MelnonixActivity melnonixActivity) {
        this.melnonixActivity = melnonixActivity;
    }

    public View getLayoutResourceView() {
        return layoutResourceView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false for attachToRoot means the container only supplies layout parameters. The
        // caller adds the returned view.
        layoutResourceView = inflater.inflate(layoutResourceId, container, false);

        return layoutResourceView;
    }

    /**
     * The position argument is not read; only layoutResourceId picks the branch. Pages with other
     * layouts do nothing here.
     */
    public void onPageSelected(int position) {
        if (layoutResourceId == R.layout.installer_page_sync) {
            // An AsyncTask instance can run only once, so each selection of the sync page creates
            // and runs a fresh SyncFeeder.
            new SyncFeeder().execute();
        }
        if (layoutResourceId == R.layout.installer_page_my_account) {
            List<Unit> units = Cache.instance.getUnits();
            // With exactly one unit there is nothing to choose, so the picker is hidden and that
            // unit is added directly. With zero units neither branch runs and no picker appears.
            if (units.size() == 1) {
                layoutResourceView.findViewById(R.id.optionsLabel).setVisibility(View.GONE);
                layoutResourceView.findViewById(R.id.optionsContainer).setVisibility(View.GONE);
                ((InstallerActivity) melnonixActivity).addUnit(units.get(0));
            }
            // The picker is built on the first visit only, so a later visit keeps what was ticked.
            if (units.size() > 1 && ((ViewGroup) layoutResourceView.findViewById(R.id.optionsContainer)).getChildCount() == 0) {
                layoutResourceView.findViewById(R.id.optionsLabel).setVisibility(View.VISIBLE);
                LinearLayout optionsContainer = (LinearLayout) layoutResourceView.findViewById(R.id.optionsContainer);
                optionsContainer.setVisibility(View.VISIBLE);
                // The resource is parsed as an integer: a positive value allows several units
                // (checkboxes), and zero or less allows one (radio group). A non-numeric value
                // makes parseInt throw NumberFormatException.
                int canApplyMultipleUnit = Integer.parseInt(melnonixActivity.getString(R.string.can_apply_multiple_unit));
                if (canApplyMultipleUnit > 0) {
                    createUnitPickerByCheckbox(units, optionsContainer);
                } else {
                    createUnitPickerByRadioBox(units, optionsContainer);
                }
            }
        }
    }

    /**
     * Each checkbox label fills the template with the unit's text and its question count from
     * Cache. The Unit is stored as the tag so the shared click handler knows which unit to add or
     * remove.
     */
    public void createUnitPickerByCheckbox(List<Unit> units, LinearLayout optionRoot) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (Unit unit : units) {
            AppCompatCheckBox checkBox = new AppCompatCheckBox(melnonixActivity);
            checkBox.setLayoutParams(params);
            checkBox.setText(getString(R.string.template_unit_question_count, unit.toString(),
                    Cache.instance.countQuestion(unit)));
            checkBox.setTag(unit);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A CheckBox toggles itself before its click listener runs, so isChecked
                    // already shows the state the user just chose.
                    if (((CheckBox) view).isChecked()) {
                        ((InstallerActivity) melnonixActivity).addUnit((Unit) view.getTag());
                    } else {
                        ((InstallerActivity) melnonixActivity).removeUnit((Unit) view.getTag());
                    }
                }
            });
            optionRoot.addView(checkBox);
        }
    }

    /**
     * All buttons sit in one RadioGroup, so only one stays checked. Each tap clears the activity's
     * selection and then adds the tapped unit, which keeps at most one unit selected.
     */
    public void createUnitPickerByRadioBox(List<Unit> units, LinearLayout optionRoot) {
        RadioGroup radioGroup = new RadioGroup(melnonixActivity);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        for (Unit unit : units) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(melnonixActivity);
            radioButton.setLayoutParams(params);
            radioButton.setText(unit.toString());
            radioButton.setTag(unit);
            radioButton.setText(getString(R.string.template_unit_question_count, unit.toString(),
                    Cache.instance.countQuestion(unit)));
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((InstallerActivity) melnonixActivity).removeAllUnit();
                    ((InstallerActivity) melnonixActivity).addUnit((Unit) view.getTag());
                }
            });
            radioGroup.addView(radioButton);
        }
        // The group is added to the container only after all its buttons are in place.
        optionRoot.addView(radioGroup);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs off it. The
     * result string signals the outcome: an empty string on success, null if either sync throws.
     */
    private class SyncFeeder extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(melnonixActivity, "", "Collecting books and chapters...");
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = null;
            try {
                // Primary sync runs before secondary. If the primary throws, the secondary is
                // skipped and response stays null.
                melnonixActivity.syncPrimaryCache();
                melnonixActivity.syncSecondaryCache();
                response = "";
            } catch (Exception ex) {
                // The exception message goes through HttpServer.translateErrorMessage before it is
                // shown to the user.
                melnonixActivity.alert(HttpServer.translateErrorMessage(ex.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed whatever the outcome, so a failed sync does not leave the
            // screen blocked.
            progressDialog.dismiss();
            // Only after a successful sync does the pager move on to the next page.
            if (result != null) {
                ((InstallerActivity) melnonixActivity).getInstallerViewPager().setCurrentItem(InstallerActivity.INSTALLER_PAGE_MY_ACCOUNT);
            }
        }
    }
}
