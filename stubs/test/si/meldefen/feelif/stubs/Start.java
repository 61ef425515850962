/*
 * The start command of the README (mvn -B test -Dtest=Start; not one of the tests, surefire runs it
 * only by this name). It starts the program as Android does, from the launcher entry of the
 * manifest, under Robolectric with the stand-ins that StandInApplication wires in, and plays a new
 * player through it: the splash, sign-in (terms ticked; the sign-in stand-in is given the account
 * -Demail=... -Dname=..., default player@example.org / Player), the intro story, up to the main
 * screen. Each screen reached is named; where native graphics load (x86_64: pom.xml's profile
 * start-native-graphics gives Robolectric that mode for this command) it is rendered to
 * target/screens/NN-Screen.png. Every line spoken is printed as it is spoken ("[speech] ...") and
 * listed at the end; toasts are printed too. A refused sign-in ends the run at its toast.
 */
package si.meldefen.feelif.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.SplashActivity;
import si.meldefen.feelif.world.playstore.PSAuthorizationActivity;
import si.meldefen.feelif.world.playstore.PSStoryActivity;
import si.meldefen.feelif.world.playstore.ViewPagerHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private final File screens = new File("target/screens");
    private int shown;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            Activity screen;
            try {
                screen = open(next);
            } catch (Throwable e) {
                System.out.println("Stopped: " + next.getComponent().getShortClassName() + " could not be shown: " + e);
                break;
            }
            int toasts = ShadowToast.shownToastCount();
            next = play(screen);
            if (ShadowToast.shownToastCount() > toasts) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Spoken, in order:");
        for (String line : TtsStandIn.spoken()) System.out.println("  " + line);
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        render(screen, type.getSimpleName());
        return screen;
    }

    /** What the player does on this screen; returns the screen it opens (null: the run ends there). */
    private Intent play(Activity screen) throws Exception {
        if (screen instanceof SplashActivity) {
            idle();
        } else if (screen instanceof PSAuthorizationActivity) {
            ((CheckBox) screen.findViewById(R.id.check_terms)).setChecked(true);
            screen.findViewById(R.id.continue_google).performClick();
            Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
            SignInStandIn google = (SignInStandIn) Robolectric.buildActivity(SignInStandIn.class, request).setup().get();
            google.email.setText(System.getProperty("email", "player@example.org"));
            google.name.setText(System.getProperty("name", "Player"));
            render(google, "SignInStandIn");
            google.signIn.performClick();
            int toasts = ShadowToast.shownToastCount();
            shadowOf(screen).receiveResult(request, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
            GameServerStandIn.idleUntil(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
            if (!screen.isFinishing()) return null;
        } else if (screen instanceof PSStoryActivity) {
            ViewPager pager = screen.findViewById(R.id.view_pager);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                if (page > 0) render(screen, "PSStoryActivity-page" + (page + 1));
                ((ViewPagerHelper.MyPagerAdapter) pager.getAdapter()).getItem(page).getView()
                        .findViewById(R.id.compound_view_item).performClick();
                idle();
            }
        } else {
            Intent further = shadowOf(screen).getNextStartedActivity();
            System.out.println("Reached " + screen.getClass().getSimpleName()
                    + (further == null ? "." : "; it opens " + further.getComponent().getShortClassName() + " next (not followed)."));
            return null;
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void render(Activity screen, String name) throws IOException {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("Screen: " + name);
            return;
        }
        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shown, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + name + " -> " + file);
    }
}
