// Stand-in for the request library (no registry serves it): posts a form with HttpURLConnection on
// a background thread and hands the answer to the listener on the main thread.
package app.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.common.Priority;
import app.network.error.ApiError;
import app.network.listener.ResponseListener;

public class RequestBuilder
{
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> body = new LinkedHashMap<>();

    private RequestBuilder(String url)
    {
        this.url = url;
    }

    public static RequestBuilder post(String url)
    {
        return new RequestBuilder(url);
    }

    public RequestBuilder setPriority(Priority priority)
    {
        return this;
    }

    public RequestBuilder addHeaders(String key, String value)
    {
        headers.put(key, value);
        return this;
    }

    public RequestBuilder addBodyParameter(String key, String value)
    {
        body.put(key, value == null ? "" : value);
        return this;
    }

    public RequestBuilder build()
    {
        return this;
    }

    public void getAsString(ResponseListener listener)
    {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> parameter : body.entrySet()) {
                    if (form.length() > 0)
                        form.append('&');
                    form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                boolean ok = code >= 200 && code < 300;
                String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
                String status = code + " " + connection.getResponseMessage();
                connection.disconnect();
                main.post(() -> {
                    if (ok)
                        listener.onResponse(text);
                    else
                        listener.onError(new ApiError(code, text, "responseFromServerError", status, null));
                });
            } catch (IOException e) {
                main.post(() -> listener.onError(new ApiError(0, null, "connectionError", null, e)));
            }
        });
    }

    private static String read(InputStream in) throws IOException
    {
        if (in == null)
            return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
