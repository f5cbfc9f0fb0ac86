package com.mirovio.faceediter.free;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Serves the tests' own data at the app's remote URLs (http and https). The JVM takes one
 * URLStreamHandlerFactory, so it is set once and its pages are kept in the system properties,
 * which every Robolectric sandbox shares. A URL with no page answers 404.
 */
public final class FakeWeb {
    private static final String KEY = "faceediter.fakeweb";
    private static final String GATE = "faceediter.fakeweb.gate";

    private FakeWeb() {
    }

    public static void serve(String url, String body) {
        serve(url, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void serve(String url, byte[] body) {
        pages().put(url, body);
    }

    public static void clear() {
        pages().clear();
    }

    /** Builds a screen while every fetch waits, so it can be seen before its worker thread's answer. */
    public static <T> T holding(Supplier<T> build) {
        // Fetches on other threads block in getInputStream until build returns. The lock is
        // reentrant, so a fetch on this same thread does not wait.
        synchronized (gate()) {
            return build.get();
        }
    }

    private static Object gate() {
        // Properties is synchronized, so every sandbox gets the same lock object.
        return System.getProperties().computeIfAbsent(GATE, key -> new Object());
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, byte[]> pages() {
        Map<String, byte[]> pages = (Map<String, byte[]>) System.getProperties().get(KEY);
        if (pages == null) {
            pages = new ConcurrentHashMap<>();
            System.getProperties().put(KEY, pages);
            // Runs only when the map is first made, because setting a second factory throws an
            // Error; clear keeps the map. "http" also matches https, and null leaves other
            // protocols to the defaults.
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new Handler() : null);
        }
        return pages;
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new HttpURLConnection(url) {
                @Override
                public void connect() {
                    connected = true;
                }

                @Override
                public int getResponseCode() {
                    // Not gated: only reading the body waits for holding.
                    return pages().containsKey(url.toString()) ? HTTP_OK : HTTP_NOT_FOUND;
                }

                @Override
                public InputStream getInputStream() throws FileNotFoundException {
                    synchronized (gate()) {
                        // Pages are keyed by the full URL text, so a query string must match
                        // exactly.
                        byte[] body = pages().get(url.toString());
                        if (body == null) {
                            // An unserved page fails on read, as a real 404 does.
                            throw new FileNotFoundException(url.toString());
                        }
                        return new ByteArrayInputStream(body);
                    }
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        }
    }
}
