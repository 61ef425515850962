/*
 * Application class for the app; adds nothing to MultiDexApplication's own startup.
 */
package si.meldefen.feelif.world;

import androidx.multidex.MultiDexApplication;

public class ExampleApplication extends MultiDexApplication  {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
