/*
 * Holds the version name and code of the platform service connection.
 */
package si.meldefen.feelif.feeliflib;

public class Versions {
        public static final String FeelifPlatformServiceConnectionVersionName = "1.0.5";
        public static final int FeelifPlatformServiceConnectionVersionCode = 5;
}
