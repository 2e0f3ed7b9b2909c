/*
 * Browses the node tree held in Cache one level at a time, using a single RecyclerView whose list
 * is swapped. createPagerItems records the node whose children are shown, updates the header and
 * refills the adapter. The back arrow moves up one level from that node. The recorded parent is
 * null at the top level, where the arrow is hidden.
 */
package com.melnonix.mcqbook.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnonix.mcqbook.R;
import com.melnonix.mcqbook.adapter.RecyclerNodeAdapter;
import com.melnonix.mcqbook.model.Node;
import com.melnonix.mcqbook.util.Cache;

import java.util.ArrayList;
import java.util.List;

public final class TreeActivity extends MelnonixActivity
{
    RecyclerView recyclerView;
    RecyclerNodeAdapter recyclerAdapter;
    ImageView ivArrow;
    TextView tvTitle;
    /**
     * The node whose children are listed; null means the top level is shown.
     */
    Node parent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prepare( R.layout.activity_tree );

        ivArrow = (ImageView)findViewById(R.id.ivArrow);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText( getString(R.string.title_tree_activity) );

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerAdapter = new RecyclerNodeAdapter(this, new ArrayList<Node>());
        recyclerView.setAdapter(recyclerAdapter);

        createModelTestNavigation();
        createPagerItems(null, getTreeFromCache());
    }

    @Override
    protected void onDestroy()
    {
        // Dropping the adapter recycles every row, which stops the countdowns they run.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    public List<Node> getTreeFromCache()
    {
        // A tree with a single root skips that root, so cached [A] with children [B, C] shows B
        // and C as the top level.
        return Cache.instance.getTree().size() == 1 ? Cache.instance.getTree().get(0).getChildren() : Cache.instance.getTree();
    }

    public void createPagerItems(Node parent, List<Node> nodes)
    {
        this.parent = parent;

        // With no parent the header shows the default title and the arrow is hidden, which is why
        // the arrow handler can safely dereference parent.
        if( parent == null )
        {
            tvTitle.setText( getString(R.string.title_tree_activity) );
            ivArrow.setVisibility( View.GONE );
        }
        else
        {
            tvTitle.setText( parent.toString() );
            ivArrow.setVisibility( View.VISIBLE );
        }

        // The whole list is replaced, so a full notifyDataSetChanged follows rather than
        // item-level updates.
        recyclerAdapter.setNodeList( nodes );
        recyclerAdapter.notifyDataSetChanged();
    }

    protected void createModelTestNavigation()
    {
        ivArrow.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                // Reached only while the arrow is visible, so parent is non-null. A parent without
                // its own parent returns to the top-level list from the cache; otherwise the
                // grandparent's children are shown.
                if( parent.getParent() == null )
                {
                    createPagerItems( null, getTreeFromCache() );
                }
                else
                {
                    createPagerItems( parent.getParent(), parent.getParent().getChildren() );
                }
            }
        });
    }
}
