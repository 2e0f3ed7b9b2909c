/*
 * Renders one page of an examination inside the ExaminationActivity pager and records the answers
 * chosen on it. createInstance stores the Page and its number. onCreateView reads shared state
 * from the activity (the ResultCalculator, hint mode, serial numbering) and builds a story block
 * plus one row per question, with a radio button per answer. Taps write the chosen answer id into
 * the Question model; in hint mode the first choice is locked and marked at once. Once the
 * calculator reports done, each page opens read-only with correct answers colored, wrong choices
 * struck through and narrations shown.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.ExaminationActivity;
import com.melnonix.mcqbook.model.Answer;
import com.melnonix.mcqbook.model.Page;
import com.melnonix.mcqbook.model.Question;
import com.melnonix.mcqbook.util.ResultCalculator;

public final class ExaminationPageFragment extends Fragment implements View.OnClickListener {
    
    /**
     * Milliseconds allowed for this page, set in onCreateView and 0 until then.
     */
    private int answeringTime;
    private boolean isHintAnswer;

    private ScrollView layoutPageFragment;
    private ProgressBar progressBar;
    private TextView examTimeRemain;
    private TextView tvPageNarration;
    private LinearLayout llPageNarration;
    
    private Page page;
    private int pageNo;

    private ResultCalculator resultCalculator;
    private ExaminationActivity examinationActivity; 
    
    public static ExaminationPageFragment createInstance(Page page, int pageNo) {
        ExaminationPageFragment fragment = new ExaminationPageFragment();
        // Page and pageNo are set on fields rather than in arguments, so they last only as long as
        // this instance; the setRetainInstance call in onCreate keeps the instance, and these
        // fields, across configuration changes.
        fragment.page = page;
        fragment.pageNo = pageNo;
        return fragment;
    }
    
    public int getAnsweringTime() {
        return answeringTime;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.page, container, false);
        
        layoutPageFragment = (ScrollView) view;
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        examTimeRemain = (TextView)view.findViewById(R.id.examTimeRemain);
        llPageNarration = (LinearLayout)view.findViewById(R.id.llPageNarration);
        tvPageNarration = (TextView)view.findViewById(R.id.tvPageNarration);
        
        
        examinationActivity = (ExaminationActivity) getActivity();
        resultCalculator = examinationActivity.getResultCalculator();
        isHintAnswer = examinationActivity.isHintAnswer();
        
        // Slide delay times the page's question count, in milliseconds: a 30 s delay with 4
        // questions gives 30 * 1000 * 4 = 120000.
        answeringTime = examinationActivity.getSlidingDelayInSeconds()*1000 * page.getQuestionList().size();

        LinearLayout storyContainer = (LinearLayout) view.findViewById(R.id.linearLayoutStoryContainer);
        // A story that is blank after trimming hides its container; with page numbering the story
        // text is prefixed by the page-number template.
        if (page.getStory().trim().length() > 0) {
            String storyText = page.getStory();
            if (examinationActivity.getQuestionSlSequenceType() == Constant.QUESTION_SL_SEQUENCE_TYPE_PAGE) {
                storyText = getString(R.string.template_story_sl, Integer.toString(pageNo)) + " " + storyText;
            }
            ((TextView)view.findViewById(R.id.storyText)).setText(storyText);
        }
        else {
            storyContainer.setVisibility(View.GONE);
        }        
        LinearLayout questionContainer = (LinearLayout) view.findViewById(R.id.linearLayoutQuestionContainer);
        int questionCount = 0;
        for(Question question : page.getQuestionList()) {
            questionCount++;
            LinearLayout questionRowLayout = (LinearLayout)inflater.inflate(R.layout.page_question_row, container, false); 
            // Every row after the first gets an 80 px top margin to separate the questions.
            if (questionCount > 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 80, 0, 0);
                questionRowLayout.setLayoutParams(params);
            }
            bindQuestionAndAnswerAndNarration(questionRowLayout, question, questionCount);
            questionContainer.addView(questionRowLayout);
        }
        
        // In review the page narration is shown at once; in hint mode onClick shows it only after
        // all questions are answered.
        if (resultCalculator.isDone()) {
            if (page.getNarration() != null && page.getNarration().length() > 0) {
                tvPageNarration.setText(page.getNarration());
                llPageNarration.setVisibility(View.VISIBLE);
            }
        }
        
        return view;
    }
    
    
    public void bindQuestionAndAnswerAndNarration(LinearLayout questionRowLayout, Question question, int questionCount) {
        TextView questionSl = (TextView) questionRowLayout.findViewById(R.id.questionSl);
        String qsl;
        // Paper numbering uses the question's own serial. Otherwise the serial is its 1-based
        // position on this page, which page numbering further maps through the activity's
        // character map, keeping the plain number if the lookup throws.
        if (examinationActivity.getQuestionSlSequenceType() == Constant.QUESTION_SL_SEQUENCE_TYPE_PAPER) {
            qsl = Integer.toString(question.getSl()); 
        }
        else {
            qsl = Integer.toString(questionCount); 
            if (examinationActivity.getQuestionSlSequenceType() == Constant.QUESTION_SL_SEQUENCE_TYPE_PAGE) {
                try {
                    qsl = examinationActivity.getCharacterMap().getString(qsl);
                }catch(Exception e) {}
            }
        }
        
        questionSl.setText(getString(R.string.template_question_sl, qsl));

        ((TextView)questionRowLayout.findViewById(R.id.questionText)).setText(question.getText());
        
        // build the answers

        RadioGroup radioGroup = (RadioGroup)questionRowLayout.findViewById(R.id.radioGroup);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        
        for (Answer answer : question.getAnswerList()) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton (questionRowLayout.getContext());
            radioButton.setText(answer.getText());
            // The tag "questionId:answerId" links each button back to its model; onClick,
            // evaluateAnswer and the hint-mode restore all split or rebuild this exact form, e.g.
            // "12:345" for answer 345 of question 12.
            radioButton.setTag(question.getId() + ":" + answer.getId());
            
            
            // Re-checks any answer already stored on the Question, so a rebuilt view shows earlier
            // selections.
            if (question.getMyAnswerId() != null) {
                if (answer.getId().longValue() ==  question.getMyAnswerId().longValue()) {
                    radioButton.setChecked(true);
                }
            }
            
            // Review mode disables the buttons and attaches no listener, so recorded answers can
            // no longer change.
            if (resultCalculator.isDone()) {
                radioButton.setEnabled(false);
                if (answer.getId().longValue() ==  question.getAnswerId().longValue()) {
                    // correct answer color
                    radioButton.setTextColor(0xFF5EC639);
                }
                if (question.getMyAnswerId() != null) {
                    if (answer.getId().longValue() ==  question.getMyAnswerId().longValue()) {
                        // Only the user's own choice is struck through, and only when it differs
                        // from the correct answer.
                        if (question.getAnswerId().longValue() !=  question.getMyAnswerId().longValue()) {
                            radioButton.setPaintFlags(radioButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                }          
            }
            else {
                radioButton.setOnClickListener(this);
            }
            
            radioGroup.addView(radioButton, params);
        }
        
        if (resultCalculator.isDone()) {
            if (question.getNarration() != null && question.getNarration().length() > 0) {
                TextView tvQuestionNarration = (TextView)questionRowLayout.findViewById(R.id.tvQuestionNarration);
                tvQuestionNarration.setText(question.getNarration());
                tvQuestionNarration.setVisibility(View.VISIBLE);
            }
        }
        
    }
    
    /**
     * Hands this page's progress bar and remaining-time label to the activity's shared countdown
     * timer, if one exists, so the timer draws into the selected page.
     */
    public void onPageSelected(int position) {
        ExaminationActivity.ExaminationCountDownTimer timer = examinationActivity.getExaminationCountDownTimer();
        if (timer != null) {
            timer.setCountDownTime(progressBar, examTimeRemain);
        }    
    }
    
    
    @Override
    public void onClick(View view) {
        AppCompatRadioButton radioButton = (AppCompatRadioButton) view;
        String ids = radioButton.getTag().toString();
        int pos = ids.indexOf(":");
        // Splitting at the first colon recovers both ids; the question is looked up on this page,
        // and a tap whose question is not found records nothing and only reaches the
        // page-narration check below.
        long questionId = Long.parseLong(ids.substring(0, pos));
        long answerId = Long.parseLong(ids.substring(pos+1));
        Question question = page.findQuestionById(questionId);
        
        if (question != null) {
            // in hint mode the first answer is final: a different tap restores the earlier selection
            if (isHintAnswer) { 
                if (question.getMyAnswerId() != null) {
                    // A different tap unchecks the tapped button and re-checks the one whose tag
                    // matches the stored answer; a repeated tap on the same answer changes
                    // nothing. Either way it returns, so the answer is neither stored nor
                    // evaluated again.
                    if (answerId != question.getMyAnswerId()) {
                        radioButton.setChecked(false);
                        RadioGroup radioGroup = (RadioGroup)radioButton.getParent();
                        String tag = questionId + ":" + question.getMyAnswerId(); 
                        RadioButton lastSelectedRadioButton = (RadioButton) radioGroup.findViewWithTag(tag);
                        lastSelectedRadioButton.setChecked(true);
                    }
                    return;
                }
                
                question.setMyAnswerId(answerId);
            }
            else {
                // Outside hint mode each tap overwrites the stored answer, so the last choice
                // counts.
                question.setMyAnswerId(answerId);
            }
    
            if (isHintAnswer) {
                evaluateAnswer((RadioGroup)radioButton.getParent(), question.getAnswerId(), answerId);
                
                // Climbs from the button to its radio group and on to the question row, which
                // assumes the group sits directly in the row layout.
                LinearLayout questionRowLayout = (LinearLayout)view.getParent().getParent();
                
                if (question.getNarration() != null && question.getNarration().length() > 0) {
                    TextView tvQuestionNarration = (TextView)questionRowLayout.findViewById(R.id.tvQuestionNarration);
                    tvQuestionNarration.setText(question.getNarration());
                    tvQuestionNarration.setVisibility(View.VISIBLE);
                }
            }
            
        }
        
        // Checked on every tap in hint mode; when it holds, the page narration appears and the
        // scroll view jumps to the bottom so it is in view.
        if (isHintAnswer && page.isAllQuestionAnswered()) {
            if (page.getNarration() != null && page.getNarration().length() > 0) {
                tvPageNarration.setText(page.getNarration());
                llPageNarration.setVisibility(View.VISIBLE);
                layoutPageFragment.fullScroll(View.FOCUS_DOWN);
            }
        }
    }
    
    /**
     * Marks every button of one question: strike-through is cleared first, then the correct answer
     * gets the correct-answer color and the user's answer is struck through when it is not the
     * correct one.
     */
    private void evaluateAnswer(RadioGroup radioGroup, long correctAnswerId, long myAnswerId) {
        int count = radioGroup.getChildCount();
        for(int i=0;i<count;i++){
            AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.getChildAt(i);
            
            radioButton.setPaintFlags(radioButton.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            String ids = radioButton.getTag().toString();
            
            int pos = ids.indexOf(":");
            long questionId = Long.parseLong(ids.substring(0, pos));
            long answerId = Long.parseLong(ids.substring(pos+1));
            
            if (answerId == correctAnswerId) {
                // correct answer color
                radioButton.setTextColor(0xFF5EC639); 
            }
            
            if (myAnswerId == answerId) {
                if (myAnswerId != correctAnswerId) {
                    radioButton.setPaintFlags(radioButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


}
