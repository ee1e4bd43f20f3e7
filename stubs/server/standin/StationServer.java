/*
 * Stand-in for the station directories and stream servers the app talks to, which cannot be had
 * here. It serves, on this machine, the made-up stations of stubs/stations.tsv:
 *   Shoutcast style  /sc/legacy/Top500, /sc/genre/primary, /sc/legacy/genresearch,
 *                    /sc/legacy/stationsearch (XML) and /sc/sbin/tunein-station.pls|.m3u playlists;
 *   Uber style       /uber/stations, /uber/search, /uber/image (XML), /uber/stream/{id} (redirect);
 *   streams          /stream/{id}: endless PCM WAV, with ICY metadata blocks when asked for;
 *   images           /image/{id}.png.
 * Lists are filtered, searched and paged from the data file. A station marked "down" answers 503.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Serves station directories, playlists, audio streams and images over HTTP on the loopback
 * address, all built from one tab-separated data file. start() loads that file and then listen()
 * opens the server, so the station list and the empty genres are filled before any request arrives
 * and are only read afterwards. Every request goes through route(), which picks the station lists
 * by directory, and sometimes by genre or search term, pages them, and then writes XML, a
 * playlist, a redirect, a tone stream or a PNG. Each station's current song changes every 20
 * seconds, counted from server start, so listings and stream metadata name the same song at the
 * same moment. stop() shuts the server and clears the single instance, so a later start() builds a
 * new one.
 */
public class StationServer {
    public static final int PORT = 8765;
    private static final String BASE = "http://127.0.0.1:" + PORT;
    private static final int SAMPLE_RATE = 8000;
    private static final int META_INT = 8192;
    /**
     * Each stream response ends after ten minutes, unlike a live internet radio stream, which
     * keeps sending until the listener disconnects.
     */
    private static final long MAX_STREAM_MILLIS = 10 * 60 * 1000;
    private static StationServer running;

    static class Station {
        String directory, id, name, genre, bitrate;
        int listeners;
        String[] songs;
        boolean down;
    }

    private final List<Station> stations = new ArrayList<>();
    private final List<String> emptyGenres = new ArrayList<>();
    private final long startedAt = System.currentTimeMillis();
    private HttpServer server;

    /** Starts the server once for this process, on 127.0.0.1:8765; later calls return it. */
    public static synchronized StationServer start() throws IOException {
        if (running == null) {
            running = new StationServer();
            running.load("stubs/stations.tsv");
            running.listen();
        }
        return running;
    }

    /** Stops the running server, so the app sees its directories as unreachable. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in station server on " + BASE);
    }

    private void load(String path) throws IOException {
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 2)
                continue;
            if (f[0].equals("genre")) {
                emptyGenres.add(f[1]);
                continue;
            }
            Station s = new Station();
            s.directory = f[0];
            s.id = f[1];
            s.name = f[2];
            s.genre = f[3];
            s.bitrate = f[4];
            s.listeners = Integer.parseInt(f[5]);
            s.songs = f[6].split("\\|");
            s.down = f.length > 7 && f[7].equals("down");
            stations.add(s);
        }
    }

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (IOException e) {
                // the client went away
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.equals("/sc/legacy/Top500")) {
            List<Station> top = list("sc", s -> true);
            top.sort(Comparator.comparingInt((Station s) -> s.listeners).reversed());
            sendScList(ex, page(top, 0, intParam(q, "limit", 500)));
        } else if (path.equals("/sc/genre/primary")) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Station s : list("sc", s -> true))
                counts.merge(s.genre, 1, Integer::sum);
            for (String g : emptyGenres)
                counts.put(g, 0);
            StringBuilder xml = new StringBuilder("<genrelist>");
            counts.forEach((g, n) -> xml.append("<genre name=\"").append(esc(g)).append("\" count=\"").append(n).append("\"/>"));
            send(ex, 200, "text/xml", xml.append("</genrelist>").toString());
        } else if (path.equals("/sc/legacy/genresearch")) {
            String genre = q.getOrDefault("genre", "");
            sendScList(ex, page(list("sc", s -> s.genre.equalsIgnoreCase(genre)), intParam(q, "offset", 0), intParam(q, "limit", 50)));
        } else if (path.equals("/sc/legacy/stationsearch")) {
            String term = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            sendScList(ex, page(list("sc", s -> matches(s, term)), intParam(q, "offset", 0), intParam(q, "limit", 50)));
        } else if (path.startsWith("/sc/sbin/tunein-station.")) {
            Station s = find("sc", q.get("id"));
            if (s == null) {
                send(ex, 404, "text/plain", "");
            } else if (path.endsWith(".m3u")) {
                send(ex, 200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + s.name + "\n" + BASE + "/stream/" + s.id + "\n");
            } else {
                send(ex, 200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + BASE + "/stream/" + s.id
                        + "\nTitle1=" + s.name + "\nLength1=-1\nVersion=2\n");
            }
        } else if (path.equals("/uber/stations")) {
            String genre = q.getOrDefault("genre", "");
            sendUberList(ex, list("uber", s -> s.genre.equalsIgnoreCase(genre)));
        } else if (path.equals("/uber/search")) {
            String term = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            sendUberList(ex, list("uber", s -> matches(s, term)));
        } else if (path.equals("/uber/image")) {
            Station s = find("uber", q.get("station_id"));
            send(ex, 200, "text/xml", s == null ? "<station></station>"
                    : "<station><imageurl>" + BASE + "/image/" + s.id + ".png</imageurl></station>");
        } else if (path.startsWith("/uber/stream/")) {
            Station s = find("uber", path.substring("/uber/stream/".length()));
            if (s == null) {
                send(ex, 404, "text/plain", "");
            } else {
                ex.getResponseHeaders().add("Location", BASE + "/stream/" + s.id);
                send(ex, 302, "text/plain", "");
            }
        } else if (path.startsWith("/stream/")) {
            stream(ex, find(null, path.substring("/stream/".length())));
        } else if (path.startsWith("/image/") && path.endsWith(".png")) {
            image(ex, path.substring("/image/".length(), path.length() - 4));
        } else {
            send(ex, 404, "text/plain", "");
        }
    }

    private static boolean matches(Station s, String term) {
        if (term.isEmpty())
            return false;
        return s.name.toLowerCase(Locale.ROOT).contains(term) || s.genre.toLowerCase(Locale.ROOT).contains(term)
                || String.join(" ", s.songs).toLowerCase(Locale.ROOT).contains(term);
    }

    private List<Station> list(String directory, Predicate<Station> filter) {
        return stations.stream().filter(s -> s.directory.equals(directory) && filter.test(s)).collect(Collectors.toList());
    }

    private Station find(String directory, String id) {
        for (Station s : stations)
            if ((directory == null || s.directory.equals(directory)) && s.id.equals(id))
                return s;
        return null;
    }

    private static List<Station> page(List<Station> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        return all.subList(from, Math.min(all.size(), from + Math.max(0, limit)));
    }

    private String currentSong(Station s) {
        long slot = (System.currentTimeMillis() - startedAt) / 20000;
        return s.songs[(int) (slot % s.songs.length)];
    }

    private void sendScList(HttpExchange ex, List<Station> list) throws IOException {
        StringBuilder xml = new StringBuilder("<stationlist><tunein base=\"/sbin/tunein-station.pls\" base-m3u=\"/sbin/tunein-station.m3u\"/>");
        for (Station s : list) {
            xml.append("<station name=\"").append(esc(s.name)).append("\" id=\"").append(s.id)
                    .append("\" br=\"").append(s.bitrate).append("\" genre=\"").append(esc(s.genre))
                    .append("\" ct=\"").append(esc(currentSong(s))).append("\" lc=\"").append(s.listeners).append("\"/>");
        }
        send(ex, 200, "text/xml", xml.append("</stationlist>").toString());
    }

    private void sendUberList(HttpExchange ex, List<Station> list) throws IOException {
        StringBuilder xml = new StringBuilder("<stations>");
        for (Station s : list) {
            String[] song = currentSong(s).split(" - ", 2);
            xml.append("<station><station_id>").append(s.id).append("</station_id><callsign>").append(esc(s.name))
                    .append("</callsign><artist>").append(esc(song[0])).append("</artist><genre>").append(esc(s.genre))
                    .append("</genre><title>").append(esc(song.length > 1 ? song[1] : "")).append("</title></station>");
        }
        send(ex, 200, "text/xml", xml.append("</stations>").toString());
    }

    /** An endless 8 kHz mono 16-bit WAV tone; with "Icy-MetaData: 1", StreamTitle blocks every META_INT bytes. */
    private void stream(HttpExchange ex, Station s) throws IOException {
        if (s == null || s.down) {
            send(ex, s == null ? 404 : 503, "text/plain", "");
            return;
        }
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().add("Content-Type", "audio/wav");
        ex.getResponseHeaders().add("icy-name", s.name);
        ex.getResponseHeaders().add("icy-genre", s.genre);
        ex.getResponseHeaders().add("icy-br", s.bitrate);
        if (icy)
            ex.getResponseHeaders().add("icy-metaint", String.valueOf(META_INT));
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        byte[] audio = wavHeader();
        double frequency = 220 + Math.abs(s.id.hashCode() % 440);
        long sample = 0, begin = System.currentTimeMillis(), end = begin + MAX_STREAM_MILLIS;
        int sinceMeta = 0;
        int pos = 0;
        while (System.currentTimeMillis() < end) {
            if (pos == audio.length) {
                // five seconds ahead at most, then in real time
                long ahead = sample - (System.currentTimeMillis() - begin) * SAMPLE_RATE / 1000;
                if (ahead > 5 * SAMPLE_RATE)
                    sleep(250);
                audio = new byte[SAMPLE_RATE / 4 * 2];
                for (int i = 0; i < audio.length; i += 2, sample++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * frequency * sample / SAMPLE_RATE));
                    audio[i] = (byte) v;
                    audio[i + 1] = (byte) (v >> 8);
                }
                pos = 0;
            }
            int n = icy ? Math.min(audio.length - pos, META_INT - sinceMeta) : audio.length - pos;
            out.write(audio, pos, n);
            pos += n;
            sinceMeta += n;
            if (icy && sinceMeta == META_INT) {
                out.write(metadataBlock("StreamTitle='" + currentSong(s) + "';"));
                sinceMeta = 0;
            }
            out.flush();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int blocks = (bytes.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    private static byte[] wavHeader() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(-1).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(-1);
        return b.array();
    }

    private void image(HttpExchange ex, String id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(Math.abs(id.hashCode() % 360) / 360f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        ex.getResponseBody().write(png.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
            ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
