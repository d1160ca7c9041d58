/*
 * Pager adapter, extending FragmentPagerAdapter, with exactly two pages backed by the two
 * fragments passed to the constructor. getItem and getFragment return the fragment for a page,
 * getCount reports the page count and getPageTitle gives the localized tab title.
 */
package com.quavotro.rallycomputer.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavotro.rallycomputer.localization.RallyUtil;

class TabPagerAdapter extends FragmentPagerAdapter
{
    private CustomListFragment localFragment;
    private ServerCustomListFragment serverFragment;

    @Override
    public Fragment getItem(int position)
    {
        return getFragment(position);
    }

    public TabPagerAdapter(FragmentManager fm, CustomListFragment local, ServerCustomListFragment server)
    {
        super(fm);
        localFragment = local;
        serverFragment = server;
    }

    public SherlockFragment getFragment(int page)
    {
        SherlockFragment result;

        switch(page)
        {
            // Page 0 gives the local fragment; every other index, negatives included, gives the
            // server fragment.
            case 0: result = localFragment; break;
            default: result = serverFragment;
        }

        return result;
    }

    @Override
    public int getCount()
    {
        // Fixed at two to match the two fragments held.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Positions other than 0 and 1 get a null title.
        CharSequence result = null;

        if(position == 0)
        {
            result = RallyUtil.getText(164);
        }
        else if(position == 1)
        {
            result = RallyUtil.getText(165);
        }

        return result;
    }
}
