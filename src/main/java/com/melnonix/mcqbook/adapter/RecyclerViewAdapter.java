/*
 * Base adapter for list adapters. previousPosition starts at 0, and subclasses update it to choose
 * each row's slide-in direction.
 */
package com.melnonix.mcqbook.adapter;

import android.support.v7.widget.RecyclerView;

import com.melnonix.mcqbook.activity.MelnonixActivity;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected MelnonixActivity activity;
    protected Integer userType;
    protected int previousPosition = 0;

}
