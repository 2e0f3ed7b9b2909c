/*
 * A PagerAdapter for the installer's pages, adding nothing beyond the base pager's constructor.
 */
package com.melnonix.mcqbook.adapter;

import android.support.v4.app.FragmentManager;

/**
 * The installer's three pages.
 */
public final class InstallerAdapter extends PagerAdapter {

    public InstallerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
