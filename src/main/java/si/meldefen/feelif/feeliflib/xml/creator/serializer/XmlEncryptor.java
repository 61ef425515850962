/*
 * Prepares AES state for a given file version. The key bytes are the UTF-8 encoding of the version
 * number, a comma and the device serial, and the cipher is set up for CBC mode with PKCS5 padding.
 */
package si.meldefen.feelif.feeliflib.xml.creator.serializer;

import android.os.Build;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class XmlEncryptor {
    private SecretKey skLockKey;
    private Cipher cCipher;

    private String sLockPhrase;
    private final String sAlgo = "AES";
    private final String sAlgoExact = "AES/CBC/PKCS5Padding";

    private int mFileVersion;

    public XmlEncryptor(int version) {
        try {
            mFileVersion = version;
            // Example: version 3 gives the phrase "3," followed by the serial.
            sLockPhrase = mFileVersion + "," + Build.SERIAL;
            byte[] bLockKey = sLockPhrase.getBytes("UTF-8");
            skLockKey = new SecretKeySpec(bLockKey, 0, bLockKey.length, sAlgo);
            cCipher = Cipher.getInstance(sAlgoExact);
        } catch (Exception e) {
        }
    }
}
