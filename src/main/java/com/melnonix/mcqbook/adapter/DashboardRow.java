/*
 * Displays one dashboard notice and acts on taps on it. installRowData rebuilds the row's content
 * on every bind, either as a full-width image or as a colored block with an optional bold title
 * and body text. onClick chooses by the same image check: image notices open their activity after
 * resetting Parameter.instance, and text notices open their URL in a browser. Either kind falls
 * back to opening the drawer given by setDrawer.
 */
package com.melnonix.mcqbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonix.mcqbook.Constant;
import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.model.Notice;
import com.melnonix.mcqbook.util.Parameter;

public final class DashboardRow extends RecyclerView.ViewHolder implements View.OnClickListener {
	
	private Notice notice;
    public LinearLayout     textAndImageLayout;    
    private Context context;
    DrawerLayout drawer;    
    
    
    public DashboardRow(View xmlLayoutView) {
        super(xmlLayoutView);
        context = xmlLayoutView.getContext();
        
        textAndImageLayout = (LinearLayout) xmlLayoutView.findViewById(R.id.textAndImageLayout);
        // Taps anywhere on the content container go to onClick, which needs installRowData to have
        // set notice first.
        textAndImageLayout.setOnClickListener(this);
    }
    
    public static DashboardRow newInstance(View xmlLayoutView) {
        return new DashboardRow(xmlLayoutView);
    }
    
    public void setDrawer(DrawerLayout drawer) {
    	this.drawer = drawer;
    }
    
	@Override
	public void onClick(View view) {
		if (notice.getDrawableImageId() != null) {
			if (notice.getActivity() != null) { 
				// The reset comes before setDrawerAction, so the books action set here is not
				// cleared by it.
				Parameter.instance.reset();
				Parameter.instance.setDrawerAction(Constant.DRAWER_ACTION_BOOKS); 
				Intent intent = new Intent(context, notice.getActivity());
				context.startActivity(intent);
			}
			else {
				drawer.openDrawer(GravityCompat.START);
			}
		}
		else {
			// A null or empty URL leaves the tap to open the drawer, so a text notice never starts
			// a browser with an empty address.
			if (notice.getUrl() != null && notice.getUrl().length() > 0) {
				Uri uriUrl = Uri.parse(notice.getUrl());
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				context.startActivity(launchBrowser);
			}
			else {
				drawer.openDrawer(GravityCompat.START);
			}
		}
	}
	

  	public void installRowData(Notice notice) {
  		this.notice = notice;
  		// A recycled row still holds the views of the notice it showed before.
  		textAndImageLayout.removeAllViews();
  		
    	if (notice.getDrawableImageId() != null) {
    		ImageView iv = new ImageView(context);
    		// Match-parent width with adjustViewBounds lets the image scale to the row width and
    		// take the height its aspect ratio gives.
    		iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		iv.setAdjustViewBounds(true);
    		Drawable drawable = context.getResources().getDrawable(notice.getDrawableImageId());
    		iv.setImageDrawable(drawable);
    		textAndImageLayout.addView(iv);
    	}
    	else {
    		LinearLayout ll = new LinearLayout(context);
    		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		ll.setOrientation(LinearLayout.VERTICAL);
    		// Padding is in raw pixels, not density-independent units.
    		ll.setPadding(10, 10, 10, 10); 
    		
    		ll.setBackgroundColor(notice.getColorBackground());
    		
    		// Title and body are each added only when non-empty, so a notice with neither shows
    		// just the padded background block.
    		if (notice.getTitle() != null && notice.getTitle().length() > 0) {
	    		TextView textView = new TextView(context); 
	    		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    		textView.setTypeface(null, Typeface.BOLD);
	    		// The single-argument setTextSize takes scaled pixels.
	    		textView.setTextSize(16);
	    		textView.setTextColor(notice.getColorForeground());
	    		textView.setText(notice.getTitle()); 
	    		ll.addView(textView);
    		}
    		
    		if (notice.getText() != null && notice.getText().length() > 0) {
	    		TextView textView = new TextView(context); 
	    		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    		textView.setTextColor(notice.getColorForeground());
	    		textView.setText(notice.getText());
	    		ll.addView(textView);
    		}

    		textAndImageLayout.addView(ll);
    	}
  	}
	
}
