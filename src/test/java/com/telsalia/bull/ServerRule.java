package com.telsalia.bull;

import com.telsalia.bull.server.State;
import com.telsalia.bull.server.StubServer;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in server (stubs/server; it stands in for the app's servers, which can't be had here) on a free
 * port around a test class (@ClassRule) or each test (@Rule), and points the app at it via the system property
 * `bull.server`. Every start seeds a fresh state from /seed.json.
 */
public class ServerRule extends ExternalResource {

    public static final String PROPERTY = "bull.server";

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer().start(0);
        System.setProperty(PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(PROPERTY);
        if (server != null) server.stop();
        server = null;
    }

    public StubServer server() {
        return server;
    }

    public State state() {
        return server.state();
    }

    public String url() {
        return server.url();
    }
}
