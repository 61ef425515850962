package si.meldefen.feelif.world.playstore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.stubs.SignInStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.feelif.FMainActivity;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.playstore.fragments.FeelifFragment;
import si.meldefen.feelif.world.playstore.fragments.FragmentInteractionListener;
import si.meldefen.feelif.world.playstore.fragments.WelcomeFragment;
import si.meldefen.feelif.world.systemspecific.FeelifServerConnection;
import si.meldefen.feelif.world.xml.response.XmlAuthResponse;

/**
 * The sign-in screen that SplashActivity opens for a player who is not signed in. It hosts
 * WelcomeFragment, whose "continue with Google" calls signIn().
 */
public class PSAuthorizationActivity extends SightedActivity implements FragmentInteractionListener {

    private FeelifFragment currentFragment;
    private ProgressDialog progressDialog;
    /**
     * Set once the register request was refused and the login request is on its way, so the
     * shared XmlAuthResponse listener knows which reply it gets.
     */
    private boolean loggingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentFragment = new WelcomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment).commit();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.authorization_please_wait));
    }

    /**
     * Asks the sign-in stand-in (in place of Google sign-in) for an account; onActivityResult
     * gets it.
     */
    public void signIn() {
        startActivityForResult(new Intent(this, SignInStandIn.class), WelcomeFragment.RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != WelcomeFragment.RC_SIGN_IN) {
            return;
        }
        // A refused or cancelled sign-in keeps the player here.
        if (resultCode != RESULT_OK || data == null) {
            Toast.makeText(this, getString(R.string.toast_sign_in_refused), Toast.LENGTH_LONG).show();
            return;
        }
        authorize(data.getStringExtra(SignInStandIn.EXTRA_EMAIL), data.getStringExtra(SignInStandIn.EXTRA_NAME));
    }

    /**
     * Registers the account at the game server with the device token, or logs it in when the
     * server refuses the register because the e-mail is known. The account's e-mail is the
     * username; Google vouches for it, so the password is empty.
     */
    private void authorize(final String email, final String name) {
        if (!Feelif.isOnline(this)) {
            Toast.makeText(this, getString(R.string.toast_please_connect_to_internet), Toast.LENGTH_LONG).show();
            return;
        }
        final FeelifServerConnection connection = new FeelifServerConnection(this);
        connection.addOnResponseListener(XmlAuthResponse.class, (FeelifServerConnection.OnResponseListener<XmlAuthResponse>) response -> {
            if (response != null && !response.isOk() && !loggingIn) {
                loggingIn = true;
                connection.sendLoginRequest(email, "");
                return;
            }
            progressDialog.dismiss();
            if (response == null) {
                Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG).show();
            } else if (!response.isOk()) {
                // The server's reason is shown as it is.
                Toast.makeText(this, response.getResponse(), Toast.LENGTH_LONG).show();
            } else {
                MainFunctions.login(this, email, response.getXmlUser().getNick(), response.getToken(),
                        response.getXmlUser().getLevel());
                MainFunctions.firstRegisterDone(this);
                startActivity(getSignedInIntent());
                finish();
            }
        });
        loggingIn = false;
        progressDialog.show();
        connection.sendRegisterRequest(MainFunctions.getDeviceToken(this), name == null ? "" : name, email, "");
    }

    /**
     * The screen SplashActivity picks for a signed-in player: the story on first launch, else the
     * main screen of the mode.
     */
    private Intent getSignedInIntent() {
        if (MainFunctions.isFirstLaunch(this)) {
            return new Intent(this, PSStoryActivity.class);
        }
        return new Intent(this, Functions.isPlayStoreApp(this) ? PSMainActivity.class : FMainActivity.class);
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
