package com.peltenix.redediting;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.peltenix.redediting.mine.MineFragment;
import com.peltenix.redediting.template.TemplateFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private List<EBaseHomeFragment> fragments;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        // All fragments are made once here and kept, so getItem(int) returns the same instances and
        // the broadcasts below reach the live pages (restored ones replace them, see
        // instantiateItem).
        fragments = new ArrayList<>();
        initFragments();
    }

    private void initFragments() {
        // The list order sets tab positions: 0 is the template tab and 1 is the tab the home
        // screen gates on login.
        fragments.add(new TemplateFragment()); //剪辑模板
        fragments.add(new MineFragment());  //我的
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Sends every result to all fragments; each one must check requestCode itself.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (fragments == null) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            EBaseHomeFragment fragment = fragments.get(i);
            fragment.handleActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * After a recreation the fragment manager gives back the restored page instead of calling
     * getItem, so the list takes that one.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EBaseHomeFragment fragment = (EBaseHomeFragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    public void refreshAll() {
        if (fragments == null) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            EBaseHomeFragment fragment = fragments.get(i);
            fragment.onRefresh();
        }
    }
}
