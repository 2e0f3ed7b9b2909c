/*
 * Renders one exam Page as a scrolling view: an optional story, one row per question with a radio
 * button per answer, and a page narration. resultCalculator.isDone() chooses the mode. In review
 * mode the buttons are disabled, the correct answer is green, a wrong chosen answer is struck
 * through, and narrations show at once. In answering mode each tap records the answer on its
 * Question, and when isHintAnswer is set the answer is graded on the spot and narrations are
 * revealed. page and resultCalculator must be set before onCreateView, and page before
 * setAnsweringTime, since both dereference them. Each button's tag, "questionId:answerId", links
 * it back to the model.
 */
package com.melnonix.mcqbook.adapter;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.model.Answer;
import com.melnonix.mcqbook.model.Page;
import com.melnonix.mcqbook.model.Question;
import com.melnonix.mcqbook.timer.ExaminationTimer;
import com.melnonix.mcqbook.util.ResultCalculator;

public final class PageFragment extends Fragment implements View.OnClickListener {

    ////////////////////////////////////////////
    //        Fragment level member        //
    ///////////////////////////////////////////

    private int answeringTime;
    /**
     * The rendered questions are this page's own Question objects, so a tap writes the chosen
     * answer id straight into the model.
     */
    private Page page;
    private TextView examTimeRemain;
    private ProgressBar progressBar;
    /**
     * A timer supplied from outside. onPageSelected points its display at this page's progress bar
     * and remaining-time label.
     */
    private ExaminationTimer examinationTimer;
    private LinearLayout llPageNarration;
    private TextView tvPageNarration;

    /**
     * Only isDone() is read here, and it switches between review mode and answering mode.
     */
    private ResultCalculator resultCalculator;
    /**
     * When true, each answer tap is graded at once and the related narrations are revealed.
     */
    boolean isHintAnswer;
    private ScrollView layoutPageFragment;

    public static PageFragment createInstance() {
        return new PageFragment();
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setHintAnswer(boolean isHintAnswer) {
        this.isHintAnswer = isHintAnswer;
    }

    public void setResultCalculator(ResultCalculator resultCalculator) {
        this.resultCalculator = resultCalculator;
    }

    public void setExaminationTimer(ExaminationTimer examinationTimer) {
        this.examinationTimer = examinationTimer;
    }

    /**
     * Stores the per-question time multiplied by the page's question count. For example, 60 per
     * question on a 5-question page stores 300. page must already be set.
     */
    public void setAnsweringTime(int answeringTime) {
        this.answeringTime = page.getQuestionList().size() * answeringTime;
    }

    public int getAnsweringTime() {
        return answeringTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page, container, false);
        // The layout root is the ScrollView, and it is kept so onClick can scroll down to the page
        // narration.
        layoutPageFragment = (ScrollView) view;
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        examTimeRemain = (TextView) view.findViewById(R.id.examTimeRemain);
        llPageNarration = (LinearLayout) view.findViewById(R.id.llPageNarration);
        tvPageNarration = (TextView) view.findViewById(R.id.tvPageNarration);

        LinearLayout storyContainer = (LinearLayout) view.findViewById(R.id.linearLayoutStoryContainer);
        // The story block is hidden when the story is blank after trimming. getStory is trimmed
        // directly, so it must not be null.
        if (page.getStory().trim().length() > 0) {
            TextView storyText = (TextView) view.findViewById(R.id.storyText);
            storyText.setText(page.getStory());
        } else {
            storyContainer.setVisibility(View.GONE);
        }

        LinearLayout questionContainer = (LinearLayout) view.findViewById(R.id.linearLayoutQuestionContainer);
        int questionCount = 0;
        LinearLayout questionRowLayout;
        for (Question question : page.getQuestionList()) {
            questionCount++;
            // Each row is inflated with the container for its layout parameters but not attached.
            // questionContainer adds it below.
            questionRowLayout = (LinearLayout) inflater.inflate(R.layout.page_question_row, container, false);
            // The first row keeps its layout's parameters. Each later row gets an 80-pixel top
            // margin to separate it from the one above.
            if (questionCount > 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 80, 0, 0);
                questionRowLayout.setLayoutParams(params);
            }
            bindQuestionAndAnswerAndNarration(questionRowLayout, question);
            questionContainer.addView(questionRowLayout);
        }
        // In review mode the page narration shows straight away. In answering mode it appears only
        // through onClick, once every question is answered with hints on.
        if (resultCalculator.isDone() && page.getNarration() != null) {
            tvPageNarration.setText(page.getNarration());
            llPageNarration.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Fills one question row with its serial label, text and answer buttons. In review mode it
     * also shows the question's narration.
     */
    public void bindQuestionAndAnswerAndNarration(LinearLayout questionRowLayout, Question question) {

        TextView questionSl = (TextView) questionRowLayout.findViewById(R.id.questionSl);
        questionSl.setText(getString(R.string.template_question_sl, question.getSl()));

        TextView questionText = (TextView) questionRowLayout.findViewById(R.id.questionText);
        questionText.setText(question.getText());

        RadioGroup radioGroup = (RadioGroup) questionRowLayout.findViewById(R.id.radioGroup);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        AppCompatRadioButton radioButton;

        for (Answer answer : question.getAnswerList()) {
            radioButton = new AppCompatRadioButton(questionRowLayout.getContext());
            radioButton.setText(answer.getText());
            // The tag encodes both ids. For example, question 12 with answer 45 gives "12:45",
            // which onClick and evaluateAnswer split at the colon.
            radioButton.setTag(question.getId() + ":" + answer.getId());

            // Restores an answer chosen earlier, so a recreated view shows the same selection. A
            // null getMyAnswerId means the question is unanswered.
            if (question.getMyAnswerId() != null && answer.getId().longValue() == question.getMyAnswerId().longValue()) {
                radioButton.setChecked(true);
            }

            if (resultCalculator.isDone()) {
                radioButton.setEnabled(false);
                // Marks the correct answer in review mode. getAnswerId is unboxed here, so every
                // question needs a correct answer id.
                if (answer.getId().longValue() == question.getAnswerId().longValue()) {
                    radioButton.setTextColor(0xFF5EC639);
                }
                // The chosen answer is struck through only when it differs from the correct one. A
                // right choice is shown green only.
                if (question.getMyAnswerId() != null &&
                        answer.getId().longValue() == question.getMyAnswerId().longValue() &&
                        question.getAnswerId().longValue() != question.getMyAnswerId().longValue()) {
                    radioButton.setPaintFlags(radioButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                // Only answering-mode buttons report taps. Disabled review buttons get no
                // listener.
                radioButton.setOnClickListener(this);
            }

            // The buttons are added to the shared RadioGroup, so checking one unchecks the others
            // in the same question.
            radioGroup.addView(radioButton, params);
        }

        if (resultCalculator.isDone() && question.getNarration() != null) {
            TextView tvQuestionNarration = (TextView) questionRowLayout.findViewById(R.id.tvQuestionNarration);
            tvQuestionNarration.setText(question.getNarration());
            tvQuestionNarration.setVisibility(View.VISIBLE);
        }
    }

    public void onPageSelected(int position) {
        // Moves the shared timer's display onto this page's widgets, so the countdown shows on
        // whichever page is current.
        examinationTimer.setProgressBar(progressBar, examTimeRemain);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {

        // This handler is attached only to answer radio buttons, so the cast and the tag format
        // always hold.
        AppCompatRadioButton radioButton = (AppCompatRadioButton) view;
        String ids = radioButton.getTag().toString();
        // Splits at the first colon. For example, "12:45" gives pos 2, questionId 12 and answerId
        // 45.
        int pos = ids.indexOf(":");

        long questionId = Long.parseLong(ids.substring(0, pos));
        long answerId = Long.parseLong(ids.substring(pos + 1));

        // The question is looked up on this page. If none matches, nothing is recorded, but the
        // page narration check below still runs.
        Question question = page.findQuestionById(questionId);
        if (question != null) {
            question.setMyAnswerId(answerId);
            if(isHintAnswer){
                evaluateAnswer((RadioGroup) radioButton.getParent(), question.getAnswerId(), answerId);
                // The button's parent is the RadioGroup, and the code relies on the group sitting
                // directly inside the question row, hence two getParent calls.
                LinearLayout questionRowLayout = (LinearLayout) view.getParent().getParent();
                if (question.getNarration() != null) {
                    TextView tvQuestionNarration = (TextView) questionRowLayout.findViewById(R.id.tvQuestionNarration);
                    tvQuestionNarration.setText(question.getNarration());
                    tvQuestionNarration.setVisibility(View.VISIBLE);
                }
            }
        }
        if(isHintAnswer){
            // The page narration appears only once every question has an answer. The scroll view
            // then jumps to the bottom so it comes into view.
            if(page.getNarration() != null && page.isAllQuestionAnswered()){
                tvPageNarration.setText(page.getNarration());
                llPageNarration.setVisibility(View.VISIBLE);
                layoutPageFragment.fullScroll(View.FOCUS_DOWN);
            }
        }
    }


    /**
     * Re-marks every button of one question. It first clears any strike-through from an earlier
     * wrong tap, then colours the correct answer green and strikes the tapped one if wrong. For
     * example, with correct 45 and a tap on 46, 45 turns green and 46 is struck; a later tap on 45
     * clears the strike on 46.
     */
    private void evaluateAnswer(RadioGroup radioGroup, long correctAnswerId, long myAnswerId) {
        AppCompatRadioButton radioButton;
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            radioButton = (AppCompatRadioButton) radioGroup.getChildAt(i);
            radioButton.setPaintFlags(radioButton.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            String ids = radioButton.getTag().toString();
            int pos = ids.indexOf(":");
            long questionId = Long.parseLong(ids.substring(0, pos));
            long answerId = Long.parseLong(ids.substring(pos + 1));
            if (answerId == correctAnswerId) {
                radioButton.setTextColor(0xFF5EC639);
            }
            if (myAnswerId == answerId && myAnswerId != correctAnswerId) {
                radioButton.setPaintFlags(radioButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
}
