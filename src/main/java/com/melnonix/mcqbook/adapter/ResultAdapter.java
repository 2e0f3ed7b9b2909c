/*
 * Shows a ranked list of results in a RecyclerView, one holder_result row per Result, with the
 * name, "Score: n" and "Place: n" text. onCreateViewHolder inflates a row and wraps it in a
 * ResultHolder that looks up its views once. onBindViewHolder then fills that holder from the
 * Result at the given position and highlights rows marked mine.
 */
package com.melnonix.mcqbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.MelnonixActivity;
import com.melnonix.mcqbook.model.Result;

import java.util.ArrayList;
import java.util.List;

public final class ResultAdapter extends RecyclerViewAdapter {
    ResultHolder holder;
    Result result;
    private List<Result> results = new ArrayList<>();

    /**
     * The given list is kept by reference and replaces the empty default. The activity goes into a
     * field inherited from RecyclerViewAdapter and supplies the resources for the highlight color.
     */
    public ResultAdapter(MelnonixActivity activity, List<Result> results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_result, parent, false);
        return new ResultHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // holder and result are fields overwritten on every bind, so they only describe the row
        // bound last.
        holder = (ResultHolder) viewHolder;
        result = results.get(position);
        // Only rows flagged mine get the highlighted background. Any other row has it removed,
        // since a recycled row may have shown the user's own result.
        if (result.isMine()) {
            holder.row.setBackgroundColor((activity.getResources().getColor(R.color.colorListItemBackgroundHighlighted)));
        } else {
            holder.row.setBackgroundResource(0);
        }
        holder.tvName.setText(result.getName());
        holder.tvScore.setText("Score: " + result.getScore());
        holder.tvPlace.setText("Place: " + result.getPlace());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return results == null ? 0 : results.size();
    }

    public class ResultHolder extends RecyclerView.ViewHolder {
        public LinearLayout row;
        public ImageView ivPhoto;
        public TextView tvName;
        public TextView tvScore;
        public TextView tvPlace;

        public ResultHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.row);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
            // Every row gets the same bundled photo drawable here; this adapter does not read the
            // Result photo value.
            ivPhoto.setImageResource(R.drawable.photo);
            tvName = itemView.findViewById(R.id.tvName);
            tvScore = itemView.findViewById(R.id.tvScore);
            tvPlace = itemView.findViewById(R.id.tvPlace);
        }
    }
}
