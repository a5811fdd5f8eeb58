/*
 * Shared setup for the second screen's tests. Before each test, a MockWebServer starts, the JVM's
 * proxy properties point at it, and a playlist holding one Night Radio entry is served. After each
 * test, the properties are cleared and the server shut down. Tests change what is served through
 * serve and the pages map, and they read rows by position.
 */
package com.ixlerel.dev718639.app837359;

import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;

/**
 * The second screen's remote playlist and its streams' status pages live at example addresses;
 * the JVM's HTTP proxy setting sends every request for them to a MockWebServer on this machine,
 * which serves the pages by their last path segment.
 */
public abstract class SecondScreenTestBase extends ScreenTestBase {

    static final String PLAYLIST = "more-audio.m3u";
    static final String STREAM = "http://radio.example.net:8000/night";

    final MockWebServer server = new MockWebServer();
    /**
     * A concurrent map, because the dispatcher reads it on MockWebServer's threads while the test
     * thread puts and removes pages.
     */
    final Map<String, MockResponse> pages = new ConcurrentHashMap<>();

    @Before
    public void serveThePlaylist() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The request line names the whole URL that the proxy is asked for.
                String url = request.getRequestLine().split(" ")[1];
                MockResponse page = pages.get(url.substring(url.lastIndexOf('/') + 1));
                // Pages never served or later removed answer 404, which the tests use to make a
                // fetch fail.
                return page != null ? page : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // These properties are global to the JVM, so stopServer must clear them; otherwise a later
        // test's plain HTTP would still go to the stopped server.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        serve(PLAYLIST, "#EXTM3U\n#EXTINF:-1,Night Radio\n" + STREAM + "\n");
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    void serve(String page, String body) {
        pages.put(page, new MockResponse().setBody(body));
    }

    Audioplayer_1595010275_be9e4df974 launchSecond() {
        return launch(Audioplayer_1595010275_be9e4df974.class);
    }

    String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.row_title)).getText().toString();
    }

    boolean marked(int position) {
        // Only VISIBLE counts as marked; INVISIBLE and GONE both give false.
        return row(position).findViewById(R.id.row_playing).getVisibility() == View.VISIBLE;
    }
}
