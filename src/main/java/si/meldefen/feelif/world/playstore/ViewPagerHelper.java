/*
 * Builds a ViewPager with one fragment per PageContent entry, plus a TabLayout linked to it whose
 * tabs carry "Page n out of m" descriptions. The FRAGMENT_LAYOUT value picks the fragment class
 * and the argument keys each page gets, and every page receives its position as "index".
 * MyPagerAdapter keeps the fragments built up front in a list and returns them by position.
 */
package si.meldefen.feelif.world.playstore;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import si.meldefen.feelif.feeliflib.PageContent;
import si.meldefen.feelif.world.playstore.fragments.AboutVPFragment;
import si.meldefen.feelif.world.playstore.fragments.FeelifFragment;
import si.meldefen.feelif.world.playstore.fragments.FindYourFeelifVPFragment;
import si.meldefen.feelif.world.playstore.fragments.ScoresVPFragment;
import si.meldefen.feelif.world.playstore.fragments.StoryVPFragment;

public class ViewPagerHelper {

    private static final String TAG = ViewPagerHelper.class.getSimpleName();

    public enum FRAGMENT_LAYOUT {
        FRAGMENT_ABOUT,
        FRAGMENT_STORY,
        FRAGMENT_FIND_YOUR_FEELIF,
        FRAGMENT_SCORES
    }

    public static void setupViewPager(FragmentManager fragmentManager, TabLayout tabLayout,
                                      ViewPager viewPager, ArrayList<PageContent> pageContents,
                                      FRAGMENT_LAYOUT fragmentLayoutType) {

        // Linking the tabs before the adapter is set lets the TabLayout build one tab per page
        // when setAdapter runs; the later loop relies on those tabs existing.
        tabLayout.setupWithViewPager(viewPager, true);
        MyPagerAdapter viewPagerAdapter = new MyPagerAdapter(fragmentManager);

        // An empty list yields an adapter with no pages and no tabs.
        for (int i = 0; i < pageContents.size(); i++) {
            addAdapterTab(i, viewPagerAdapter, pageContents.get(i), fragmentLayoutType);
        }

        viewPager.setAdapter(viewPagerAdapter);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            // With two pages, for example, the tabs read "Page 1 out of 2" and "Page 2 out of 2".
            tabAt.setContentDescription("Page " + (i + 1) + " out of " + tabLayout.getTabCount());
        }
    }

    /**
     * Every supported branch casts pageContent to PageContent. An unsupported layout only logs and
     * adds nothing, leaving the adapter with fewer pages than the list.
     */
    private static void addAdapterTab(int index, MyPagerAdapter myPagerAdapter, Object pageContent,
                                      FRAGMENT_LAYOUT fragmentLayoutType) {
        Bundle bundle = new Bundle();
        FeelifFragment feelifFragment;

        if (fragmentLayoutType == FRAGMENT_LAYOUT.FRAGMENT_ABOUT) {
            feelifFragment = new AboutVPFragment();

            PageContent pc = ((PageContent) pageContent);

            bundle.putInt("index", index);
            bundle.putString("title", pc.getTitle());
            bundle.putString("description", pc.getDescription());
        } else if (fragmentLayoutType == FRAGMENT_LAYOUT.FRAGMENT_STORY) {
            feelifFragment = new StoryVPFragment();

            PageContent pc = ((PageContent) pageContent);

            bundle.putInt("index", index);
            // Story pages use the title as their button text instead of a title.
            bundle.putString("button_text", pc.getTitle());
            bundle.putString("description", pc.getDescription());
        } else if (fragmentLayoutType == FRAGMENT_LAYOUT.FRAGMENT_FIND_YOUR_FEELIF) {
            feelifFragment = new FindYourFeelifVPFragment();

            PageContent pc = ((PageContent) pageContent);

            bundle.putInt("index", index);
            bundle.putString("title", pc.getTitle());
            bundle.putString("description", pc.getDescription());

        } else if (fragmentLayoutType == FRAGMENT_LAYOUT.FRAGMENT_SCORES) {
            feelifFragment = new ScoresVPFragment();

            PageContent pc = ((PageContent) pageContent);

            // Scores pages get only the index and title, with no description.
            bundle.putInt("index", index);
            bundle.putString("title", pc.getTitle());

        } else {
            Log.e(TAG, "addAdapterTab: fragmentLayout not supported!");
            return;
        }

        feelifFragment.setArguments(bundle);
        myPagerAdapter.addFragment(feelifFragment);
    }

    public static class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fragments are created once and kept here, so getItem returns the same instance for a
         * position every time.
         */
        private final List<FeelifFragment> mFragmentList = new ArrayList<>();

        MyPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public FeelifFragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        private void addFragment(FeelifFragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every tab gets an empty title, so tabs show no text label.
            return "";
        }
    }
}
