/*
 * Presents a two-page introductory story in a ViewPager with dot tabs, built by ViewPagerHelper in
 * its story layout. handleRunnable receives a page index: 0 moves the pager to the second page,
 * and 1 clears the first-launch flag, opens the main activity with "goToPlay" and finishes. The
 * other listener methods do nothing here.
 */
package si.meldefen.feelif.world.playstore;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.PageContent;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.playstore.fragments.FeelifFragment;
import si.meldefen.feelif.world.playstore.fragments.FragmentInteractionListener;

public class PSStoryActivity extends SightedActivity implements FragmentInteractionListener {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabDots);

        ArrayList<PageContent> pageContents = new ArrayList<>();
        // For story pages, ViewPagerHelper uses each PageContent title as the button text, so
        // these strings label the page buttons.
        pageContents.add(new PageContent(getString(R.string.menu_continue), getString(R.string.story_text_1)));
        pageContents.add(new PageContent(getString(R.string.main_play), getString(R.string.story_text_2)));

        ViewPagerHelper.setupViewPager(getSupportFragmentManager(),
                mTabLayout,
                viewPager,
                pageContents,
                ViewPagerHelper.FRAGMENT_LAYOUT.FRAGMENT_STORY);
    }

    @Override
    public void handleRunnable(int k) {
        // Values of k other than 0 and 1 are ignored.
        if (k == 0) {
            viewPager.setCurrentItem(1);
        }
        if (k == 1) {
            // The flag is cleared before leaving, and finish removes the story so back does not
            // return to it.
            MainFunctions.setFirstLaunch(this, false);
            Intent intent = new Intent(this, PSMainActivity.class);
            intent.putExtra("goToPlay", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public FeelifFragment getCurrentFragment() {
        // No fragment is tracked here, so callers always get null.
        return null;
    }

    @Override
    public void startActivity(Class activityClass, Bundle bundle) {
        // intentionally do nothing
    }

    @Override
    public void switchToFragment(Class fragmentClass, Bundle bundle) {
        // intentionally do nothing
    }
}
