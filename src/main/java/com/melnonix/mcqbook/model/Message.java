/*
 * Result of a UI action or a server reply: a type, SUCCESS (0) or ERROR (1), with a header and
 * text. Unlike the model parsers, the JSON constructor lets a missing key throw.
 */
package com.melnonix.mcqbook.model;

import org.json.JSONObject;

public final class Message {
    public static final int ERROR = 1;
    public static final int SUCCESS = 0;

    public final int type;
    public final String header;
    public final String text;

    public Message(int type, String header, String text) {
        this.type = type;
        this.header = header;
        this.text = text;
    }

    public Message(JSONObject j) throws Exception {
        this.type = j.getInt("type");
        this.header = j.getString("header");
        this.text = j.getString("text");
    }
}
