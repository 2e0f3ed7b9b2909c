/*
 * Builds an academy from a JSON object, decoding HTML in its name, with boardId and unitId
 * optional; toString returns the name, so list widgets can show it directly.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;

import org.json.JSONObject;

public final class Academy {
    Long id;
    String name;
    Long boardId;
    Long unitId;

    /**
     * Keys are read in order and any exception silently ends parsing, so a missing id leaves every
     * field null.
     */
    public Academy(JSONObject j) {
        try {
            this.id = j.getLong("id");
            this.name = Html.fromHtml(j.getString("name")).toString();
            if (j.has("boardId")) {
                this.boardId = j.getLong("boardId");
            }
            if (j.has("unitId")) {
                this.unitId = j.getLong("unitId");
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public String toString() {
        return this.name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getBoardId() {
        return boardId;
    }

    public Long getUnitId() {
        return unitId;
    }
}
