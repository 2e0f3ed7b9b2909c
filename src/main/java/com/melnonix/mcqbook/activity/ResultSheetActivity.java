/*
 * Fetches the exam results from the server when the screen opens and lists them. ResultFeeder
 * posts the request parameters from Parameter.instance in the background. It then turns each
 * element of the response's "pages" array into a Result. Unless the server returns an error
 * message, onPostExecute passes the list to createResultSheet, which attaches a ResultAdapter to
 * the RecyclerView. On a failed or unreadable response that list is empty.
 */
package com.melnonix.mcqbook.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.adapter.ResultAdapter;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.model.Result;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultSheetActivity extends MelnonixActivity
{
    RecyclerView recyclerView;
    ResultAdapter recyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prepare( R.layout.activity_result_sheet );
        new ResultFeeder().execute();
    }

    /**
     * Each call builds a new layout manager and adapter. ResultFeeder calls it once per fetch,
     * after the response is handled.
     */
    public void createResultSheet(List<Result> results)
    {
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAdapter = new ResultAdapter(this, results);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    private class ResultFeeder extends AsyncTask<String, Void, String>
    {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            progressDialog = ProgressDialog.show(ResultSheetActivity.this, "", "Fetching result..." );
        }

        @Override
        protected String doInBackground(String[] args)
        {
            // Stays empty when the request throws; the alert for that failure is raised before
            // returning.
            String responseText = "";

            try
            {
                HashMap<String, String> params = Parameter.instance.getParams();
                responseText = HttpServer.request( HttpUrl.getExamResultUrl(), params );
            }
            catch (Exception ex )
            {
                alert( HttpServer.translateErrorMessage(ex.getMessage()) );
            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String responseText)
        {
            progressDialog.dismiss();

            // Starting with an empty list means a failed or empty response still gets an adapter,
            // just with no rows.
            List<Result> results = new ArrayList<>();

            if( responseText.length() > 0 )
            {
                try
                {
                    JSONObject jObject = new JSONObject(responseText);
                    Message message = new Message(jObject);

                    if( message.type == Message.ERROR )
                    {
                        alert( message.text );
                        // Returning here skips createResultSheet, so a server error leaves the
                        // list with no adapter.
                        return;
                    }

                    // Each array element becomes one Result in order. If an element fails to
                    // parse, the Results already built are kept and the rest are dropped.
                    JSONArray jArray = jObject.getJSONArray("pages");
                    for(int i = 0; i < jArray.length(); ++i)
                    {
                        JSONObject item = jArray.getJSONObject(i);
                        results.add(new Result(item));
                    }
                }
                catch (Exception e)
                {
                    alert( e.getMessage() );
                }
            }

            createResultSheet(results);
        }
    }
}
