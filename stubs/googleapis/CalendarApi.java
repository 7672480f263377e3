/*
 * Answers Calendar calendar-insert, calendar-delete, event-insert and batch requests from memory;
 * unlike the real service, this stub stores any event body as given, without checking for the
 * start and end times that Calendar requires.
 */
package googleapis;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Calendar v3 calls of GoogleApiServer, over calendars kept in memory in creation order:
 * POST calendars (insert), DELETE calendars/{id}, POST calendars/{id}/events (insert), and
 * POST batch/calendar/v3, a multipart/mixed body of those requests answered part by part in the
 * same order. Unknown calendar ids answer 404.
 */
public class CalendarApi {

    /**
     * A calendar as the server keeps it, with the events inserted into it.
     */
    public static class StoredCalendar {
        public final String id = UUID.randomUUID().toString().replace("-", "") + "@group.calendar.google.com";
        public final String summary;
        public final List<JsonObject> events = new ArrayList<>();

        StoredCalendar(String summary) {
            this.summary = summary;
        }
    }

    private final Map<String, StoredCalendar> calendars = new LinkedHashMap<>();

    public synchronized List<StoredCalendar> getCalendars() {
        return new ArrayList<>(calendars.values());
    }

    synchronized void calendars(HttpExchange exchange) throws IOException {
        String[] answer = handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                new String(GoogleApiServer.readBody(exchange), StandardCharsets.UTF_8));
        int status = Integer.parseInt(answer[0]);
        GoogleApiServer.send(exchange, status, answer[1].isEmpty() ? null : "application/json; charset=UTF-8",
                answer[1].getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each part is "application/http": a request line, headers, a blank line and the JSON body.
     */
    synchronized void batch(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(GoogleApiServer.readBody(exchange), StandardCharsets.UTF_8);

        StringBuilder reply = new StringBuilder();
        int partNumber = 0;
        for (String part : body.split(boundary)) {
            int requestStart = part.indexOf("\r\n\r\n");
            if (requestStart < 0) {
                continue;
            }
            String request = part.substring(requestStart + 4);
            String[] requestLine = request.substring(0, request.indexOf("\r\n")).split(" ");
            int bodyStart = request.indexOf("\r\n\r\n");
            String requestBody = bodyStart < 0 ? "" : request.substring(bodyStart + 4).trim();
            String[] answer = handle(requestLine[0], URI.create(requestLine[1]).getPath(), requestBody);

            // Each reply part is numbered response-1, response-2 and so on in order, whereas the
            // real batch endpoint echoes each request's own Content-ID; the status line also
            // always ends in OK, even for a 404.
            reply.append("--batch_reply\r\nContent-Type: application/http\r\nContent-ID: response-")
                    .append(++partNumber).append("\r\n\r\nHTTP/1.1 ").append(answer[0]).append(" OK\r\n")
                    .append("Content-Type: application/json; charset=UTF-8\r\n\r\n")
                    .append(answer[1]).append("\r\n");
        }
        reply.append("--batch_reply--\r\n");
        GoogleApiServer.send(exchange, 200, "multipart/mixed; boundary=batch_reply",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the status and the JSON answer of one request.
     */
    private String[] handle(String method, String path, String body) {
        String[] parts = path.substring("/calendar/v3/calendars".length()).split("/");
        if (method.equals("POST") && parts.length < 2) {
            StoredCalendar calendar = new StoredCalendar(
                    JsonParser.parseString(body).getAsJsonObject().get("summary").getAsString());
            calendars.put(calendar.id, calendar);
            JsonObject json = new JsonObject();
            json.addProperty("id", calendar.id);
            json.addProperty("summary", calendar.summary);
            return new String[]{"200", json.toString()};
        }
        StoredCalendar calendar = parts.length > 1 ? calendars.get(parts[1]) : null;
        if (calendar == null) {
            return new String[]{"404", "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}"};
        }
        if (method.equals("DELETE") && parts.length == 2) {
            calendars.remove(calendar.id);
            return new String[]{"204", ""};
        }
        JsonObject event = JsonParser.parseString(body).getAsJsonObject();
        event.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        calendar.events.add(event);
        return new String[]{"200", event.toString()};
    }
}
