/*
 * Volley request that sends a prebuilt XML string as its body and parses the reply into an
 * instance of clazz with Simple XML. A parsed object is handed to the success listener; parse
 * failures become Volley errors for the error listener passed to the superclass.
 */
package si.meldefen.feelif.world.systemspecific;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlRequest<T> extends Request<T> {

    /**
     * One static Persister with default format is shared by all instances. It is only used to read
     * replies.
     */
    private static final Serializer serializer = new Persister();
    
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
	private String xmlToSend;
    
    public void setXmlToSend(String xmlToSend) {
		this.xmlToSend = xmlToSend;
	}
    
    @Override
    public byte[] getBody() throws AuthFailureError {
		try {
			// Catches any Exception, so a null xmlToSend results in an empty body rather than a
			// crash.
			return xmlToSend.getBytes("UTF-8");
		} catch (Exception uee) {
			return new byte[0];
		}
	}
    
    public SimpleXmlRequest(int method, String url, String xmlToSend, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        // Passing null headers makes getHeaders fall back to Volley's defaults.
        this(method, url, xmlToSend, clazz, null, listener, errorListener);
    }

    public SimpleXmlRequest(int method, String url, String xmlToSend, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.xmlToSend = xmlToSend;
    }
  
    @Override 
    public Map<String, String> getHeaders() throws AuthFailureError { 
        return headers != null ? headers : super.getHeaders(); 
    }

    
    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the reply with the charset that HttpHeaderParser derives from the response
            // headers.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Parses the reply into clazz and passes along cache metadata derived from the
            // response headers.
            return Response.success(serializer.read(clazz, xml), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
                 // Any other failure, such as XML that does not match clazz, becomes a VolleyError
                 // carrying only the exception message.
                 return Response.error(new VolleyError(e.getMessage()));
        }
    }
    
    @Override
	public String getBodyContentType() {
		// Declares UTF-8, which matches the encoding used by getBody.
		return "text/xml; charset=utf-8" ;
	}

}
