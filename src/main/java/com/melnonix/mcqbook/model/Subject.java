/*
 * Holds one subject parsed from JSON and acts as a Book row in the index. render fills the row
 * with its name and its chapter and question counts. onBookClick blocks trial users from non-free
 * subjects and otherwise records this subject as the selection in Parameter. getChildren pulls the
 * subject's chapters from Cache, so it finds them only if Cache.resolveSecondaryCache stored
 * chapters under this subject's id.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;
import android.view.View;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.MelnonixActivity;
import com.melnonix.mcqbook.adapter.BookIndexAdapter;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.Parameter;

import java.util.List;

import org.json.JSONObject;

public final class Subject implements Book {
    Long id;
    String name;
    Long boardId;
    Long unitId;
    int free;

    int chapterCount;
    int questionCount;
    Book parent = null;

    public Subject(JSONObject jo) {
        // Keys are read in order, and a missing or malformed key ends parsing there, so later
        // fields keep their defaults (null or 0); boardId and unitId are skipped when absent and
        // stay null.
        try {
            this.id = jo.getLong("id");
            this.name = Html.fromHtml(jo.getString("name")).toString();
            if (jo.has("boardId"))
                this.boardId = jo.getLong("boardId");
            if (jo.has("unitId"))
                this.unitId = jo.getLong("unitId");
            this.free = jo.getInt("free");

            this.chapterCount = jo.getInt("chapterCount");
            this.questionCount = jo.getInt("questionCount");
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return this.name;
    }

    public Long getId() {
        return this.id;
    }

    public Long getBoardId() {
        return this.boardId;
    }

    public Long getUnitId() {
        return this.unitId;
    }

    public String getName() {
        return this.name;
    }

    public boolean isFree() {
        return this.free == 1;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    @Override
    public Message render(MelnonixActivity activity, BookIndexAdapter.BookIndexHolder holder) {
        holder.cbTitle.setVisibility(View.GONE);
        holder.tvTitle.setText(this.name);
        holder.tvLeftLabel.setText(
                holder.itemView.getContext().getString(R.string.template_chapter_count, this.chapterCount)
        );
        holder.tvRightLabel.setText(
                holder.itemView.getContext().getString(R.string.template_question_count, this.questionCount)
        );
        return new Message(Message.SUCCESS, "", "");
    }

    @Override
    public Message onBookClick(MelnonixActivity activity, View v) {
        // A user type of 0 may only open subjects whose free value is exactly 1; any other free
        // value returns a type-1 Message with the lock text and leaves Parameter unchanged.
        if (Integer.parseInt(activity.getUserType()) == 0 && !this.isFree()) {
            return new Message(1, "", "Subject is locked for trial user");
        }
        // Clearing first makes this subject the only selected subject id.
        Parameter.instance.clearSubjectIds();
        Parameter.instance.addSubjectId(this.id);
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
        // Cache returns a new list, empty if no chapters were loaded for this id, but the Chapter
        // objects inside are the cached ones, so setting the parent also changes them in Cache.
        List<Book> children = Cache.instance.getChapters(this.id);
        for (Book child : children) child.setParent(this);
        return children;
    }
}
