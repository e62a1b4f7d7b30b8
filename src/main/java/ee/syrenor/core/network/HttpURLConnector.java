package ee.syrenor.core.network;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Image downloader that applies the request method and extra headers given as RequestOptions
 * with each display request.
 */
public class HttpURLConnector extends BaseImageDownloader {

    public HttpURLConnector(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        if (extra instanceof RequestOptions) {
            RequestOptions options = (RequestOptions) extra;
            if (options.customHeader != null) {
                for (Map.Entry<String, String> header : options.customHeader.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setRequestMethod(options.method);
        }
        return connection;
    }

    public static class RequestOptions {
        public String method = "GET";
        public HashMap<String, String> customHeader;
    }
}
