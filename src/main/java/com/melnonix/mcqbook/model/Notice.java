/*
 * Holds banner or card content, made one of two ways. It is either parsed from a server JSON
 * object with optional icon, title, text, image, link and colors, or built locally from a drawable
 * resource and an Activity class to open. Fields a path does not set stay null, or 0 for the
 * colors.
 */
package com.melnonix.mcqbook.model;

import android.graphics.Color;
import android.support.annotation.DrawableRes;

import org.json.JSONObject;

public final class Notice {
    private Long id;
    private String icon;
    private String title;
    private String text;
    private String url;
    private String image;
    private @DrawableRes Integer drawableImageId;
    private int colorBackground;
    private int colorForeground;
    private Class activity;

    public Notice(JSONObject j) {
        try {
            id = j.getLong("id");
            // Each optional key is read only when it holds a non-null value, so absent keys leave
            // null.
            if (!j.isNull("icon")) {
                icon = j.getString("icon");
            }
            if (!j.isNull("title")) {
                title = j.getString("title");
            }
            if (!j.isNull("text")) {
                text = j.getString("text");
            }
            if (!j.isNull("image")) {
                image = j.getString("image");
            }
            if (!j.isNull("onclick")) {
                // The link is stored as url but read from the onclick key.
                url = j.getString("onclick");
            }
            if (!j.isNull("colorBackground")) {
                // Colors arrive as hex without a leading '#': "FF0000" becomes "#FF0000", which
                // parseColor reads as opaque red. A malformed value throws and ends parsing, so a
                // bad background also leaves colorForeground at 0.
                colorBackground = Color.parseColor("#" + j.getString("colorBackground"));
            }
            if (!j.isNull("colorForeground")) {
                colorForeground = Color.parseColor("#" + j.getString("colorForeground"));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Local notices have no id, text or colors; only the drawable and the target activity are set.
     */
    public Notice(Integer drawableImageId, Class activity) {
        this.drawableImageId = drawableImageId;
        this.activity = activity;
    }

    public Long getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Integer getDrawableImageId() {
        return drawableImageId;
    }

    public int getColorBackground() {
        return colorBackground;
    }

    public int getColorForeground() {
        return colorForeground;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public Class getActivity() {
        return activity;
    }
}
