/*
 * Lets the user browse a tree of Book entries in a RecyclerView, starting from the cached boards
 * filtered by the preferred units. BookIndexAdapter calls back into this activity through
 * BookIndexAdapterAware: getChildren to descend, dataSetChanged to record the book whose children
 * are shown and update the title and up arrow, and reachedAtBottom to open ExaminationActivity.
 * The up arrow replaces the list with the parent's children, or with the top-level boards when the
 * current book has no parent.
 */
package com.melnonix.mcqbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.adapter.BookIndexAdapter;
import com.melnonix.mcqbook.adapter.BookIndexAdapterAware;
import com.melnonix.mcqbook.model.Book;
import com.melnonix.mcqbook.util.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Page to browse past papers by board
 */
public final class PastPaperActivity extends MelnonixActivity implements BookIndexAdapterAware {

    /**
     * Adapter for book list view
     */
    BookIndexAdapter recyclerViewAdapter;

    /**
     * Recycler view
     */
    RecyclerView recyclerView;

    /**
     * Navigation up arrow
     */
    ImageView ivArrow;

    /**
     * Navigation title
     */
    TextView tvTitle;

    /**
     * Current book assign to recycler view
     */
    Book book;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prepare(R.layout.activity_past_paper);

        // The title and arrow views are cached in fields because the arrow's click handler and
        // dataSetChanged update them later.
        this.ivArrow = (ImageView) this.findViewById(R.id.ivArrow);
        this.tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        this.tvTitle.setText(this.getString(R.string.title_activity_past_paper));

        // Create book list view
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerViewAdapter = new BookIndexAdapter(PastPaperActivity.this);
        // The first list shows the top-level boards, matching the null book state in which the
        // arrow stays hidden.
        this.recyclerViewAdapter.setBooks(Cache.instance.getBoardsFilteredByPreferenceUnits());
        this.recyclerView.setAdapter(this.recyclerViewAdapter);

        // The arrow listener needs ivArrow already assigned above.
        this.createPastPaperNavigation();
    }

    protected void createPastPaperNavigation() {
        this.ivArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A null book means the top level is already shown, so the click does nothing.
                if (PastPaperActivity.this.book != null) {
                    List<Book> books = new ArrayList<Book>();
                    Book parent = PastPaperActivity.this.book.getParent();

                    // With no parent the current book is a top-level board, so going up shows the
                    // filtered boards again and hides the arrow.
                    if (parent == null) { // top level book element
                        // The top level has the past-paper title set in onCreate.
                        PastPaperActivity.this.tvTitle.setText(getString(R.string.title_activity_past_paper));
                        PastPaperActivity.this.ivArrow.setVisibility(View.GONE);
                        books = Cache.instance.getBoardsFilteredByPreferenceUnits();
                    } else { // non-root level book element
                        // Going up one level shows the parent's children, that is the current book
                        // and its siblings.
                        books = parent.getChildren();
                    }

                    PastPaperActivity.this.recyclerViewAdapter.setBooks(books);
                    PastPaperActivity.this.recyclerViewAdapter.notifyDataSetChanged();
                    // Makes the parent the current book and sets the title and arrow to match;
                    // with a null parent it repeats the top-level settings just made above.
                    PastPaperActivity.this.dataSetChanged(parent); // change parent/active book
                }
            }
        });
    }

    /**
     * When the adapter reports the bottom of the tree, the examination page opens and this page is
     * finished, so back does not return here.
     */
    @Override
    public void reachedAtBottom() {
        Intent intent = new Intent(PastPaperActivity.this, ExaminationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Gives the adapter the entries one level below the given book.
     */
    @Override
    public List<Book> getChildren(Book book) {
        return book.getChildren();
    }

    /**
     * Records the book whose children are now listed; null marks the top level with the default
     * title and no arrow, otherwise the book's toString becomes the title.
     */
    @Override
    public void dataSetChanged(Book book) {
        this.book = book;

        if (book == null) {
            this.tvTitle.setText(this.getString(R.string.title_activity_past_paper));
            this.ivArrow.setVisibility(View.GONE);
        } else {
            this.tvTitle.setText(book.toString());
            this.ivArrow.setVisibility(View.VISIBLE);
        }
    }


}
