/*
 * Serves a store page from a local HTTP server on a free port before each test, and points https
 * look-ups at it through StoreRoute and the "store" property. Each test sets page and status,
 * which the handler reads at every request, then calls getMarketVersionFast and checks its answer.
 * The handler records each request URI in requests. The tests expect a trimmed version after the
 * softwareVersion token, null for a missing token or a non-200 answer, and "0.0.0" when nothing
 * listens.
 */
package com.belnenex.usio.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The store version look-up, against a store page served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MarketVersionTest {
    HttpServer store;
    /**
     * Read at each request, so changing it mid-test changes only the following answers.
     */
    int status = 200;
    /**
     * Null until a test sets it; the handler calls getBytes on it, so a look-up must come after
     * page is set.
     */
    String page;
    /**
     * Path and query of each request, in arrival order.
     */
    final List<String> requests = new ArrayList<>();

    @Before
    public void serveStorePage() throws Exception {
        // Port 0 lets the system choose a free port.
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // The content length is the byte count, which can differ from the character count.
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        store.start();
        // Install comes first; the route reads "store" at each look-up, so this test's port
        // applies even if another class installed the route.
        StoreRoute.install();
        System.setProperty("store", "http://127.0.0.1:" + store.getAddress().getPort());
        UnityBinder.InitPlugin(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void stopStore() {
        store.stop(0);
    }

    @Test
    public void versionIsReadFromTheStorePage() {
        // Appends "<p>more</p>" until the page is at least 300 characters long, with the token at
        // the start.
        StringBuilder longPage = new StringBuilder("<div itemprop=\"softwareVersion\"> 2.4.1 </div>");
        while (longPage.length() < 300) longPage.append("<p>more</p>");
        page = longPage.toString();
        assertEquals("2.4.1", UnityBinder.getMarketVersionFast());
        // The route appends the https URL's path and query to the store base, so the server sees
        // the store's details path.
        assertEquals("/store/apps/details?id=com.belnenex.usio.mylibrary", requests.get(0));

        // The shortest page: only the token, the quote, '>' and the spaced version, still expected
        // trimmed.
        page = "softwareVersion\"> 1.2.3 </div>";
        assertEquals("1.2.3", UnityBinder.getMarketVersionFast());
    }

    @Test
    public void missingTokenOrFailedAnswerGivesNull() {
        page = "<html><body>no version here</body></html>";
        assertNull(UnityBinder.getMarketVersionFast());

        // The body holds a valid token, so a null answer here comes from the 404 status alone.
        status = 404;
        page = "softwareVersion\"> 1.2.3 </div>";
        assertNull(UnityBinder.getMarketVersionFast());
    }

    @Test
    public void refusedConnectionGivesZeroVersion() throws Exception {
        // A socket bound to a free port and closed at the end of this block leaves that port with
        // nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("store", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // A refused connection is expected to give "0.0.0", not the null of a failed answer.
        assertEquals("0.0.0", UnityBinder.getMarketVersionFast());
    }

    @Test
    public void checkUpdateLooksUpTheStore() {
        page = "softwareVersion\"> 1.2.3 </div>";
        UnityBinder.CheckUpdate();
        // One update check is expected to make exactly one store request.
        assertEquals(1, requests.size());
    }
}
