/*
 * Shows one page of the About pager. onCreate reads "index", "title" and "description" from the
 * arguments. onViewCreated then fills the shared top bar and body text and picks the header image
 * and optional button from the index. Index 1 alone gets a button that opens the website in an
 * external browser, and the other pages hide that button item.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.general.Functions;

public class AboutVPFragment extends FeelifFragment {

    private static final String TAG = AboutVPFragment.class.getSimpleName();

    /**
     * Address opened by the website button on page index 1.
     */
    private static final String FEELIF_URL = "http://about.example/";

    private int index;
    private String title;
    private String description;

    public AboutVPFragment() {
        Log.d(TAG, "Constructor: getArguments() = " + getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, index stays 0 and title and description stay null,
        // so the first page's layout is used with empty text.
        if(getArguments() != null)
        {
            index = getArguments().getInt("index");
            title = getArguments().getString("title");
            description = getArguments().getString("description");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vp_about, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is already set here because onViewCreated runs after onCreateView has returned
        // the inflated view.
        Functions.handleTopBar(getContext(),getView(),title);

        AppCompatImageView ivHeader = getView().findViewById(R.id.headerImage);

        Typeface typeface = Functions.getCustomTypeface(getContext(),"fonts/titilliumweb_semibold.ttf");

        TextView textView = getView().findViewById(R.id.compound_view_textview);
        View viewItem = getView().findViewById(R.id.compound_view_item);
        // Indexes 0 and 2 hide the button item, and only index 1 turns it into an orange website
        // button. Index 2 sets no header image, so the layout's own image stays. Any other index
        // leaves both the image and the item as the layout defines them.
        switch (index)
        {
            case 0:
                ivHeader.setImageResource(R.drawable.ic_story_index_1);
                viewItem.setVisibility(View.GONE);
                break;
            case 1:
                ivHeader.setImageResource(R.drawable.ic_about_us);
                View buttonLayout = viewItem.findViewById(R.id.layout_button);
                buttonLayout.setBackground(getResources().getDrawable(R.drawable.button_shape_orange));
                Functions.handleItemView(getContext(),viewItem, getString(R.string.visit_website));
                viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FEELIF_URL));
                        PackageManager packageManager = getActivity().getPackageManager();
                        // resolveActivity returns null when no installed app can open the link.
                        // Checking first avoids the exception startActivity would throw, and a
                        // toast is shown instead.
                        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.error_no_browser), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case 2:
                viewItem.setVisibility(View.GONE);
                break;
        }
        // Typeface and text are applied after the switch for every index, so all pages share the
        // same body style.
        textView.setTypeface(typeface);
        textView.setText(description);
    }
}
