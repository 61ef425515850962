/*
 * Shows four leaderboard pages in a pager: top scores, then three "first to" pages built from
 * thresholds 1 to 3. Data is requested for each page index, and onDataReceived stores each result
 * by index. It then pushes the result to that page's ScoresVPFragment. Pages that are created
 * later pull the stored values through getData and getDescription.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import si.meldefen.feelif.feeliflib.PageContent;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.LeaderBoardsFunctions;
import si.meldefen.feelif.world.playstore.Item;
import si.meldefen.feelif.world.playstore.ViewPagerHelper;

public class ScoresFragment extends FeelifFragment implements LeaderBoardsFunctions.DataListener {
    private static final String TAG = ScoresFragment.class.getSimpleName();

    /**
     * Both arrays are indexed by page 0 to 3, and an entry stays null until its data arrives.
     */
    private String[] descriptions = new String[4];
    private ArrayList[] data = new ArrayList[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scores, container, false);
        ArrayList<PageContent> table = new ArrayList<>();

        // Requested before the pager exists; if a result arrives first, it is still stored and the
        // page pulls it when it is created.
        requestData();

        PageContent pageContent0 = new PageContent(getString(R.string.menu_top_scores), "");
        table.add(pageContent0);
        pageContent0 = new PageContent(getString(R.string.title_first_to, LeaderBoardsFunctions.getThresholdForIndex(1)), "");
        table.add(pageContent0);
        pageContent0 = new PageContent(getString(R.string.title_first_to, LeaderBoardsFunctions.getThresholdForIndex(2)), "");
        table.add(pageContent0);
        pageContent0 = new PageContent(getString(R.string.title_first_to, LeaderBoardsFunctions.getThresholdForIndex(3)), "");
        table.add(pageContent0);

        ViewPagerHelper.setupViewPager(getChildFragmentManager(), (TabLayout) view.findViewById(R.id.tabDots), (ViewPager) view.findViewById(R.id.view_pager), table, ViewPagerHelper.FRAGMENT_LAYOUT.FRAGMENT_SCORES);
        return view;
    }

    @Override
    public ArrayList<Item> getData(int index) {
        // An index outside 0 to 3 is logged and gives null, the same value as data not yet
        // received.
        try {
            return data[index];
        } catch (Exception e) {
            Log.e(TAG, "getData: exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public String getDescription(int index) {
        try {
            return descriptions[index];
        } catch (Exception e) {
            Log.e(TAG, "getData: exception = " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * One request for each of the four page indexes, each reporting back to this fragment.
     */
    public void requestData() {
        for (int i = 0; i < 4; i++) {
            LeaderBoardsFunctions.requestData(getContext(), this, i);
        }
    }

    @Override
    public void onDataReceived(int index, ArrayList<Item> items, String description) {
        try {
            // Stored before touching the views, so the data survives even if pushing it to the
            // page fails.
            data[index] = items;
            descriptions[index] = description;
            ViewPager viewPager = getView().findViewById(R.id.view_pager);
            ViewPagerHelper.MyPagerAdapter pagerAdapter = (ViewPagerHelper.MyPagerAdapter) viewPager.getAdapter();
            // The pager adapter's item at this index is cast to a scores page, and the data is
            // pushed into it.
            ScoresVPFragment fragment = (ScoresVPFragment) pagerAdapter.getItem(index);
            fragment.attachData(items, description);
        } catch (Exception e) {
            Log.e(TAG, "onDataReceived: exception = " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
