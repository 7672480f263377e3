package googleapis;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Google's API server (https://www.googleapis.com/, which can't be reached here): an
 * HTTP server on loopback that serves the calls the app's real Google API clients make and keeps
 * what it receives in memory. Each API is a handler on its own paths under the one root URL; Drive
 * v3 files is DriveFiles, Calendar v3 is CalendarApi.
 *
 * The app builds its clients with the root URL in the system property ROOT_URL_PROPERTY
 * ("googleapis.rootUrl"); unset, the library's own default stays. A test starts a server on a free
 * port and sets the property to getRootUrl(); by hand, main([port]) starts one and prints its root
 * URL.
 */
public class GoogleApiServer {

    public static final String ROOT_URL_PROPERTY = "googleapis.rootUrl";

    public final DriveFiles drive = new DriveFiles();

    public final CalendarApi calendar = new CalendarApi();

    private final HttpServer server;

    /**
     * Starts serving at once on 127.0.0.1; port 0 picks a free one.
     */
    public GoogleApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/drive/v3/files", drive::files);
        server.createContext("/upload/drive/v3/files", drive::upload);
        server.createContext("/download/drive/v3/files", drive::files);
        server.createContext("/calendar/v3/calendars", calendar::calendars);
        server.createContext("/batch/calendar/v3", calendar::batch);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GoogleApiServer server = new GoogleApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getRootUrl());
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The request body, unzipped when the client sent it gzip-encoded (the Google clients do).
     */
    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Google's error body, which the client turns into a GoogleJsonResponseException.
     */
    static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        sendJson(exchange, status, body);
    }
}
