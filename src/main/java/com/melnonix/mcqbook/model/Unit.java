/*
 * Represents one unit parsed from JSON as a Book row whose labels and children depend on the
 * drawer action held in Parameter. In books mode it shows subject and question counts and leads to
 * subjects. In past-paper mode it shows a year count and leads to the years for its board and
 * unit. Clicking stores its id as Parameter's unit id, which Cache.getSubjects reads when
 * filtering by unit.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;
import android.view.View;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.MelnonixActivity;
import com.melnonix.mcqbook.adapter.BookIndexAdapter;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class Unit implements Book {
    Long id;
    String name;
    Long boardId;
    int subjectCount;
    int questionCount;
    Book parent = null;

    public Unit(JSONObject jo) {
        // Unlike Subject, boardId is read without a has check; if it is missing, subjectCount and
        // questionCount stay 0.
        try {
            this.id = jo.getLong("id");
            this.name = Html.fromHtml(jo.getString("name")).toString();
            this.boardId = jo.getLong("boardId");
            this.subjectCount = jo.getInt("subjectCount");
            this.questionCount = jo.getInt("questionCount");
        } catch (Exception t) {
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

    public String getName() {
        return this.name;
    }

    public int getSubjectCount() {
        return this.subjectCount;
    }

    public int getQuestionCount() {
        return this.questionCount;
    }

    @Override
    public Message render(MelnonixActivity activity, BookIndexAdapter.BookIndexHolder holder) {
        holder.cbTitle.setVisibility(View.GONE);
        holder.tvTitle.setText(this.name);
        // A drawer action other than the two handled here leaves both labels as they were.
        switch (Parameter.instance.getDrawerAction()) {
            case Constant.DRAWER_ACTION_BOOKS: {
                holder.tvLeftLabel.setText(
                        holder.itemView.getContext().getString(R.string.template_subject_count, this.subjectCount)
                );
                holder.tvRightLabel.setText(
                        holder.itemView.getContext().getString(R.string.template_question_count, this.questionCount)
                );
                break;
            }
            case Constant.DRAWER_ACTION_PAST_PAPER: {
                // The count is recomputed on every render by filtering all cached years on this
                // unit's board id and id.
                holder.tvLeftLabel.setText(
                        holder.itemView.getContext().getString(
                                R.string.template_year_count,
                                Cache.instance.getYears(this.boardId, this.id).size()
                        )
                );
                holder.tvRightLabel.setText("");
                break;
            }
        }

        return new Message(Message.SUCCESS, "", "");
    }

    @Override
    public Message onBookClick(MelnonixActivity activity, View v) {
        Parameter.instance.setUnitId(this.id);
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
        // Starts empty, so an unhandled drawer action yields no children.
        List<Book> children = new ArrayList<>();
        switch (Parameter.instance.getDrawerAction()) {
            case Constant.DRAWER_ACTION_BOOKS: {
                // getSubjects filters by Parameter's board or unit id, not by this unit, so the
                // subjects match this unit only if onBookClick has already set its id.
                children = Cache.instance.getSubjects();
                break;
            }
            case Constant.DRAWER_ACTION_PAST_PAPER: {
                children = Cache.instance.getYears(this.boardId, this.id);
                break;
            }
        }
        for (Book child : children) child.setParent(this);
        return children;
    }
}
