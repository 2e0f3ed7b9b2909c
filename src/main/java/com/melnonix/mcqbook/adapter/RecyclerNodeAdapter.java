/*
 * Binds a list of Node objects to RecyclerNodeRow holders inflated from holder_book. Each bound
 * row slides in from the side the list is scrolling toward, found by comparing its position with
 * the inherited previousPosition. A recycled row has its countdown cancelled.
 */
package com.melnonix.mcqbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.TreeActivity;
import com.melnonix.mcqbook.model.Node;
import com.melnonix.mcqbook.util.AnimationUtil;

import java.util.List;

public final class RecyclerNodeAdapter extends RecyclerViewAdapter {

    private TreeActivity treeActivity;
    private List<Node> nodeList;

    public RecyclerNodeAdapter(TreeActivity treeActivity, List<Node> nodeList) {
        this.treeActivity = treeActivity;
        this.nodeList = nodeList;
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView of the change.
     */
    public void setNodeList(List<Node> nodeList) {
        this.nodeList = nodeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View xmlLayoutView = LayoutInflater.from(treeActivity).inflate(R.layout.holder_book, parent, false);
        return RecyclerNodeRow.newInstance(treeActivity, xmlLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerNodeRow holderRow = (RecyclerNodeRow) holder;
        Node node = nodeList.get(position);
        holderRow.installRowData(node);

        // For example, previousPosition 4 and a bind at 5 means scrolling down, so the row slides
        // in one way; a bind at 3 slides it the other way.
        if (position > previousPosition) {
            AnimationUtil.slideIn(holderRow, true); //Moving to bottom
        } else {
            AnimationUtil.slideIn(holderRow, false); //moving to top
        }
        previousPosition = position;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((RecyclerNodeRow) holder).cancelCountDown();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return nodeList == null ? 0 : nodeList.size();
    }
}
