/*
 * Parses one row of a result ranking from JSON: name, photo, score, place and whether the row
 * belongs to the current user.
 */
package com.melnonix.mcqbook.model;

import org.json.JSONObject;

public final class Result {
    private boolean mine = false;
    private String name;
    private String photo;
    private int place;
    private int score;

    public Result(JSONObject j) {
        try {
            // mine is set when the key holds any non-null value; the value itself is not read.
            if (!j.isNull("mine")) {
                this.mine = true;
            }
            // Keys are read in order, and a missing one stops parsing, leaving the later ints at
            // 0.
            this.name = j.getString("name");
            this.photo = j.getString("photo");
            this.score = j.getInt("score");
            this.place = j.getInt("place");
        } catch (Exception ex) {
        }
    }

    public boolean isMine() {
        return mine;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPlace() {
        return place;
    }

    public int getScore() {
        return score;
    }
}
