package com.belnenex.usio.mylibrary;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Sends the https look-ups of getMarketVersionFast to the base URL in the system property "store",
 * a page on this machine, so that no run reaches the real store. Set once for the whole JVM.
 */
final class StoreRoute {
    static void install() {
        try {
            // Only https comes here. Returning null for any other protocol keeps the JVM's own
            // handler, so the http URL built below is not routed again. getFile() keeps both the
            // path and the query.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(System.getProperty("store") + url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // Another class of this run installed it; it reads "store" at each look-up.
        }
    }
}
