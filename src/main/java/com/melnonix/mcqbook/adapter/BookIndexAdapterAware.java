/*
 * Lets an activity hosting BookIndexAdapter supply child books and hear about navigation.
 */
package com.melnonix.mcqbook.adapter;

import com.melnonix.mcqbook.model.Book;

import java.util.List;

public interface BookIndexAdapterAware 
{
    List<Book> getChildren(Book item);
    void dataSetChanged(Book item);
    void reachedAtBottom();
}
