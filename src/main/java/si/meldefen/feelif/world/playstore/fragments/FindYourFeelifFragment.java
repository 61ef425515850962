/*
 * Builds the device-selection screen as a swipeable pager with four pages. Three device tiers and
 * a final all-devices page are each given a title and description from string resources. The
 * helper receives these with the tab dots and pager views and sets up the pages under this
 * fragment's child fragment manager.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.PageContent;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.playstore.ViewPagerHelper;

public class FindYourFeelifFragment extends FeelifFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_findyourfeelif, container, false);
        ArrayList<PageContent> pageContents = new ArrayList<>();
        pageContents.add(new PageContent(getString(R.string.title_gamer), getString(R.string.desc_gamer)));
        pageContents.add(new PageContent(getString(R.string.title_creator), getString(R.string.desc_creator)));
        pageContents.add(new PageContent(getString(R.string.title_pro), getString(R.string.desc_pro)));
        // The all-devices page is added last, after the three single-device pages.
        pageContents.add(new PageContent(getString(R.string.main_get_your_feelif), getString(R.string.desc_all)));
        // The layout tag tells the helper which screen is being built; the list order is kept as
        // added.
        ViewPagerHelper.setupViewPager(getChildFragmentManager(),
                (TabLayout) view.findViewById(R.id.tabDots),
                (ViewPager) view.findViewById(R.id.view_pager),
                pageContents,
                ViewPagerHelper.FRAGMENT_LAYOUT.FRAGMENT_FIND_YOUR_FEELIF);
        return view;
    }
}
