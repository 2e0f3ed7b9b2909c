/*
 * Fills the account page's text views from the stored user details, showing the literal string
 * "null" as empty text for email, phone and the start and expiry dates.
 */
package com.melnonix.mcqbook.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melnonix.mcqbook.R;

/**
 * Page displaying the user's account details
 */
public final class MyAccountActivity extends MelnonixActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be in place through prepare before createView looks up its views.
        super.onCreate(savedInstanceState);
        this.prepare(R.layout.activity_my_account);
        this.createView();
    }

    private void createView(){
        TextView tvUserName, tvUserEmail, tvPhoneNumber, tvUserType, tvDateStart, tvDateExpire;


        tvUserName = (TextView) this.findViewById(R.id.tvUserName);
        tvUserName.setText(this.getUserName());

        tvUserEmail = (TextView) this.findViewById(R.id.tvUserEmail);
        // The stored value is compared with the string "null", not with a null reference, and such
        // values are shown as blank.
        tvUserEmail.setText((this.getUserEmail().equals("null"))?"":this.getUserEmail());

        tvPhoneNumber = (TextView) this.findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setText((this.getUserPhoneNumber().equals("null"))?"":this.getUserPhoneNumber());

        tvUserType = (TextView) this.findViewById(R.id.tvUserType);
        // The stored user type is parsed as an int to pick its display name, so a non-numeric
        // value throws NumberFormatException.
        tvUserType.setText(this.getUserTypeName(Integer.parseInt(this.getUserType())));

        tvDateStart = (TextView) this.findViewById(R.id.tvDateStart);
        tvDateStart.setText((this.getUserStartDate().equals("null"))?"":this.getUserStartDate());

        tvDateExpire= (TextView) this.findViewById(R.id.tvDateExpire);
        tvDateExpire.setText((this.getUserExpireDate().equals("null"))?"":this.getUserExpireDate());
    }
}
