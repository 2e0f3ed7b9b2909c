/*
 * Shows an exam's result counts and times, which arrive as extras in the launching intent, and can
 * post the score to the server. onCreate copies the extras into fields and uses the drawer action
 * from Parameter.instance and the autoSubmit flag to hide either the submit or the finish button.
 * A ScoreFeeder task then posts the counts. An automatic submission starts at once unless
 * Parameter.instance already reports the result as submitted. A user submission sets userSubmit,
 * so a successful post goes on to the dashboard. The submitted flag in Parameter.instance is the
 * state shared across submissions.
 */
package com.melnonix.mcqbook.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.HttpUrl;
import com.melnonix.mcqbook.util.Parameter;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ResultActivity extends MelnonixActivity
{
    /**
     * Copied from the intent in onCreate and read again by ScoreFeeder on its background thread,
     * so they must be set before any task is executed.
     */
    int score, totalQuestionCount, correctAnswerCount, incorrectAnswerCount, notAttend;
    /**
     * Only autoSubmit comes from the intent; userSubmit becomes true only in onSubmitExam and
     * decides whether a successful post leaves this screen.
     */
    boolean autoSubmit, userSubmit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prepare(R.layout.activity_result);

        Intent intent = this.getIntent();
        // Missing extras fall back to false or 0, so a launch without them shows zero counts and
        // never auto-submits.
        autoSubmit = intent.getBooleanExtra("autoSubmit", false);
        totalQuestionCount = intent.getIntExtra("totalQuestionCount", 0);
        correctAnswerCount = intent.getIntExtra("correctAnswerCount", 0);
        incorrectAnswerCount = intent.getIntExtra("incorrectAnswerCount", 0);
        notAttend = intent.getIntExtra("notAttend", 0);
        score = intent.getIntExtra("score", 0);

        // Books and past papers always hide the submit button. Tree and contest hide submit when
        // the result is posted automatically, and otherwise hide finish, so the user must submit
        // to leave. Any other drawer action leaves both buttons visible.
        switch( Parameter.instance.getDrawerAction() )
        {
            case Constant.DRAWER_ACTION_BOOKS:
            case Constant.DRAWER_ACTION_PAST_PAPER:
                findViewById(R.id.btnSubmitExam).setVisibility(View.GONE);
                break;

            case Constant.DRAWER_ACTION_TREE:
                if (autoSubmit) 
                {
                    findViewById(R.id.btnSubmitExam).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.btnFinishExam).setVisibility(View.GONE);
                }
                break;

            case Constant.DRAWER_ACTION_CONTEST:
                if (autoSubmit) 
                {
                    findViewById(R.id.btnSubmitExam).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.btnFinishExam).setVisibility(View.GONE);
                }
                break;
        }

        ((TextView)findViewById(R.id.tvScore)).setText( getString(R.string.tpl_result_score, score) );
        ((TextView)findViewById(R.id.tvTotalQuestion)).setText( getString(R.string.tpl_result_total_question, totalQuestionCount) );
        ((TextView)findViewById(R.id.tvTotalMark)).setText( getString(R.string.tpl_result_total_mark, intent.getIntExtra("totalMarks", 0)) );
        ((TextView)findViewById(R.id.tvCorrectAnswer)).setText( getString(R.string.tpl_result_correct_answer, correctAnswerCount) );
        ((TextView)findViewById(R.id.tvWrongAnswer)).setText( getString(R.string.tpl_result_wrong_answer, incorrectAnswerCount) );
        ((TextView)findViewById(R.id.noAnswer)).setText( getString(R.string.tpl_result_no_answer, notAttend) );
        ((TextView)findViewById(R.id.tvMillisTakenForExam)).setText( getString(R.string.tpl_result_millis_on_answer, formatToTime(intent.getLongExtra("millisTakenForExam", 0))) );
        ((TextView)findViewById(R.id.tvMillisTakenParQuestion)).setText( getString(R.string.tpl_result_millis_par_answer, formatToTime(intent.getLongExtra("millisTakenParQuestion", 0)) ));

        // The submitted flag is set only after a successful post, so creating this screen again
        // does not post the same result twice.
        if (autoSubmit)
        {
            if (!Parameter.instance.isSubmitted())
            {
                new ScoreFeeder().execute();
            }
        }
    }

    /**
     * Splits the total into whole hours, the minutes left within the hour and the seconds left
     * within the minute. For example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 −
     * 3720 = 5 seconds.
     */
    private String formatToTime(long millis)
    {
        return String.format(Constant.FORMAT_TIME_HMS,
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * When the "Finish Exam" button is clicked
     */
    public void onFinishExam(View view)
    {
        // CLEAR_TOP brings an existing dashboard forward and removes the activities above it.
        // ScoreFeeder also calls this with a null view after a user submission.
        Intent intent = new Intent(getApplicationContext(), getDashboardClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Go back to the previous screen for review
     */
    public void onReviewExam(View view)
    {
        // Finishing returns to whichever activity launched this one, where the answers can be
        // reviewed.
        finish();
    }

    public void onSubmitExam(View view)
    {
        // Set before the task starts so that onPostExecute knows to move on to the dashboard after
        // a successful post.
        userSubmit = true;
        new ScoreFeeder().execute();
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, getDashboardClass());
        // NEW_TASK with CLEAR_TASK empties the whole task, so the dashboard is left as the only
        // activity and back cannot return into the exam.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    private class ScoreFeeder extends AsyncTask<String, Void, String>
    {
        /**
         * Shown on the UI thread in onPreExecute and dismissed in onPostExecute, whether the
         * request succeeded or not.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            progressDialog = ProgressDialog.show(ResultActivity.this, "", "Submitting result..." );
        }

        @Override
        protected String doInBackground(String[] args)
        {
            String responseText = "";

            try
            {
                // The five counts are added to the request map from Parameter.instance alongside
                // whatever parameters it already holds.
                HashMap<String, String> params = Parameter.instance.getParams();
                params.put("question-count", Integer.toString(totalQuestionCount));
                params.put("correct-answer-count", Integer.toString(correctAnswerCount));
                params.put("incorrect-answer-count", Integer.toString(incorrectAnswerCount));
                params.put("not-attend", Integer.toString(notAttend));
                params.put("score", Integer.toString(score));

                // On any exception responseText stays empty, and onPostExecute treats an empty
                // response as nothing to handle.
                responseText = HttpServer.request( HttpUrl.getScoreSubmitUrl(), params );
            }
            catch (Exception ex )
            {
                alert( HttpServer.translateErrorMessage( ex.getMessage() ) );
            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String responseText)
        {
            progressDialog.dismiss();
            try
            {
                // An empty response means the request failed and an alert was already shown; the
                // submitted flag stays false.
                if( responseText.length() > 0 )
                {
                    Message message = new Message(new JSONObject(responseText));
                    if( message.type == Message.ERROR )
                    {
                        alert( message );
                    }
                    else
                    {
                        // Marking the result submitted stops later automatic posts. Only a user
                        // submission navigates away; an automatic one stays on the results.
                        Parameter.instance.setSubmitted(true);
                        if( userSubmit )
                        {
                            onFinishExam(null);
                        }
                    }
                }
            }
            catch( Exception e )
            {
                // Covers unparseable JSON as well as failures while building the Message.
                alert( e.getMessage() );
            }
        }
    }
}
