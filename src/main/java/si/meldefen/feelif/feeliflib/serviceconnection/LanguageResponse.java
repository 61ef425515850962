/*
 * Holds a language name and a language code under the LANGUAGE_RESPONSE type. The public
 * constructor fills a new bundle, and parseFrom is the public way to wrap a received one because
 * the bundle constructor is package-private. IncomingHandler has no case for this type, so such
 * replies reach OnResponseListener as a plain ServiceRequest that parseFrom can turn back into
 * this class.
 */
package si.meldefen.feelif.feeliflib.serviceconnection;

import android.os.Bundle;

public class LanguageResponse extends ServiceRequest{

    public static String KEY_LANGUAGE = "LANGUAGE";
    public static String KEY_LANGUAGE_CODE = "LANGUAGE_CODE";


    LanguageResponse(Bundle data) {
        super(data);
    }

    public LanguageResponse(String language, String languageCode)
    {
        data.putSerializable(ServiceRequestType.KEY, ServiceRequestType.LANGUAGE_RESPONSE);
        data.putString(KEY_LANGUAGE, language);
        data.putString(KEY_LANGUAGE_CODE, languageCode);
    }

    public static LanguageResponse parseFrom(Bundle d)
    {
        LanguageResponse r = null;

        ServiceRequestType type =(ServiceRequestType) d.getSerializable(ServiceRequestType.KEY);
        if (type == ServiceRequestType.LANGUAGE_RESPONSE)
        {
            r = new LanguageResponse(d);
        }

        return  r;
    }

    public  String getLanguage()
    {
        return data.getString(KEY_LANGUAGE);
    }

    public String getLanguageCode()
    {
        return  data.getString(KEY_LANGUAGE_CODE);
    }
}
