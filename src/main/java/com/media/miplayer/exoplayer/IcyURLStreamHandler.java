/*
 * Speaks HTTP/1.0 over a raw socket for icy links. connect sends a GET with the request
 * properties, checks the status line, stores the headers, and leaves the socket stream at the
 * start of the body for getInputStream. connect does its work once, guarded by the connected flag,
 * and getInputStream and getHeaderFields call it lazily. disconnect closes the socket.
 */
package com.media.miplayer.exoplayer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for "icy://" links: Shoutcast servers answer "ICY 200 OK" instead of an HTTP status
 * line, which the platform's HTTP client below Lollipop refuses. The request is sent as plain
 * HTTP over a socket and either status line is accepted.
 */
public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected int getDefaultPort() {
        return 80;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new IcyURLConnection(url);
    }

    private static class IcyURLConnection extends HttpURLConnection {
        private Socket socket;
        private InputStream inputStream;
        private final Map<String, List<String>> headers = new HashMap<>();

        IcyURLConnection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            if (connected)
                return;
            // A link without a port falls back to the handler's default, 80.
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            socket = new Socket(url.getHost(), port);
            // getFile keeps any query string; an empty path becomes "/" so the request line stays
            // valid.
            String path = url.getFile().isEmpty() ? "/" : url.getFile();
            StringBuilder request = new StringBuilder("GET " + path + " HTTP/1.0\r\nHost: " + url.getHost() + "\r\n");
            for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet()) {
                for (String value : property.getValue())
                    request.append(property.getKey()).append(": ").append(value).append("\r\n");
            }
            OutputStream out = socket.getOutputStream();
            out.write(request.append("\r\n").toString().getBytes("ISO-8859-1"));
            out.flush();
            inputStream = new BufferedInputStream(socket.getInputStream());
            String statusLine = readLine();
            // With a limit of three, "ICY 200 OK" gives code 200 and message "OK", and "HTTP/1.0
            // 200" gives code 200 with an empty message. An empty line at end of stream has one
            // part and is rejected. A non-numeric code makes parseInt throw NumberFormatException.
            String[] parts = statusLine.split(" ", 3);
            if (parts.length < 2 || !(parts[0].equals("ICY") || parts[0].startsWith("HTTP/")))
                throw new IOException("Unexpected status line: " + statusLine);
            responseCode = Integer.parseInt(parts[1]);
            responseMessage = parts.length > 2 ? parts[2] : "";
            // Headers end at the blank line. readLine also returns an empty string at end of
            // stream, so a cut-off answer ends the loop too. Keys are lower-cased, and a repeated
            // header keeps every value in order. Lines with no colon, or starting with one, are
            // dropped.
            for (String line = readLine(); !line.isEmpty(); line = readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String key = line.substring(0, colon).trim().toLowerCase();
                    if (!headers.containsKey(key))
                        headers.put(key, new ArrayList<String>());
                    headers.get(key).add(line.substring(colon + 1).trim());
                }
            }
            connected = true;
        }

        /**
         * Reads one byte at a time from the same buffered stream the body is later read from, so
         * no body bytes are lost to a separate reader. Each byte becomes one char, and carriage
         * returns are dropped.
         */
        private String readLine() throws IOException {
            StringBuilder line = new StringBuilder();
            int b;
            while ((b = inputStream.read()) != -1 && b != '\n') {
                if (b != '\r')
                    line.append((char) b);
            }
            return line.toString();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return inputStream;
        }

        @Override
        public String getHeaderField(String name) {
            List<String> values = getHeaderFields().get(name == null ? null : name.toLowerCase());
            // The last value of a repeated header wins; lookups ignore case because the keys were
            // stored lower-cased.
            return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return headers;
        }

        @Override
        public void disconnect() {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
