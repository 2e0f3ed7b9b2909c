/*
 * A holder for one row of the node tree. Tapping a non-leaf asks TreeActivity to show its
 * children. Tapping a leaf stores its id in Parameter, opens the examination or result sheet, and
 * finishes the activity. For a scheduled leaf, installRowData shows the start date and runs a
 * CountDownTimer: first until the start time, then until the last time to apply, then it shows
 * "Expired". Each tick advances the node's server time by one second, so the node's arrived and
 * expired checks keep pace with the label.
 */
package com.melnonix.mcqbook.adapter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.ExaminationActivity;
import com.melnonix.mcqbook.activity.ResultSheetActivity;
import com.melnonix.mcqbook.activity.TreeActivity;
import com.melnonix.mcqbook.model.Node;
import com.melnonix.mcqbook.util.ColorUtil;
import com.melnonix.mcqbook.util.DateUtil;
import com.melnonix.mcqbook.util.Parameter;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

public final class RecyclerNodeRow extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView tvLeftLabel;
    public TextView tvRightLabel;
    private LinearLayout leftColorBar;
    private TextView tvTitle;
    private CheckBox cbTitle;
    private LinearLayout llTapable;
    private Node node;
    /**
     * The timer currently driving tvRightLabel. Each count method replaces it, and it is cancelled
     * on rebind and recycle.
     */
    private CountDownTimer countDownTimer;
    TreeActivity treeActivity;

    public RecyclerNodeRow(TreeActivity treeActivity, View xmlLayoutView) {

        super(xmlLayoutView);
        this.treeActivity = treeActivity;
        // The colour is picked once per holder, not per node, so a recycled row keeps its tint for
        // whatever node it shows next.
        int color = ColorUtil.getRandomColor();

        leftColorBar = (LinearLayout) xmlLayoutView.findViewById(R.id.leftColorBar);
        leftColorBar.setBackgroundColor(ColorUtil.adjustAlpha(color, 0.2f));

        tvLeftLabel = (TextView) xmlLayoutView.findViewById(R.id.tvLeftLabel);
        tvRightLabel = (TextView) xmlLayoutView.findViewById(R.id.tvRightLabel);

        tvTitle = (TextView) xmlLayoutView.findViewById(R.id.tvTitle);
        cbTitle = (CheckBox) xmlLayoutView.findViewById(R.id.cbTitle);

        llTapable = (LinearLayout) xmlLayoutView.findViewById(R.id.llTapable);
        llTapable.setOnClickListener(this);
    }

    public static RecyclerNodeRow newInstance(TreeActivity treeActivity, View xmlLayoutView) {
        return new RecyclerNodeRow(treeActivity, xmlLayoutView);
    }

    /**
     * Scheduled leaves go to the result sheet if expired or applied, show an alert if the start
     * time has not arrived, and otherwise open the examination. Unscheduled leaves go to the
     * result sheet if applied, and to the examination otherwise. Only the alert case returns
     * before finish.
     */
    @Override
    public void onClick(View view) {
        if (node.isLeaf()) {

            // The paper id goes into the shared Parameter before any screen is started.
            Parameter.instance.setPaperId(node.getId());

            if (node.isHasSchedule()) {
                if (node.isExamTimeExpired()) {
                    treeActivity.startActivity(new Intent(treeActivity, ResultSheetActivity.class));
                } else if (node.isApplied()) {
                    treeActivity.startActivity(new Intent(treeActivity, ResultSheetActivity.class));
                } else if (!node.isExamTimeArrived()) {
                    treeActivity.alert("Examination time is not arrived yet");
                    return;
                } else {
                    treeActivity.startActivity(new Intent(treeActivity, ExaminationActivity.class));
                }
            } else {
                if (node.isApplied()) {
                    treeActivity.startActivity(new Intent(treeActivity, ResultSheetActivity.class));
                } else {
                    treeActivity.startActivity(new Intent(treeActivity, ExaminationActivity.class));
                }
            }
            treeActivity.finish();
        } else {
            // A non-leaf tap stays inside TreeActivity and shows this node's children.
            treeActivity.createPagerItems(node, node.getChildren());
        }
    }

    public void installRowData(Node node) {
        this.node = node;
        // Cancels the previous node's timer before anything new starts, so it cannot overwrite the
        // labels of the node now bound.
        cancelCountDown();

        tvTitle.setText(node.getName());
        cbTitle.setVisibility(View.GONE);

        // Both labels are reset to a space so a recycled row keeps no date or countdown from its
        // previous node.
        tvLeftLabel.setText(" ");
        tvRightLabel.setText(" ");

        // Only scheduled leaves get a date and a status. Every other row keeps blank labels.
        if (node.isLeaf() && node.isHasSchedule()) { //leaf layer paper
            tvLeftLabel.setText("Date: " + DateUtil.instance.toDateTime(node.getDateTimeStart()));

            if (!node.isExamTimeArrived()) {
                countStartTimeToApply();
            } else if (node.isExamTimeExpired()) {
                tvRightLabel.setText("Expired");
            } else {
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

    private void countStartTimeToApply() {
        // Time left is the start time minus the node's server time. For example, a start of
        // 10:00:00 and a server time of 09:58:30 give 90000 ms, ticked every 1000 ms.
        long milliSeconds = node.getDateTimeStart().getTime() - node.getDateTimeServer().getTime();
        countDownTimer = new CountDownTimer(milliSeconds, 1000) {

            public void onTick(long millisUntilFinished) {
                tvRightLabel.setText(toDigitalTime(millisUntilFinished));
                // Each tick moves the node's server time forward one second, keeping it in step
                // with the countdown.
                node.updateServerTime(1000);
            }

            public void onFinish() {
                node.updateServerTime(1000);
                // At the start time the row chains into the apply-window countdown, which replaces
                // countDownTimer with the new timer.
                countLastTimeToApply();
            }

        }.start();
    }

    private void countLastTimeToApply() {
        // Counts from the node's server time to its last time to apply, the end of the window
        // shown as "Apply (...)".
        long milliSeconds = node.getDateTimeLast().getTime() - node.getDateTimeServer().getTime();
        countDownTimer = new CountDownTimer(milliSeconds, 1000) {
            public void onTick(long millisUntilFinished) {
                tvRightLabel.setText("Apply (" + toDigitalTime(millisUntilFinished) + ")");
                node.updateServerTime(1000);
            }

            public void onFinish() {
                node.updateServerTime(1000);
                tvRightLabel.setText("Expired");
            }

        }.start();
    }

    /**
     * Splits the milliseconds into whole days and the remaining hours, minutes and seconds,
     * formatted with Constant.FORMAT_TIME_DHMS. For example, 90061000 ms gives 1 day, 1 hour, 1
     * minute and 1 second.
     */
    private String toDigitalTime(long millisecond) {
        return String.format(Constant.FORMAT_TIME_DHMS,
                MILLISECONDS.toDays(millisecond),
                MILLISECONDS.toHours(millisecond) - DAYS.toHours(MILLISECONDS.toDays(millisecond)),
                MILLISECONDS.toMinutes(millisecond) - HOURS.toMinutes(MILLISECONDS.toHours(millisecond)),
                MILLISECONDS.toSeconds(millisecond) - MINUTES.toSeconds(MILLISECONDS.toMinutes(millisecond)));
    }
}
