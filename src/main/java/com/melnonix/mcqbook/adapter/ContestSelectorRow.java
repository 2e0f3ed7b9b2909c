/*
 * Shows one contest entry in a recycler list and routes taps on it. installRowData binds a
 * ContestLine and writes its title. For scheduled leaf entries it also writes a start date and a
 * live label, driven by a CountDownTimer that counts to the start time, then to the last apply
 * time, then shows "Expired". Tapping a leaf stores its paper and unit ids in Parameter.instance
 * and opens the exam or the result sheet; tapping a branch asks ContestActivity to page into its
 * children.
 */
package com.melnonix.mcqbook.adapter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.ContestActivity;
import com.melnonix.mcqbook.activity.ExamActivity;
import com.melnonix.mcqbook.activity.ResultSheetActivity;
import com.melnonix.mcqbook.model.ContestLine;
import com.melnonix.mcqbook.util.ColorUtil;
import com.melnonix.mcqbook.util.DateUtil;
import com.melnonix.mcqbook.util.Parameter;

import java.util.concurrent.TimeUnit;

public final class ContestSelectorRow	extends RecyclerView.ViewHolder implements View.OnClickListener {
  	
	private TextView mItemTextView;       
    ContestActivity contestActivity;

    private LinearLayout leftColorBar;      
    public TextView     tvLeftLabel;
    public TextView     tvRightLabel;
    private TextView    tvTitle;
    private LinearLayout llTapable;
    private ContestLine contestLine;
    private CountDownTimer countDownTimer;
    
    
    public ContestSelectorRow(ContestActivity contestActivity, View xmlLayoutView) {
        super(xmlLayoutView);
        this.contestActivity = contestActivity;
        // One random color is picked per holder, at 20% alpha, so a recycled holder keeps its bar
        // color whatever line it is bound to next.
        int color = ColorUtil.getRandomColor();
        
        leftColorBar = (LinearLayout) xmlLayoutView.findViewById(R.id.leftColorBar);
        leftColorBar.setBackgroundColor(ColorUtil.adjustAlpha(color, .2f));
        
        tvLeftLabel = (TextView) xmlLayoutView.findViewById(R.id.tvLeftLabel);
        tvRightLabel = (TextView) xmlLayoutView.findViewById(R.id.tvRightLabel);
        
        tvTitle = (TextView) xmlLayoutView.findViewById(R.id.tvTitle);
        
        llTapable = (LinearLayout) xmlLayoutView.findViewById(R.id.llTapable);
        // Only this inner layout receives taps; onClick reads the contestLine from the latest
        // installRowData, so a row must be bound before it can be tapped.
        llTapable.setOnClickListener(this);
    }
    
    public static ContestSelectorRow newInstance(ContestActivity contestActivity, View xmlLayoutView) {
        return new ContestSelectorRow(contestActivity, xmlLayoutView);
    }
    
	@Override
	public void onClick(View view) {
		// Scheduled leaves go to the result sheet once expired or applied, show an alert before
		// the start time, and otherwise open the exam; unscheduled leaves choose only by the
		// applied flag.
		if (contestLine.isLeaf()) { 
			Parameter.instance.setPaperId(contestLine.getPaperId());
			Parameter.instance.setUnitId(contestLine.getUnitId());
			
			if (contestLine.isHasSchedule()) {
			    if (contestLine.isExamTimeExpired()) {
		            contestActivity.startActivity(new Intent(contestActivity, ResultSheetActivity.class));
			    }
			    else if (contestLine.isApplied()) {
			        contestActivity.startActivity(new Intent(contestActivity, ResultSheetActivity.class));
			    }
			    else if (!contestLine.isExamTimeArrived()) {
			        // Returns before finish() so the contest list stays on screen after the alert.
			        contestActivity.alert("Examination time is not arrived yet");
			        return;
			    }
			    else {
			        contestActivity.startActivity(new Intent(contestActivity, ExamActivity.class));
			    }
			}
			else if (contestLine.isApplied()) {
                contestActivity.startActivity(new Intent(contestActivity, ResultSheetActivity.class));
            }
            else {
                contestActivity.startActivity(new Intent(contestActivity, ExamActivity.class));
			}

			// Reached by every leaf branch that started an activity, so the contest list is
			// removed from the back stack.
			contestActivity.finish();
		}
		else {
			contestActivity.createPagerItems(contestLine.getChildren());
		}
	}
	
	
  	public void installRowData(ContestLine contestLine) {
  	    this.contestLine = contestLine;
  	    // Cancelled first because the timer callbacks read the contestLine field; a timer left
  	    // running from the previous binding would write its countdown into this row and advance
  	    // the new line's server time.
  	    cancelCountDown();
  	    tvTitle.setText(contestLine.getName());
  	    // Labels are cleared with a single space, then written only for scheduled leaves.
  	    tvLeftLabel.setText(" ");
  	    tvRightLabel.setText(" ");
  	    if (contestLine.isLeaf() && contestLine.isHasSchedule()) {
  	        tvLeftLabel.setText("Date: " + DateUtil.instance.toDateTime(contestLine.getDateTimeStart()));
  	        
  	        if (! contestLine.isExamTimeArrived()) {
  	            countStartTimeToApply();
  	        }
  	        else if (contestLine.isExamTimeExpired()) {
  	            tvRightLabel.setText("Expired");
  	        }
  	        else {
  	            countLastTimeToApply();
  	        }
  	    }
	}

    /**
     * Stops the countdown this row runs, so it writes no more into a row that was bound again or
     * recycled.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
  	
    /**
     * Counts from the line's server time to its start time, then on finish chains into the apply
     * countdown; a start 90 s after server time gives diffTime 90000 ms and about 90 one-second
     * ticks.
     */
    private void countStartTimeToApply() {
        long diffTime = contestLine.getDateTimeStart().getTime() - contestLine.getDateTimeServer().getTime();
        
        countDownTimer = new CountDownTimer(diffTime, 1000) {
            public void onTick(long millisUntilFinished) {
                tvRightLabel.setText(toDigitalTime(millisUntilFinished));
                contestLine.updateServerTime(1000);
            }

            public void onFinish() {
                // Advanced before countLastTimeToApply so the second interval is measured from the
                // server time as moved by this countdown.
                contestLine.updateServerTime(1000);
                countLastTimeToApply();
            }
         }.start();
    }
    
    private void countLastTimeToApply() {
        long diffTime = contestLine.getDateTimeLast().getTime() - contestLine.getDateTimeServer().getTime();
        
        countDownTimer = new CountDownTimer(diffTime, 1000) {
            public void onTick(long millisUntilFinished) {
                tvRightLabel.setText("Apply (" + toDigitalTime(millisUntilFinished) + ")");
                contestLine.updateServerTime(1000);
            }

            public void onFinish() {
                contestLine.updateServerTime(1000);
                tvRightLabel.setText("Expired");
            }
         }.start();
    }
    
    /**
     * Splits millis into whole days and the leftover hours, minutes and seconds: 90061000 ms gives
     * 1 day, 25 total hours minus 24 = 1, 1501 minutes minus 1500 = 1, and 90061 seconds minus
     * 90060 = 1.
     */
    private String toDigitalTime(long millis) {
          return String.format(Constant.FORMAT_TIME_DHMS, 
                  TimeUnit.MILLISECONDS.toDays(millis),
                  TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millis)),
                  TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                  TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
    

}
