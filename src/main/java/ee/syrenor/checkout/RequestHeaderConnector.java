/*
 * Image downloader that lets each request set its HTTP method and extra headers through a
 * RequestOptions passed as the loader's extra object.
 */
package ee.syrenor.checkout;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class RequestHeaderConnector extends BaseImageDownloader {
    public RequestHeaderConnector(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String uri, Object options) throws IOException {
        HttpURLConnection connection = super.createConnection(uri, options);
        RequestOptions requestOptions = (RequestOptions)options;
        if(requestOptions.headers!=null) {
            for(Map.Entry<String, String> entry : requestOptions.headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        connection.setRequestMethod(requestOptions.method);
        return connection;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        // Delegates unchanged; the base stream logic opens its connection through createConnection
        // above.
        return super.getStreamFromNetwork(imageUri, extra);
    }

    public static class RequestOptions {
        public String method = "GET";
        public HashMap<String, String> headers;
    }
}
