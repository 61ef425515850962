/*
 * Shows one page of the device-selection pager. onCreate reads the page index, title and
 * description from the arguments and loads the body typeface. onViewCreated fills the top bar,
 * loads the device image with Glide and sets the body text. Indexes 0 to 2 show a single device
 * with the button item hidden. Index 3 shows all devices and turns the item into an orange button
 * that opens the shop in an external browser.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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
import si.meldefen.feelif.world.general.GlideApp;

public class FindYourFeelifVPFragment extends FeelifFragment {
    private static final String FIND_YOUR_FEELIF_URL = "http://shop.example/";

    private int index;
    private String title;
    private String description;
    private Typeface typeface;

    public FindYourFeelifVPFragment()
    {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The typeface is loaded only when arguments exist. Without arguments it stays null, and
        // setTypeface at the end receives null.
        if(getArguments() != null)
        {
            index = getArguments().getInt("index");
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            typeface = Functions.getCustomTypeface(getContext(),"fonts/titilliumweb_semibold.ttf");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vp_findyourfeelif, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns early if the fragment has lost its context or view, since every step below needs
        // both.
        if (getContext() == null || getView() == null)
            return;

        Functions.handleTopBar(getContext(),getView(),title);


        TextView textView = getView().findViewById(R.id.compound_view_textview);
        View viewItem = getView().findViewById(R.id.compound_view_item);

        AppCompatImageView deviceImage = getView().findViewById(R.id.device_header_image);

        // The accessibility description defaults to the page title, for example "Picture of "
        // followed by the title. Index 3 replaces it below.
        deviceImage.setContentDescription("Picture of " + title);

        // An index outside 0 to 3 loads no image and leaves the button item as the layout defines
        // it, with no click handler.
        switch (index)
        {
            case 0:
                // The same drawable is both the load target and the placeholder, so the image is
                // visible while Glide decodes it. fitCenter scales it to fit inside the view.
                GlideApp.with(getContext()).load(R.drawable.feelif_gamer).placeholder(R.drawable.feelif_gamer).fitCenter().into(deviceImage);

                viewItem.setVisibility(View.GONE);
                break;
            case 1:
                GlideApp.with(getContext()).load(R.drawable.feelif_creator).placeholder(R.drawable.feelif_creator).fitCenter().into(deviceImage);
                viewItem.setVisibility(View.GONE);
                break;
            case 2:
                GlideApp.with(getContext()).load(R.drawable.feelif_pro).placeholder(R.drawable.feelif_pro).fitCenter().into(deviceImage);
                viewItem.setVisibility(View.GONE);
                break;
            case 3:
                GlideApp.with(getContext()).load(R.drawable.feelif_vse_naprave).placeholder(R.drawable.feelif_vse_naprave).fitCenter().into(deviceImage);

                // The all-devices page describes its image by the devices string rather than by
                // the page title.
                deviceImage.setContentDescription("Picture of " + getString(R.string.devices));

                View buttonLayout = viewItem.findViewById(R.id.layout_button);
                buttonLayout.setBackground(getResources().getDrawable(R.drawable.button_shape_orange));
                Functions.handleItemView(getContext(),viewItem, getString(R.string.main_get_your_feelif));
                viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FIND_YOUR_FEELIF_URL));
                        PackageManager packageManager = getActivity().getPackageManager();
                        // resolveActivity returns null when no app can handle the link. Checking
                        // first avoids the exception startActivity would throw, and a toast is
                        // shown instead.
                        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.error_no_browser), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
        }
        // Applied for every index after the switch.
        textView.setTypeface(typeface);
        textView.setText(description);


    }

}
