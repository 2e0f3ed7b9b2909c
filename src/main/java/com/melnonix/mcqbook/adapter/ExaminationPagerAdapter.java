package com.melnonix.mcqbook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * The exam's pages. After a recreation the pager shows the fragments the FragmentManager kept, not
 * the ones added anew, so the fragments it really shows are remembered here.
 */
public final class ExaminationPagerAdapter extends PagerAdapter {

    private final SparseArray<Fragment> createdFragments = new SparseArray<>();

    public ExaminationPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        createdFragments.put(position, fragment);
        return fragment;
    }

    /**
     * The fragment the pager shows at this position, or null before the pager created it.
     */
    public Fragment getCreatedFragment(int position) {
        return createdFragments.get(position);
    }
}
