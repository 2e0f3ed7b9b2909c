/*
 * Selectable leaf of the book index, parsed from JSON with its id, HTML-decoded name and question
 * count, plus the subject id it was loaded under. It renders with a visible checkbox and a
 * question-count label. A click adds its id to, or removes it from, the shared Parameter chapter
 * selection, according to the checkbox state.
 */
package com.melnonix.mcqbook.model;

import android.text.Html;
import android.view.View;
import android.widget.CheckBox;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.MelnonixActivity;
import com.melnonix.mcqbook.adapter.BookIndexAdapter;
import com.melnonix.mcqbook.util.Parameter;

import java.util.List;

import org.json.JSONObject;

public class Chapter implements Book {
    protected Long id;
    protected String name;
    protected int questionCount;
    protected Book parent = null;
    protected Long subjectId;

    /**
     * Leaves every field at its default; the fields are protected, so a subclass can fill them
     * itself.
     */
    public Chapter() {
    }

    /**
     * subjectId is assigned first, so a parse failure on a later key still leaves it set.
     */
    public Chapter(Long subjectId, JSONObject j) {
        try {
            this.subjectId = subjectId;
            this.id = j.getLong("id");
            this.name = Html.fromHtml(j.getString("name")).toString();
            this.questionCount = j.getInt("questionCount");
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

    public Long getSubjectId() {
        return subjectId;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    @Override
    public Message render(MelnonixActivity activity, BookIndexAdapter.BookIndexHolder holder) {
        holder.tvTitle.setText(this.name);
        holder.cbTitle.setVisibility(CheckBox.VISIBLE);
        holder.tvLeftLabel.setText("");
        // The count is formatted through the template_question_count string resource, so the
        // wording comes from resources.
        holder.tvRightLabel.setText(holder.itemView.getContext().getString(R.string.template_question_count, this.questionCount));

        return new Message(Message.SUCCESS, "", "");
    }

    @Override
    public Message onBookClick(MelnonixActivity activity, View view) {
        Message message;
        if (!(view instanceof CheckBox)) {
            // a click on the row toggles its checkbox and is handled as a click on it
            ((CheckBox) view.findViewById(R.id.cbTitle)).performClick();
            message = onBookClick(activity, view.findViewById(R.id.cbTitle));
        } else {
            // performClick has already toggled the box, so isChecked is the new state: checked
            // adds this id and unchecked removes it.
            if (((CheckBox) view).isChecked()) {
                Parameter.instance.addChapterId(id);
            } else {
                Parameter.instance.removeChapterId(id);
            }
            message = new Message(Message.SUCCESS, "", "");
        }
        return message;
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
        // Chapters have no children, and this returns null rather than an empty list.
        return null;
    }
}
