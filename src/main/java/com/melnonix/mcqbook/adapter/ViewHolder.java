/*
 * Abstract base for RecyclerView holders that keeps the owning MelnonixActivity, so subclasses can
 * reach it when binding their row.
 */
package com.melnonix.mcqbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnonix.mcqbook.activity.MelnonixActivity;

public abstract class ViewHolder extends RecyclerView.ViewHolder {
    protected MelnonixActivity melnonixActivity;

    public ViewHolder(MelnonixActivity melnonixActivity, View layout) {
        super(layout);
        this.melnonixActivity = melnonixActivity;
    }
}
