/*
 * Shows a list of Book items as rows, and each book draws its own row through render. Tapping a
 * row or its checkbox asks the book for a Message. An error is alerted. Otherwise the hosting
 * activity, which must implement BookIndexAdapterAware, supplies the next level of books, and the
 * adapter swaps them in. A null level is reported as reaching the bottom. When a Chapter row
 * attaches, its checkbox is set from the chapter ids in Parameter.instance.
 */
package com.melnonix.mcqbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.activity.MelnonixActivity;
import com.melnonix.mcqbook.model.Book;
import com.melnonix.mcqbook.model.Chapter;
import com.melnonix.mcqbook.model.Message;
import com.melnonix.mcqbook.util.AnimationUtil;
import com.melnonix.mcqbook.util.ColorUtil;
import com.melnonix.mcqbook.util.Parameter;

import java.util.ArrayList;
import java.util.List;

public final class BookIndexAdapter<T extends Book> extends RecyclerViewAdapter
{
   /**
    * Replaced wholesale by setBooks, which can also make it null; getItemCount treats null as
    * empty.
    */
   private List<Book> books = new ArrayList<>();

    public BookIndexAdapter(MelnonixActivity activity)
    {
        this.activity = activity;
        // The user type is parsed from a string, so a non-numeric value throws
        // NumberFormatException here.
        userType = Integer.parseInt( activity.getUserType() );
    }

    public <T extends Book> void setBooks(List<Book> books)
    {
        this.books = books;
    }

    public List<Book> getBooks()
    {
        return this.books;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_book, parent, false);
        return new BookIndexHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        BookIndexHolder holder = (BookIndexHolder) viewHolder;

        Book book = books.get(position);
        // The holder keeps the book it was last bound to, so the click listener and the attach
        // check act on the row's current item after recycling.
        holder.book = book;
        book.render(activity, holder);

        // Comparing with the last bound position makes the slide follow the scroll direction.
        // Binding 5 after 4 passes true; binding 3 after 4 passes false.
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

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder)
    {
        BookIndexHolder holder = (BookIndexHolder) viewHolder;
        Book book = holder.book;

        // The box is cleared first so a recycled row never keeps another chapter's tick, then
        // re-checked if the chapter's id appears among the selected ids.
        if (book instanceof Chapter) 
		{
			((CheckBox)holder.cbTitle).setChecked(false);
            Long id = ((Chapter) book).getId();

            for (Long cid : Parameter.instance.getChapterIds()) 
			{
                if (cid.equals(id)) 
				{
                    ((CheckBox) holder.cbTitle).setChecked(true);
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
         return books == null ? 0 : books.size();
    }

    public class BookIndexHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout llTapable;
        public LinearLayout leftColorBar;
        public TextView tvTitle, tvLeftLabel, tvRightLabel;
        public TextView cbTitle;
        public Book book;
        private Message message;

        public BookIndexHolder(View itemView)
        {
            super(itemView);

            llTapable = (LinearLayout)itemView.findViewById(R.id.llTapable);
            // The colour is picked once per holder, not per book, so a recycled row keeps its
            // colour for whatever book it shows next.
            int color = ColorUtil.getRandomColor();
            leftColorBar = (LinearLayout) itemView.findViewById(R.id.leftColorBar);
            leftColorBar.setBackgroundColor(ColorUtil.adjustAlpha(color, 0.2f));
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
			// The field is typed TextView but holds a CheckBox; the casts in
			// onViewAttachedToWindow rely on this layout view being a CheckBox.
			cbTitle = (CheckBox)itemView.findViewById(R.id.cbTitle);
            tvLeftLabel = (TextView)itemView.findViewById(R.id.tvLeftLabel);
            tvRightLabel = (TextView)itemView.findViewById(R.id.tvRightLabel);

            cbTitle.setOnClickListener( listener );
            llTapable.setOnClickListener( listener );
       }

        /**
         * Instance initializers run before the rest of the constructor body, so this listener is
         * already set when the constructor attaches it to the views.
         */
        View.OnClickListener listener = new View.OnClickListener() 
		{
            @Override
            public void onClick(View view)
			{
                // Acts on whatever book was most recently bound to this row.
                message = book.onBookClick(activity, view);
                if( message.type == Message.ERROR )
				{
                    activity.alert( message );
                }
                else
                {
                    // A null result means the tapped book has no deeper level. Otherwise the list
                    // is replaced and redrawn before the activity is told which book was opened.
                    List<Book> books = ((BookIndexAdapterAware)activity).getChildren(book);
                    if( books == null )
                    {
                        ((BookIndexAdapterAware)activity).reachedAtBottom();
                    }
                    else 
                    {
                        setBooks(books);
                        notifyDataSetChanged();
                        ((BookIndexAdapterAware)activity).dataSetChanged( book );
                    }
                }
            }
        };
    }
}
