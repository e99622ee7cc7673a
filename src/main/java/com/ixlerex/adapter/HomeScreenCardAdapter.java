/*
 * Supplies a view pager with at most two card fragments, each built from a tab type string by
 * addItem. getItem and getCount both read the one list, and every change calls
 * notifyDataSetChanged so the pager refreshes.
 */
package com.ixlerex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixlerex.ui.HomeScreenCardFragment;

import java.util.ArrayList;

public class HomeScreenCardAdapter extends FragmentPagerAdapter {
    public ArrayList<HomeScreenCardFragment> fragmentArrayList = new ArrayList<>();

    public HomeScreenCardAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
    public void addItem(String tabType) {
        // Once two cards exist, further addItem calls are ignored without any error.
        if(fragmentArrayList.size() == 2){
            // Only two cards are allowed in Home fragment.
        }else {
            fragmentArrayList.add(HomeScreenCardFragment.newInstance(tabType));
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position){
        return fragmentArrayList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentArrayList.size();
    }

    public void clearItems(){
        fragmentArrayList.clear();
        notifyDataSetChanged();
    }
}
