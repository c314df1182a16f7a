package com.solberia.flex;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Plays the courier back end on 127.0.0.1: /offers answers with the set offers answer, anything
 * else (the tracker's metrics) with 200 and an empty JSON object.
 */
public class BackEnd extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /** The status code and body that /offers answers with, set as one. */
    public volatile Map.Entry<Integer, String> offers = Map.entry(200, "{\"data\":[]}");

    public BackEnd() throws IOException {
        server.setDispatcher(this);
        // Port 0 lets the system pick a free port; url() reports the one chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getPath().startsWith("/offers")) {
            // Read once, so code and body come from the same answer even if a test swaps it
            // meanwhile.
            Map.Entry<Integer, String> answer = offers;
            return new MockResponse().setResponseCode(answer.getKey()).setBody(answer.getValue());
        }
        return new MockResponse().setBody("{}");
    }
}
