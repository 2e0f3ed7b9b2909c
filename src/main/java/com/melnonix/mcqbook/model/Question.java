/*
 * Parses one question: its serial number, id, image, correct answer id, HTML-decoded text and
 * narration, and its answer choices. The user's pick is not in the JSON; it is held in myAnswerId,
 * which stays null until setMyAnswerId is called.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Question {
    private Long id;
    private String text;
    private String image;
    private String narration;
    private Long answerId;
    private Long myAnswerId;
    private int sl;
    private List<Answer> answerList = new ArrayList<>();

    public Question(JSONObject j) {
        try {
            // sl, id, image and answerId are read first. If any of them is missing, parsing stops
            // before text and narration get their "" defaults, so both stay null and no answers
            // load.
            this.sl = j.getInt("sl");
            this.id = j.getLong("id");
            this.image = j.getString("image");
            this.answerId = j.getLong("answerId");
            text = "";
            narration = "";
            if (!j.isNull("text")) {
                text = Html.fromHtml(j.getString("text")).toString();
            }
            if (text.toLowerCase().equals("null")) {
                text = "";
            }
            if (!j.isNull("narration")) {
                narration = Html.fromHtml(j.getString("narration")).toString();
            }
            if (narration.toLowerCase().equals("null")) {
                narration = "";
            }
            JSONArray jArray = j.getJSONArray("answers");
            for (int i = 0; i < jArray.length(); i++) {
                j = jArray.getJSONObject(i);
                // Each choice is parsed by Answer, which absorbs its own failures, so a malformed
                // choice is still added.
                answerList.add(new Answer(j));
            }
        } catch (Exception ex) {
        }
    }

    public int getSl() {
        return sl;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getNarration() {
        return narration;
    }

    public Long getAnswerId() {
        return answerId;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }

    public Long getMyAnswerId() {
        return myAnswerId;
    }

    /**
     * Passing null marks the question as unanswered again for Page.isAllQuestionAnswered.
     */
    public void setMyAnswerId(Long myAnswerId) {
        this.myAnswerId = myAnswerId;
    }
}
