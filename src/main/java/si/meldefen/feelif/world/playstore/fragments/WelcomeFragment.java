/*
 * Shows the welcome screen, where a terms checkbox gates the "continue with Google" item and a
 * link opens the privacy policy in a browser. The checkbox listener and the continue item's click
 * listener share the termsAgreed flag, and every change redraws the item through
 * Functions.handleItemView. When the flag is set, a click hands off to the host activity's signIn;
 * otherwise it only shows a toast.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.playstore.PSAuthorizationActivity;

public class WelcomeFragment extends FeelifFragment {

    public static final int RC_SIGN_IN = 1;
    private static final String TAG = WelcomeFragment.class.getSimpleName();

    /**
     * Starts false, so the continue item is first drawn in its not-agreed state and clicks only
     * show the terms toast until the box is checked.
     */
    private boolean termsAgreed = false;
    private View viewGoogle;

    public static WelcomeFragment newInstance(Bundle bundle) {
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Functions.handleTopBar(getContext(), view, getString(R.string.welcome), getString(R.string.welcome_signup));
        Typeface typefaceLight = Functions.getCustomTypeface(getContext(), "fonts/titilliumweb_semibold.ttf");
        TextView termsLink = getView().findViewById(R.id.terms_link);
        termsLink.setTypeface(typefaceLight);
        termsLink.setOnClickListener(view1 -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.appmaker.example/privacy-policy/"));

            PackageManager packageManager = getActivity().getPackageManager();

            // Starting an implicit intent that no app can handle would throw, so the intent is
            // resolved first and a toast is shown when no browser is found.
            if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), getString(R.string.error_no_browser), Toast.LENGTH_LONG).show();
            }
        });

        CheckBox check = getView().findViewById(R.id.check_terms);
        check.setTypeface(typefaceLight);
        // Copies the new checked state into termsAgreed and redraws the continue item, so its look
        // always follows the box.
        check.setOnCheckedChangeListener((compoundButton, b) -> {
            termsAgreed = b;
            Functions.handleItemView(getContext(), viewGoogle, getString(R.string.menu_continue), getString(R.string.menu_with_google), termsAgreed);
        });

        viewGoogle = getView().findViewById(R.id.continue_google);
        // First render of the item, using the initial false flag.
        Functions.handleItemView(getContext(), viewGoogle, getString(R.string.menu_continue), getString(R.string.menu_with_google), termsAgreed);
        viewGoogle.setOnClickListener(view1 -> {
            // The cast needs the host activity to be a PSAuthorizationActivity; any other host
            // would throw ClassCastException here.
            if(termsAgreed) {
                ((PSAuthorizationActivity)getActivity()).signIn();
            } else {
                Toast.makeText(getContext(), getString(R.string.toast_terms), Toast.LENGTH_LONG).show();
            }
        });
    }

}
