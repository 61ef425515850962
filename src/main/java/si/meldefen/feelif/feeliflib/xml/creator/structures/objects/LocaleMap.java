/*
 * A HashMap from Locale to String, which TTSMessage uses for both its text maps.
 */
package si.meldefen.feelif.feeliflib.xml.creator.structures.objects;

import java.util.HashMap;
import java.util.Locale;

public class LocaleMap extends HashMap<Locale, String> {
}
