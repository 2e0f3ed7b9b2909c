/*
 * Represents one past-paper year parsed from JSON as a Book row with no children. It renders only
 * the year number. A click checks trial access and then stores the year and its paper id in
 * Parameter.
 */
package com.melnonix.mcqbook.model;

import android.view.View;

import com.melnonix.mcqbook.activity.MelnonixActivity;
import com.melnonix.mcqbook.adapter.BookIndexAdapter;
import com.melnonix.mcqbook.util.Parameter;

import java.util.List;

import org.json.JSONObject;

public final class Year implements Book {
    int year;
    int free;
    Long paperId;
    Long boardId;
    Long unitId;
    Book parent = null;

    public Year(JSONObject jo) {
        try {
            this.year = jo.getInt("year");
            // free becomes 1 whenever the key exists with a non-null value, whatever that value
            // is, and 0 when it is missing or JSON null.
            this.free = jo.isNull("free") ? 0 : 1;
            this.paperId = jo.getLong("paperId");
            if (jo.has("boardId"))
                this.boardId = jo.getLong("boardId");
            if (jo.has("unitId"))
                this.unitId = jo.getLong("unitId");
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return Integer.toString(year);
    }

    public Long getBoardId() {
        return boardId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public int getYear() {
        return year;
    }

    public boolean isFree() {
        return this.free == 1;
    }

    @Override
    public Message render(MelnonixActivity activity, BookIndexAdapter.BookIndexHolder holder) {
        holder.cbTitle.setVisibility(View.GONE);
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvTitle.setText(String.format("%d", this.year));
        // Both labels are blanked so only the year shows on the row.
        holder.tvLeftLabel.setText("");
        holder.tvRightLabel.setText("");
        return new Message(Message.SUCCESS, "", "");
    }

    @Override
    public Message onBookClick(MelnonixActivity activity, View v) {
        // This is the same trial rule as Subject: user type 0 with a non-free year gets a type-1
        // Message, and Parameter is not touched.
        if (Integer.parseInt(activity.getUserType()) == 0 && !this.isFree()) {
            return new Message(1, "", "Year is locked for trial user");
        }
        Parameter.instance.setYear(this.year);
        Parameter.instance.setPaperId(paperId);
        return new Message(Message.SUCCESS, "", "");
    }

    @Override
    public void setParent(Book parent) {
        this.parent = parent;
    }

    @Override
    public Book getParent() {
        return this.parent;
    }

    @Override
    public List<Book> getChildren() {
        // Callers get null here rather than an empty list, so they must check before iterating.
        return null;
    }
}
