/*
 * Shows a drill-down list of book nodes (subjects, units, chapters) and collects the chapters to
 * be examined. The top-level list comes from Cache, and which one depends on how many unit ids
 * Preference holds. The adapter gets this activity as its BookIndexAdapterAware, and
 * dataSetChanged records the node whose children are listed. The back arrow returns to the
 * parent's level. At a Subject level a footer appears where chapters are ticked into Parameter,
 * and onQuestionPaperSettings passes them on to ConfigActivity.
 */
package com.melnonix.mcqbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.adapter.BookIndexAdapter;
import com.melnonix.mcqbook.adapter.BookIndexAdapterAware;
import com.melnonix.mcqbook.model.Book;
import com.melnonix.mcqbook.model.Chapter;
import com.melnonix.mcqbook.model.Subject;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.Parameter;
import com.melnonix.mcqbook.util.Preference;

import java.util.ArrayList;
import java.util.List;

public final class BookActivity extends MelnonixActivity implements BookIndexAdapterAware {
    RecyclerView recyclerView;
    BookIndexAdapter recyclerViewAdapter;
    TextView tvTitle;
    ImageView ivArrow;
    LinearLayout breadcrumb;
    /**
     * The node whose children are listed; null means the top-level list. The arrow handler climbs
     * from here to its parent.
     */
    Book book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare(R.layout.activity_book);

        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_book_activity));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerViewAdapter = new BookIndexAdapter(this);
        // With zero or one unit id the top level lists subjects; with two or more it lists the
        // preference-wise units.
        if (Preference.instance.getUnitIds().size() == 0) {
            recyclerViewAdapter.setBooks(Cache.instance.getSubjects());
        } else if (Preference.instance.getUnitIds().size() == 1) {
            recyclerViewAdapter.setBooks(Cache.instance.getSubjects());
        } else {
            recyclerViewAdapter.setBooks(Cache.instance.getPreferenceWiseUnits());
        }
        recyclerView.setAdapter(recyclerViewAdapter);

        createBookNavigation();
    }

    protected void createBookNavigation() {
        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null book means the top level is already shown, so the arrow does nothing.
                if (book != null) {
                    List<Book> books = new ArrayList<Book>();
                    Book parent = book.getParent();
                    // With no parent, the previous level is the top-level list, picked by the same
                    // unit-id rule as in onCreate.
                    if (parent == null) {
                        tvTitle.setText(getString(R.string.title_book_activity));
                        ivArrow.setVisibility(View.GONE);

                        if (Preference.instance.getUnitIds().size() == 0) {
                            books = Cache.instance.getSubjects();
                        } else if (Preference.instance.getUnitIds().size() == 1) {
                            books = Cache.instance.getSubjects();
                        } else {
                            books = Cache.instance.getPreferenceWiseUnits();
                        }
                    } else {
                        books = parent.getChildren();
                    }
                    recyclerViewAdapter.setBooks(books);
                    recyclerViewAdapter.notifyDataSetChanged();
                    // Passing the parent makes it the current node; a null parent resets the
                    // title, hides the arrow and the footer, and clears chapter ids.
                    dataSetChanged(parent);
                }
            }
        });
    }

    /**
     * Needs at least one chapter id in Parameter; with none it shows an alert and stays. Otherwise
     * it opens ConfigActivity and closes this screen.
     */
    public void onQuestionPaperSettings(View view) {
        if (Parameter.instance.getChapterIds().size() == 0) {
            alert(Html.fromHtml(
                    "কোন অধ্যায় বা অধ্যায়সমূহে পরীক্ষা দিবেন তা নির্বাচন করুন"
            ).toString());
        } else {
            Intent intent = new Intent(this, ConfigActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Ticking selects every listed row: each book in the adapter must be a Chapter here, or the
     * cast throws. Unticking clears all chapter ids in Parameter, not only the listed ones.
     */
    public void onCheckboxToggle(View view) {
        boolean isChecked = ((CheckBox) view).isChecked();
        if (isChecked) {
            List<Book> chapters = recyclerViewAdapter.getBooks();
            for (Book book : chapters) {
                Chapter chapter = (Chapter) book;
                Parameter.instance.addChapterId(chapter.getId());
            }
        } else {
            Parameter.instance.clearChapterIds();
        }

        // Only rows currently attached to the RecyclerView get their checkbox set here. Any
        // exception for a row is caught and that row is left as it was.
        for(int i = 0; i < recyclerView.getChildCount(); i++) {
            try {
                BookIndexAdapter.BookIndexHolder vh =
                        (BookIndexAdapter.BookIndexHolder) recyclerView.getChildViewHolder(
                                recyclerView.getChildAt(i));
                ((CheckBox) vh.cbTitle).setChecked(isChecked);
            } catch (Exception ex) { }
        }
    }

    @Override
    public void reachedAtBottom() {

    }

    @Override
    public List<Book> getChildren(Book book) {
        return book.getChildren();
    }

    @Override
    public void dataSetChanged(Book book) {
        this.book = book;
        if (book == null) {
            tvTitle.setText(getString(R.string.title_book_activity));
            ivArrow.setVisibility(View.GONE);
        } else {
            tvTitle.setText(book.toString());
            ivArrow.setVisibility(View.VISIBLE);
        }

        if (book instanceof Subject) {
            FrameLayout fl = (FrameLayout) findViewById(R.id.footer);
            fl.setVisibility(View.VISIBLE);
            CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.setMargins(0, 0, 0, 50);
        } else {
            Parameter.instance.clearChapterIds();
            FrameLayout fl = (FrameLayout) findViewById(R.id.footer);
            fl.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
    }
}
