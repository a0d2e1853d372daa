/*
 * Stand-in for the Vlipp content portal (media-portal.example and its cache), which can't be
 * reached from here: a plain HTTP server on 127.0.0.1 that serves the feed files and images of
 * a folder ("$SERVER/" in a feed becomes this server's own address) and counts one hit for the
 * song named by node_increment_hits?nid=, which the songs feed serves from then on.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PortalServer {
    private static final String SONGS = "songsvrinor.json";

    private final HttpServer mServer;
    private final File mFolder;
    private final String mBase;
    private final JsonObject mSongs;

    /** Serves folder on 127.0.0.1:port (0: any free port). */
    public PortalServer(File folder, int port) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        mSongs = JsonParser.parseString(feed(SONGS)).getAsJsonObject();
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath().substring(1);
                File file = new File(mFolder, path);
                byte[] body = null;
                if (path.equals("node_increment_hits")) {
                    body = countHit(exchange.getRequestURI().getQuery());
                } else if (path.equals(SONGS)) {
                    body = songs().getBytes(StandardCharsets.UTF_8);
                } else if (path.endsWith(".json") && file.isFile()) {
                    body = feed(path).getBytes(StandardCharsets.UTF_8);
                } else if (file.isFile() && !path.contains("..")) {
                    body = Files.readAllBytes(file.toPath());
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
        });
        mServer.start();
    }

    public String getUrl() {
        return mBase;
    }

    public void stop() {
        mServer.stop(0);
    }

    private String feed(String name) throws IOException {
        return new String(Files.readAllBytes(new File(mFolder, name).toPath()), StandardCharsets.UTF_8).replace("$SERVER/", mBase);
    }

    private synchronized String songs() {
        return mSongs.toString();
    }

    private synchronized JsonObject song(int nid) {
        for (JsonElement node : mSongs.getAsJsonArray("nodes")) {
            if (node.getAsJsonObject().get("nid").getAsInt() == nid) {
                return node.getAsJsonObject();
            }
        }
        return null;
    }

    /** The hits the songs feed gives the song, -1 for an unknown song. */
    public synchronized int getHits(int nid) {
        JsonObject song = song(nid);
        return song == null ? -1 : song.get("hits").getAsInt();
    }

    private synchronized byte[] countHit(String query) {
        JsonObject song = query != null && query.startsWith("nid=") ? song(Integer.parseInt(query.substring(4))) : null;
        if (song == null) {
            return null;
        }
        song.addProperty("hits", song.get("hits").getAsInt() + 1);
        return song.get("hits").toString().getBytes(StandardCharsets.UTF_8);
    }
}
