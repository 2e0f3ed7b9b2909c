/*
 * Parses one page of a question set from JSON: an optional id, an image, story and narration text,
 * and a list of Question objects built from the questions array. It can look up a question by id
 * and report whether every question has a chosen answer. That report depends on
 * Question.setMyAnswerId having been called.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Page {
    private Long id;
    private String story;
    private String image;
    private String narration;
    private List<Question> questionList = new ArrayList<>();

    public Page(JSONObject j) {
        try {
            // The defaults are set first, so story and narration are never null after
            // construction; absent, JSON-null or literal "null" values become "".
            story = "";
            narration = "";
            if (!j.isNull("id")) {
                id = j.getLong("id");
            }
            // image is required: if it is missing, the exception skips story, narration and all
            // questions.
            image = j.getString("image");
            if (!j.isNull("story")) {
                story = Html.fromHtml(j.getString("story")).toString();
            }
            if (story.toLowerCase().equals("null")) {
                story = "";
            }
            if (!j.isNull("narration")) {
                narration = Html.fromHtml(j.getString("narration")).toString();
            }
            if (narration.toLowerCase().equals("null")) {
                narration = "";
            }
            JSONArray jArray = j.getJSONArray("questions");
            for (int i = 0; i < jArray.length(); i++) {
                j = jArray.getJSONObject(i);
                questionList.add(new Question(j));
            }
        } catch (Exception ex) {
        }
    }

    public Long getId() {
        return id;
    }

    public String getStory() {
        return story;
    }

    public String getImage() {
        return image;
    }

    public String getNarration() {
        return narration;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }

    public Question findQuestionById(long questionId) {
        for (Question question : questionList) {
            // getId returns a Long, which is unboxed to compare with the primitive id; the method
            // returns null when no question matches.
            if (question.getId() == questionId) {
                return question;
            }
        }
        return null;
    }

    /**
     * An empty page counts as fully answered, and the loop stops at the first question with no
     * chosen answer.
     */
    public boolean isAllQuestionAnswered() {
        boolean allAnswered = true;
        for (Question q : questionList) {
            if (q.getMyAnswerId() == null) {
                allAnswered = false;
                break;
            }
        }
        return allAnswered;
    }
}
