/*
 * Adapts a list of Notice items into DashboardRow holders inflated from the dashboard row layout,
 * handing each new holder the drawer so rows can open it.
 */
package com.melnonix.mcqbook.adapter;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.model.Notice;

import java.util.List;

public final class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private List<Notice> list;
    private Context context;
    Notice notice;
    DrawerLayout drawer; 

    
    public DashboardAdapter(Context context, List<Notice> list) {
    	this.context = context;
        this.list = list;
    }
    
    /**
     * Must be called before rows are created: onCreateViewHolder copies the drawer into each
     * holder once, so later calls do not reach rows already made.
     */
    public void setDrawer(DrawerLayout drawer) {
    	this.drawer = drawer;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View xmlLayoutView = LayoutInflater.from(context).inflate(R.layout.recycler_dashboard_row, parent, false);
        DashboardRow row = DashboardRow.newInstance(xmlLayoutView);
        row.setDrawer(drawer);
        return row;
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, int position) {
		   final DashboardRow holder = (DashboardRow) myViewHolder;
           notice = list.get(position);
           holder.installRowData(notice);
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (list == null ? 0: list.size());
	}
	
}
