/*
 * The fragments list alone sets the page count, so titles needs an entry for every fragment.
 * FragmentStatePagerAdapter may destroy a page and ask for it again later, and getItem then
 * returns the same fragment object from the list.
 */
package camera.mujji.vintage.effect.digital.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; title i labels page i.
 */
public class PageAdapter extends FragmentStatePagerAdapter {

    private final List<? extends absBaseManagingFragment> fragments;
    private final List<String> titles;

    public PageAdapter(FragmentManager fm, List<? extends absBaseManagingFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
