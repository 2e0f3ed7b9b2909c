/*
 * Sends the payment token typed by the user to the payment URL in a background task. The token is
 * sanitised before sending, and a reply of type 0 carries updated student details whose type,
 * start date and expiry date are written to the shared preferences. On success the page closes
 * once the server's snackbar message is dismissed; any other reply or error is shown as an alert
 * and the page stays open.
 */
package com.melnonix.mcqbook.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Page to submit a payment token
 */
public final class PaymentActivity extends MelnonixActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prepare(R.layout.activity_payment);
    }

    /**
     * Button handler; each click starts a new PaymentFeeder.
     */
    public void onPayment(View view) {
        // Ok, let's execute request
        new PaymentFeeder().execute();
    }

    /**
     * The token comes from etTransactionNumber and is passed through StringUtil.sanitise; anything
     * that throws aborts the request inside doInBackground.
     */
    private HashMap<String, String> getPaymentParams() throws Exception  {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("token", StringUtil.sanitise(((TextView) this.findViewById(R.id.etTransactionNumber)).getText().toString()));
        return params;
    }

    private class PaymentFeeder extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Blocks the page while the token is processed; dismissed at the start of
            // onPostExecute.
            this.progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Processing payment token...");
        }

        @Override
        protected String doInBackground(String[] params) {
            // An empty result signals onPostExecute that the request failed.
            String json = "";

            try {
                json = HttpServer.request(HttpUrl.getPaymentUrl(), getPaymentParams());
            } catch (Exception ex) {
                // The request error is reported here and json stays empty.
                alert(HttpServer.translateErrorMessage(ex.getMessage()));
            }

            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            this.progressDialog.dismiss();

            // Nothing is parsed after a failed request; only the dialog is closed.
            if (json.length() > 0) {
                try {
                    JSONObject jObject = new JSONObject(json);
                    Message message = new Message(jObject);

                    // Type 0 is the success branch here; any other type shows the server's text
                    // instead.
                    if (message.type == 0) {
                        // The student object under "params" supplies type, date_start and
                        // date_expire; a missing key throws and the error message is shown.
                        JSONObject student = jObject.getJSONObject("params");

                        // Update user preferences
                        SharedPreferences sharedPreferences = getSharedPreferences();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("user_type", student.getString("type"));
                        editor.putString("user_date_start", student.getString("date_start"));
                        editor.putString("user_date_expire", student.getString("date_expire"));
                        // The preference changes are committed with apply, without waiting for the
                        // write to finish.
                        editor.apply();

                        // Close this page once the message is dismissed
                        alert(message.text, new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // The page is finished only after the success message goes away,
                                // so the user sees it first.
                                finish();
                            }
                        });
                    } else {
                        PaymentActivity.this.alert(message.text);
                    }
                } catch (Exception ex) {
                    // JSON parse errors and missing keys show the exception message and leave the
                    // page open.
                    PaymentActivity.this.alert(ex.getMessage());
                }
            }
        }
    }
}
