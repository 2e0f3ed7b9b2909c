/*
 * Scores a finished exam. Questions are added first, then calculate walks them once, sorting each
 * into unanswered, correct or incorrect, summing a score from positive and negative marks, and
 * averaging time over attempted questions. The getters read back those totals afterward, and
 * isDone tells whether calculate has run.
 */
package com.melnonix.mcqbook.util;

import com.melnonix.mcqbook.model.Question;

import java.util.ArrayList;
import java.util.List;

public final class ResultCalculator {

    private List<Question> questionList = new ArrayList<>();
    private int correctAnswerCount = 0;
    private int incorrectAnswerCount = 0;
    private int notAttend = 0;
    private boolean done = false;
    private long millisTakenForExam = 0L;
    private long millisTakenParQuestion = 0L;
    private int positiveMark = 0;
    private int negativeMark = 0;
    private int score = 0;

    public ResultCalculator() {
        done = false;
    }

    public void addQuestion(Question question) {
        questionList.add(question);
    }

    public void addQuestions(List<Question> questionList) {
        this.questionList.addAll(questionList);
    }

    /**
     * Counters are not cleared here, so each call adds to the totals from earlier calls. Example:
     * 10 questions with 6 right, 3 wrong and 1 skipped, positiveMark 2 and negativeMark 1, give a
     * score of 6*2 - 3*1 = 9.
     */
    public void calculate(long millisTakenForExam, int positiveMark, int negativeMark) {

        this.millisTakenForExam = millisTakenForExam;
        this.positiveMark = positiveMark;
        this.negativeMark = negativeMark;

        done = true;

        for (Question question : questionList) {

            // A null answer id counts as skipped. Otherwise the ids are compared as long values so
            // that two equal Long objects match, and getAnswerId must then be non-null.
            if (question.getMyAnswerId() == null) {

                notAttend++;

            } else if (question.getMyAnswerId().longValue() == question.getAnswerId().longValue()) {

                correctAnswerCount++;
                score += positiveMark;

            } else {

                incorrectAnswerCount++;
                score -= negativeMark;
            }
        }

        // Average time is taken over attempted questions only.
        if (millisTakenForExam > 0 && correctAnswerCount + incorrectAnswerCount > 0) {

            // Integer division truncates: 95000 ms over 9 attempted questions gives 10555.
            millisTakenParQuestion = millisTakenForExam / (correctAnswerCount + incorrectAnswerCount);
        }
    }

    public int getTotalQuestionCount() {
        return questionList.size();
    }

    /**
     * Uses the positiveMark passed to calculate, so it is 0 until calculate runs. In the example
     * above it gives 10 * 2 = 20.
     */
    public int getTotalMarks() {
        return questionList.size() * positiveMark;
    }

    public int getCorrectAnswerCount() {
        return correctAnswerCount;
    }

    public int getIncorrectAnswerCount() {
        return incorrectAnswerCount;
    }

    public int getNotAttend() {
        return notAttend;
    }

    public long getMillisTakenForExam() {
        return millisTakenForExam;
    }

    public long getMillisTakenParQuestion() {
        return millisTakenParQuestion;
    }

    public int getScore() {
        return score;
    }

    public boolean isDone() {
        return done;
    }
}
