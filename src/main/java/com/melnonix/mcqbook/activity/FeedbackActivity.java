/*
 * Lets the user send feedback and see earlier feedback with replies. On creation a background task
 * loads the history from the server into a list of text views, and submitting posts the field's
 * text in another task. The submit reply is read both as a status message and as the new history,
 * so one response serves both.
 */
package com.melnonix.mcqbook.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.util.DateUtil;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedbackActivity extends MelnonixActivity {
	EditText etFeedback;
	LinearLayout llFeedbackHistory;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepare(R.layout.activity_feedback);
		createView();
	}
	
	
	
	private void createView() {
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		llFeedbackHistory = (LinearLayout) findViewById(R.id.llFeedbackHistory);
		
		new FeedbackLister().execute();
	}
	
	public void printFeedbackHistory(String json) {
		// Cleared first, so a reload after a submit replaces the list instead of appending to it.
		llFeedbackHistory.removeAllViews();
		
		// A parsing error stops the loop silently and keeps the entries already added.
		try {
			JSONObject jObject = new JSONObject(json);
			JSONArray list = jObject.getJSONArray("pages");
			
			for(int i=0; i<list.length(); i++) {
				JSONObject obj = (JSONObject) list.get(i);
				
				// date_create is read as epoch milliseconds.
				Date date = new Date(obj.getLong("date_create"));
                String text = "";
				
				text += DateUtil.instance.toDate(date) + "\r\n";
				// Entries with a non-null flag are shown as replies.
				if(!obj.isNull("flag")) text += "Reply# ";
				// The feedback text is HTML; fromHtml reduces it to plain text.
				text += Html.fromHtml(obj.getString("feedback")).toString() + "\r\n\r\n";
				
				TextView tv = new TextView(this);
				tv.setText(text);
				llFeedbackHistory.addView(tv);
			}
		} catch (Exception e) {}
	}
	
	
	public void onSubmitFeedback(View view) {
		// Only this emptiness check trims the text. getFeedbackParams sends the field content untrimmed.
		String feedback = etFeedback.getText().toString().trim();
		if(feedback.length() == 0) {
			alert("Your feedback is empty");
		} else {
			new FeedbackSubmitter().execute();
		}
	}
	
	public HashMap<String, String> getFeedbackParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("feedback", etFeedback.getText().toString());
		
		return params;
	}

    
    /*
     * Class auxiliary components
     */
    private class FeedbackLister extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
        	progressDialog = ProgressDialog.show(FeedbackActivity.this, "", "Listing feedback...");
        }

        @Override
        protected String doInBackground(String... arg) {
			String json = "";
			try {
				
				json = HttpServer.request(HttpUrl.getFeedbackListUrl());

			} catch (Exception ex) {
				alert(HttpServer.translateErrorMessage(ex.getMessage()));
			}

            return json;
        }

		@Override
        protected void onPostExecute(String json) {
        	progressDialog.dismiss();
        	
			// An empty string means the request failed, and the list stays as it was.
			if(json.length() > 0) {
				try {
					printFeedbackHistory(json);
				} catch (Exception ex) {
				}
			}
        }
    }

    private class FeedbackSubmitter extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(FeedbackActivity.this, "", "Submitting feedback...");
        }

        @Override
        protected String doInBackground(String... arg) {
            String json = "";
			try {
				
				json = HttpServer.request(HttpUrl.getFeedbackSubmitUrl(), getFeedbackParams());

			} catch (Exception ex) {
				alert(HttpServer.translateErrorMessage(ex.getMessage()));
			}

            return json;
        }

        @Override
        protected void onPostExecute(String json) {
        	progressDialog.dismiss();
        	
			if(json.length() > 0) {
				try {
					JSONObject jo = new JSONObject(json);
					Message message = new Message(jo);
					
					// type 0 marks a plain (successful) message
					if(message.type == Message.SUCCESS) {
						// The field is cleared only on success, so a failed submit keeps the text
						// for another try.
						etFeedback.setText("");
					}
					
					alert(message);
					// The same reply carries the refreshed history; if it has no pages array, the
					// list is left cleared.
					printFeedbackHistory(json);
				} catch (Exception ex) {
				}
			}
        }
    }
}
