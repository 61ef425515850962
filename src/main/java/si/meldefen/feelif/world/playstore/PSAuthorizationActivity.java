package si.meldefen.feelif.world.playstore;

import android.os.Bundle;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.playstore.fragments.FeelifFragment;
import si.meldefen.feelif.world.playstore.fragments.FragmentInteractionListener;
import si.meldefen.feelif.world.playstore.fragments.WelcomeFragment;

/**
 * The sign-in screen that SplashActivity opens for a player who is not signed in. It hosts
 * WelcomeFragment, whose "continue with Google" calls signIn().
 */
public class PSAuthorizationActivity extends SightedActivity implements FragmentInteractionListener {

    private FeelifFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentFragment = new WelcomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment).commit();
    }

    public void signIn() {
    }

    @Override
    public FeelifFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void switchToFragment(Class cls, Bundle extras) {
    }

    @Override
    public void startActivity(Class cls, Bundle extras) {
    }

    @Override
    public void handleRunnable(int index) {
    }
}
