/*
 * Parses one answer choice from JSON: its id, optional text with HTML decoded, and image.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;

import org.json.JSONObject;

public final class Answer {
    private Long id;
    private String image;
    private String text;

    public Answer(JSONObject j) {
        try {
            // text starts empty, so an absent, JSON-null or literal "null" text yields "". A
            // missing image, read last, leaves only image null.
            text = "";
            id = j.getLong("id");
            if (!j.isNull("text")) {
                text = Html.fromHtml(j.getString("text")).toString();
            }
            if (text.toLowerCase().equals("null")) {
                text = "";
            }
            image = j.getString("image");
        } catch (Exception ex) {
        }
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public Long getId() {
        return id;
    }
}
