/*
 * Base fragment for screens built from a ViewPager with a TabLayout strip. onCreateView runs setup
 * first, then asks the subclass for its page fragments and titles. It installs them through a
 * PageAdapter on the child fragment manager and lets the subclass pick the first page. The pager
 * position is saved with the instance state and reapplied in onActivityCreated, which runs after
 * onCreateView, so a restored position overrides the default page.
 */
package camera.mujji.vintage.effect.digital.main.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import camera.mujji.vintage.effect.digital.R;
import camera.mujji.vintage.effect.digital.main.PageAdapter;
import camera.mujji.vintage.effect.digital.main.absBaseManagingFragment;

import java.util.List;

public abstract class TabFragment extends absBaseManagingFragment {
    private ViewPager mPager;
    protected View mainView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_tab, container, false);
        // Must run before getFragments and getTitles below, because subclasses may build both from
        // data loaded here.
        setup();

        //find ViewPager
        mPager = (ViewPager) mainView.findViewById(R.id.pager);

        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);

        //find TabLayout
        TabLayout tabLayout = (TabLayout) mainView.findViewById(R.id.pager_tab);

        // Fragments and titles are matched by position, so both lists need the same order and
        // length.
        mPager.setAdapter(new PageAdapter(getChildFragmentManager(), getFragments(), getTitles()));
        tabLayout.setupWithViewPager(mPager);


        selectDefaultPage(mPager);
        return mainView;
    }

    /**
     * No-op by default, which leaves the pager on page 0.
     */
    protected void selectDefaultPage(ViewPager pager) {

    }

    protected abstract List<? extends absBaseManagingFragment> getFragments();

    protected abstract List<String> getTitles();

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("PagerCurrentPosition", mPager.getCurrentItem());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            int mPagerCurrentPosition = savedInstanceState.getInt("PagerCurrentPosition");
            mPager.setCurrentItem(mPagerCurrentPosition);
        }
    }

    protected void setup() {

    }
}
