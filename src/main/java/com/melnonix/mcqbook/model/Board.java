/*
 * Top-level entry of the book index tree, parsed from JSON with an id and an HTML-decoded name. It
 * renders as a plain title with no checkbox and records its id in the shared Parameter instance
 * when clicked. Its children are computed on demand from the current drawer action and the unit
 * ids saved in Preference.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;
import android.view.View;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.activity.MelnonixActivity;
import com.melnonix.mcqbook.adapter.BookIndexAdapter;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.Parameter;
import com.melnonix.mcqbook.util.Preference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class Board implements Book {
    Long id;
    String name;
    Book parent = null;

    public Board(JSONObject j) {
        try {
            this.id = j.getLong("id");
            this.name = Html.fromHtml(j.getString("name")).toString();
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

    @Override
    public Message render(MelnonixActivity activity, BookIndexAdapter.BookIndexHolder holder) {
        holder.cbTitle.setVisibility(View.GONE);
        holder.tvTitle.setText(name);
        return new Message(Message.SUCCESS, "", "");
    }

    @Override
    public Message onBookClick(MelnonixActivity activity, View view) {
        // The selection is written to the shared Parameter singleton rather than returned; the
        // Message is always SUCCESS.
        Parameter.instance.setBoardId(id);
        return new Message(Message.SUCCESS, "", "");
    }

    @Override
    public void setParent(Book parent) {
        this.parent = parent;
    }

    @Override
    public Book getParent() {
        return parent;
    }

    @Override
    public List<Book> getChildren() {
        List<Book> books = new ArrayList<>();
        // Example for the past-paper action: with unit ids [3, 7] the children are units from
        // Cache; with [3] they are years for this board and unit 3. With no unit ids, or with any
        // other action, the list stays empty.
        switch (Parameter.instance.getDrawerAction()) {
            case Constant.DRAWER_ACTION_PAST_PAPER: {
                if (Preference.instance.getUnitIds().size() > 1) {
                    books = Cache.instance.getUnits(this, Preference.instance.getUnitIds());
                }
                if (Preference.instance.getUnitIds().size() == 1) {
                    books = Cache.instance.getYears(id, Preference.instance.getUnitIds().get(0));
                }
                break;
            }
            default:
                break;
        }
        return books;
    }
}
