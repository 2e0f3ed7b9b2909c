/*
 * Reads the exam settings from the configuration form and starts ExaminationActivity with them.
 * The question count must be 1 to 100 and the time per answer 1 to 120. Both checkbox flags travel
 * as Intent extras.
 */
package com.melnonix.mcqbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melnonix.mcqbook.R;

public final class ConfigActivity extends MelnonixActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare(R.layout.activity_config);
    }

    /**
     * The checks run in order, and the first failure shows its alert and stops. For example, "0"
     * fails as too small. "150" fails as too large, and so does "99999999999", because toNumber
     * turns it into Integer.MAX_VALUE.
     */
    public void onStartExam(View view) {
        String value = ((EditText) findViewById(R.id.questionQty))
                .getText().toString();
        if (value.trim().length() == 0) {
            alert("Enter number of questions");
        } else {
            Integer qty = toNumber(value);
            if (qty < 1) {
                alert("Number of questions is too small");
            } else if (qty > 100) {
                alert("Number of questions is too large");
            } else {
                value = ((EditText) findViewById(R.id.answeringTime))
                        .getText().toString();
                if (value.trim().length() == 0) {
                    alert("Enter time par answer");
                } else {
                    Integer answeringTime = toNumber(value);
                    if (answeringTime < 1) {
                        alert("Time par answer is too small");
                    } else if (answeringTime > 120) {
                        alert("Time par answer is too large");
                    } else {
                        CheckBox isAutoSlide = (CheckBox) findViewById(R.id.isAutoSlide);
                        CheckBox isHintAnswer = (CheckBox) findViewById(R.id.isHintAnswer);

                        // Extras are keyed by plain strings, so the receiving activity has to read
                        // the same names: questionQty, answeringTime, isAutoSlide, isHintAnswer.
                        Intent intent = new Intent(this, ExaminationActivity.class);
                        intent.putExtra("questionQty", qty);
                        intent.putExtra("answeringTime", answeringTime);
                        intent.putExtra("isAutoSlide", isAutoSlide.isChecked());
                        intent.putExtra("isHintAnswer", isHintAnswer.isChecked());
                        startActivity(intent);
                        // Finishing removes this form from the back stack, so leaving the exam
                        // does not return here.
                        finish();
                    }
                }
            }
        }
    }

    /**
     * The trimmed text as a number. The fields take digits only, so text that is no int has more
     * digits than an int holds and counts as too large.
     */
    private static Integer toNumber(String value) {
        try {
            // Trimming matches the emptiness check above; untrimmed text with spaces would throw
            // and be reported as too large.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
