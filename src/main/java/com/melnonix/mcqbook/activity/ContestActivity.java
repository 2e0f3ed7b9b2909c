/*
 * Lists contest lines from Cache in a RecyclerView through ContestAdapter. When the cache holds
 * exactly one top-level line, that line's children are shown in its place.
 */
package com.melnonix.mcqbook.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.adapter.ContestAdapter;
import com.melnonix.mcqbook.model.ContestLine;
import com.melnonix.mcqbook.util.Cache;

import java.util.ArrayList;
import java.util.List;

public final class ContestActivity extends MelnonixActivity {
    RecyclerView recyclerView;
    ContestAdapter recyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare(R.layout.activity_contest);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts empty and is filled just below by createPagerItems.
        recyclerAdapter = new ContestAdapter(this, new ArrayList<ContestLine>());
        recyclerView.setAdapter(recyclerAdapter);

        createPagerItems(getContestLineFromCache());
    }

    @Override
    protected void onDestroy() {
        // Dropping the adapter recycles every row, which stops the countdowns they run.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    public List<ContestLine> getContestLineFromCache() {
        // Example: one cached line with three children shows those three. Zero lines or two or
        // more show the cached list as it is, so get(0) is never called on an empty list.
        return  (Cache.instance.getContestLines().size() == 1) ?
                Cache.instance.getContestLines().get(0).getChildren() :
                Cache.instance.getContestLines();
    }

    public void createPagerItems(List<ContestLine> pagerItems) {
        // Swapping the list alone does not redraw; the notify call makes the RecyclerView rebind
        // its rows.
        recyclerAdapter.setContestLineList(pagerItems);
        recyclerAdapter.notifyDataSetChanged();
    }
}
