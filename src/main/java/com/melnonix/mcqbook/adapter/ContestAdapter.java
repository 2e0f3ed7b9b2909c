/*
 * Shows ContestLine items as ContestSelectorRow rows for a ContestActivity. Each bind copies the
 * line into its row through installRowData and plays a slide-in animation that follows the scroll
 * direction. When the RecyclerView recycles a row, the row's countdown is cancelled.
 */
package com.melnonix.mcqbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.ContestActivity;
import com.melnonix.mcqbook.model.ContestLine;
import com.melnonix.mcqbook.util.AnimationUtil;

import java.util.List;

public final class ContestAdapter extends RecyclerViewAdapter
{
    private ContestActivity contestActivity;
    private List<ContestLine> contestLines;

    public ContestAdapter(ContestActivity contestActivity, List<ContestLine> contestLines)
    {
        this.contestActivity = contestActivity;
        this.contestLines = contestLines;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the rows to change.
     */
    public void setContestLineList(List<ContestLine> contestLines)
    {
        this.contestLines = contestLines;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View xmlLayoutView = LayoutInflater.from(contestActivity).inflate(R.layout.contest_selector_row, parent, false);
        // Rows are inflated with the activity and built through the row's factory, which receives
        // the activity as well.
        return ContestSelectorRow.newInstance(contestActivity, xmlLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        ContestSelectorRow holder = (ContestSelectorRow)viewHolder;

        ContestLine contestLine = contestLines.get(position);
        holder.installRowData(contestLine);

        if (position > previousPosition)
        {
            AnimationUtil.slideIn(holder, true);
        }
        else
        {
            AnimationUtil.slideIn(holder, false);
        }
        previousPosition = position;
    }

    /**
     * Cancelling here stops a countdown started for one contest from running on after the row is
     * reused for another.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder)
    {
        ((ContestSelectorRow)viewHolder).cancelCountDown();
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return contestLines == null ? 0 : contestLines.size();
    }
}
