package com.jalvizo.imoji.fragments.imoji;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalvizo.imoji.models.WebImage;

import java.util.ArrayList;

/**
 * One page per result. The state adapter keeps only nearby pages as fragments and rebuilds the
 * others from results.
 */
class ImojiWebSearchFragment$SearchResultAdapater extends FragmentStatePagerAdapter {

    public ImojiWebSearchFragment$SearchResultAdapater(FragmentManager manager, ArrayList<WebImage> results)
    {
        super(manager);
        this.results = results;
    }

    @Override
    public Fragment getItem(int i)
    {
        return ImojiWebSearchFragment$WebResultFragment.newInstance((WebImage)results.get(i));
    }

    @Override
    public int getItemPosition(Object object)
    {
        int j;
        // -2 is PagerAdapter.POSITION_NONE, so a page whose image is no longer in results is
        // removed on notifyDataSetChanged.
        int i = results.indexOf(((ImojiWebSearchFragment$WebResultFragment)object).webImage);
        if(i < 0)
            j = -2;
        else
            j = i;
        return j;
    }

    @Override
    public int getCount()
    {
        int i;
        // Null results give an empty pager.
        if(results == null)
            i = 0;
        else
            i = results.size();
        return i;
    }

    private ArrayList<WebImage> results;
}
