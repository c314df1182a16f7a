package com.solberia.flex;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Plays the courier back end on 127.0.0.1: /offers answers with the set offers answer, anything
 * else (the tracker's metrics) with an empty 200.
 */
public class BackEnd extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public volatile int offersCode = 200;
    public volatile String offersBody = "{\"data\":[]}";

    public BackEnd() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getPath().startsWith("/offers")) {
            String body = offersBody;
            return new MockResponse().setBody(body).setResponseCode(offersCode);
        }
        return new MockResponse();
    }
}
