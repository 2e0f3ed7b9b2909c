/*
 * Contract for a node of the book index: it draws itself into a BookIndexHolder row, reacts to
 * clicks, and links to its parent and children.
 */
package com.melnonix.mcqbook.model;

import android.view.View;

import com.melnonix.mcqbook.activity.MelnonixActivity;
import com.melnonix.mcqbook.adapter.BookIndexAdapter;

import java.util.List;

public interface Book<B> {
    Message render(MelnonixActivity activity, BookIndexAdapter.BookIndexHolder holder);

    Message onBookClick(MelnonixActivity activity, View view);

    void setParent(Book parent);

    Book getParent();

    List<B> getChildren();
}
