/*
 * Answers the code under test from a MockWebServer bound to the host and port of ApiUrls.server.
 * It dispatches by URL path to the responses set with answer, fail or hold, and gives 404 for any
 * other path. Every request is kept in arrival order. form decodes the newest request for a path.
 * await waits for a request not handed out before, marks it, and runs the main looper so the app
 * can handle the reply. idleUntil is the polling loop await uses, and tests also call it directly.
 * Tests close each instance so that the next one can bind the same port.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.robolectric.Robolectric;

import app.config.ApiUrls;

/**
 * The app's server for a test: a mock web server at ApiUrls.server that answers each endpoint with
 * the JSON the test gives it, and keeps every request it gets.
 */
public class ApiServer extends Dispatcher implements AutoCloseable {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new HashMap<>();
    /**
     * dispatch appends here on the server's threads while the test thread reads, so every access
     * is synchronized on this list.
     */
    private final List<RecordedRequest> requests = new ArrayList<>();
    /**
     * Requests already returned by await, so that a second await on the same path waits for a
     * newer request.
     */
    private final Set<RecordedRequest> awaited = new HashSet<>();

    public ApiServer() throws IOException {
        // What Android does at process start: Firebase's init provider.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ir.baserv.mrkaar.firebaseinitprovider");
        URI uri = URI.create(ApiUrls.server);
        server.setDispatcher(this);
        // Binds exactly the configured host and port, because the app builds its URLs from
        // ApiUrls.server. Throws IOException if the port is in use.
        server.start(InetAddress.getByName(uri.getHost()), uri.getPort());
    }

    public ApiServer answer(String url, String json) {
        // Keyed by path alone, so host and query are ignored. A later call for the same path
        // replaces the earlier answer.
        answers.put(URI.create(url).getPath(), new MockResponse().setBody(json));
        return this;
    }

    /** The connection drops: the app sees a transport error. */
    public ApiServer fail(String url) {
        // The server reads the request and then closes the connection, so the request is still
        // recorded although the app gets no reply.
        answers.put(URI.create(url).getPath(), new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        return this;
    }

    /** No answer comes: the app keeps waiting. */
    public ApiServer hold(String url) {
        // The request is recorded but never answered, and the app's connection stays open.
        answers.put(URI.create(url).getPath(), new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        synchronized (requests) {
            requests.add(request);
        }
        // The lookup uses the same path form that answer stored. For example, a POST to /x on the
        // server finds the answer set for ApiUrls.server + "/x".
        MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
        // A path with nothing set gets 404, which RequestBuilder hands to the listener's onError
        // as a non-2xx answer.
        return answer != null ? answer : new MockResponse().setResponseCode(404);
    }

    /** The form parameters of the last request to url, or null when none came. */
    public Map<String, String> form(String url) {
        RecordedRequest request = last(url, false);
        return request == null ? null : parse(request);
    }

    /**
     * Scans from the newest request and stops at the first one for the path. With unawaited true,
     * if that newest one was already awaited the result is null, and older requests are never
     * returned. For example, after requests A then B to one path, with B awaited, the result is
     * null even though A was not awaited.
     */
    private RecordedRequest last(String url, boolean unawaited) {
        String path = URI.create(url).getPath();
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--)
                if (requests.get(i).getPath().equals(path))
                    return unawaited && awaited.contains(requests.get(i)) ? null : requests.get(i);
        }
        return null;
    }

    private static Map<String, String> parse(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        // clone() reads a copy of the body buffer, so the same request can be parsed again by
        // later calls to form or await.
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            if (pair.isEmpty())
                continue;
            // The limit of 2 keeps any '=' inside a value: "a=b=c" gives a mapped to "b=c". A pair
            // without '=' maps its key to "".
            String[] kv = pair.split("=", 2);
            // URLDecoder turns '+' back into a space and decodes %XX escapes as UTF-8, mirroring
            // URLEncoder on the sending side.
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** Runs the main looper until the condition holds (at most 10 s of waiting for answers). */
    public static void idleUntil(BooleanSupplier condition) {
        // The 10 s limit is real time. idle() only runs main-looper tasks already due, it never
        // advances the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached");
            try {
                // The short sleep lets the request executor and the server threads make progress
                // between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a request to url and lets the app handle its answer. */
    public Map<String, String> await(String url) {
        idleUntil(() -> last(url, true) != null);
        RecordedRequest request = last(url, true);
        // Marking the request first means a later await on the same path waits for a new request
        // instead of returning this one.
        awaited.add(request);
        // About 200 ms of real time in ten rounds, so the reply can reach the background thread
        // and be posted back to the main looper. The final idle then runs that post.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Parses the request found above, even if a newer one to the same path has arrived since.
        return parse(request);
    }

    @Override
    public void close() throws IOException {
        // Shutting down frees the port for the next test's server.
        server.shutdown();
    }
}
