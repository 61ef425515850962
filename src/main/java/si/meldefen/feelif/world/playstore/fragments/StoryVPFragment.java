/*
 * Builds one story page in a pager from the index, button text and description in its arguments.
 * The index selects the header image. A tap on the orange button sends the index to
 * mListener.handleRunnable. The description is shown in a custom font.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.general.Functions;

public class StoryVPFragment extends FeelifFragment {
    private static final String TAG = StoryVPFragment.class.getSimpleName();

    /**
     * Defaults to 0 when no arguments are given.
     */
    private int index;
    private String buttonText;
    private String description;

    public StoryVPFragment() {
        Log.d(TAG, "Constructor: getArguments() = " + getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            index = getArguments().getInt("index");
            buttonText = getArguments().getString("button_text");
            description = getArguments().getString("description");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vp_story, container, false);

        AppCompatImageView headerImage = view.findViewById(R.id.headerImage);

        // Only indexes 0 and 1 have header images; any other index keeps the layout's default.
        switch (index) {
            case 0:
                headerImage.setImageResource(R.drawable.ic_story_index_0);
                break;
            case 1:
                headerImage.setImageResource(R.drawable.ic_story_index_1);
                break;
        }

        View itemView = view.findViewById(R.id.compound_view_item);

        View layoutView = itemView.findViewById(R.id.layout_button);
        layoutView.setBackground(getResources().getDrawable(R.drawable.button_shape_orange));

        Functions.handleItemView(getContext(), itemView, buttonText);

        // The page only reports its index, and the listener decides what to run.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.handleRunnable(index);
            }
        });

        TextView description_tv = view.findViewById(R.id.compound_view_textview);
        description_tv.setText(description);

        // The font is loaded from this assets path.
        Typeface customFont = Functions.getCustomTypeface(getContext(), "fonts/titilliumweb_semibold.ttf");
        description_tv.setTypeface(customFont);

        return view;
    }
}
