/*
 * Builds the About screen as a swipeable pager. Three title and description pairs are read from
 * string resources and passed to a shared helper, along with the tab dots and pager views from the
 * inflated layout. The helper sets up the pages under this fragment's child fragment manager.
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

public class AboutFragment extends FeelifFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ArrayList<PageContent> pageContents = new ArrayList<>();
        pageContents.add(new PageContent(getString(R.string.about_game), getString(R.string.about_game_desc)));
        pageContents.add(new PageContent(getString(R.string.about_us), getString(R.string.about_us_desc)));
        // The credits description is a format string, and the literal version argument is
        // substituted into its placeholder when the resource is read.
        pageContents.add(new PageContent(getString(R.string.about_credits), getString(R.string.about_credits_desc, "1.0.11")));
        // The list goes over in the order built above, with the layout tag that identifies this
        // screen.
        ViewPagerHelper.setupViewPager(getChildFragmentManager(),
                (TabLayout) view.findViewById(R.id.tabDots),
                (ViewPager) view.findViewById(R.id.view_pager),
                pageContents,
                ViewPagerHelper.FRAGMENT_LAYOUT.FRAGMENT_ABOUT);
        return view;
    }
}
