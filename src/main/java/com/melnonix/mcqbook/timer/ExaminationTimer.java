/*
 * Counts down an exam's time and, on each tick, shows the hours, minutes and seconds left and a
 * shrinking progress bar. When time runs out it calls ExamActivity.finishExam. The countdown
 * starts on the first setProgressBar call, which must come before any tick because onTick writes
 * to the bar and label it supplies. Later calls swap in new views and carry the old bar's progress
 * over to the new one.
 */
package com.melnonix.mcqbook.timer;

import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.activity.ExamActivity;

import java.util.concurrent.TimeUnit;

public final class ExaminationTimer extends CountDownTimer {
    private long countDownInterval;
    private long millisTakenForExam;
    private long millisInFuture;
    private ProgressBar progressBar;
    private ExamActivity examActivity;
    private TextView examTimeRemain;

    public ExaminationTimer(ExamActivity examActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.examActivity = examActivity;
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Minutes and seconds subtract the whole larger units: 3,725,000 ms gives 1 h, 62 − 60 = 2
        // min and 3,725 − 3,720 = 5 s.
        this.examTimeRemain.setText(
                String.format(
                        Constant.FORMAT_TIME_HMS,
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                )
        );

        // With 600,000 ms in total and 450,000 left, the 150,000 elapsed is 25 percent after
        // truncation, so the bar shows 75.
        int progress = (int) (((double) (this.millisInFuture - millisUntilFinished) / this.millisInFuture) * 100);
        this.progressBar.setProgress(100 - progress);
        // This is updated only on ticks, so it lags the real time taken by up to one interval, and
        // onFinish does not set it.
        this.millisTakenForExam = (this.millisInFuture - millisUntilFinished);

    }

    @Override
    public void onFinish() {
        this.progressBar.setProgress(0);
        cancel();
        this.examActivity.finishExam();
    }

    public void setProgressBar(ProgressBar progressBar, TextView examTimeRemain) {
        try {
            this.examTimeRemain = examTimeRemain;
            if (this.progressBar != null) {
                progressBar.setProgress(this.progressBar.getProgress());
                this.progressBar = progressBar;
            } else {
                this.progressBar = progressBar;
                start();
            }
        } catch(Exception e) {
        }
    }

    public long getMillisTakenForExam() {
        return this.millisTakenForExam;
    }
}
