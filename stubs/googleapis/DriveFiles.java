/*
 * Serves Drive file listing, resumable upload, download and delete from memory; the list always
 * returns every file in one page, ignoring any q, pageSize or pageToken the real service honours.
 */
package googleapis;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Drive v3 "files" calls of GoogleApiServer, over files kept in memory in creation order:
 * GET files (list), POST+PUT upload/drive/v3/files?uploadType=resumable (create with content: the
 * client's default upload; a PUT that doesn't reach the announced length gets 308 and the rest
 * follows), GET files/{id}?alt=media or download/drive/v3/files/{id}?alt=media (download) and
 * DELETE files/{id}. Unknown ids answer 404.
 */
public class DriveFiles {

    /**
     * A file as the server keeps it.
     */
    public static class StoredFile {
        public final String id;
        public final String name;
        public final String mimeType;
        public byte[] content;

        StoredFile(String name, String mimeType) {
            this.id = UUID.randomUUID().toString().replace("-", "");
            this.name = name;
            this.mimeType = mimeType;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("kind", "drive#file");
            json.addProperty("id", id);
            json.addProperty("name", name);
            json.addProperty("mimeType", mimeType);
            return json;
        }
    }

    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    // Resumable uploads begun and not yet complete, by upload_id.
    private final Map<String, StoredFile> uploads = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> received = new HashMap<>();

    public synchronized List<StoredFile> getFiles() {
        return new ArrayList<>(files.values());
    }

    /**
     * A file put on Drive by other means (another device, the web).
     */
    public synchronized StoredFile put(String name, byte[] content) {
        StoredFile file = new StoredFile(name, "application/octet-stream");
        file.content = content;
        files.put(file.id, file);
        return file;
    }

    synchronized void files(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (StoredFile file : files.values()) {
                list.add(file.toJson());
            }
            JsonObject body = new JsonObject();
            body.addProperty("kind", "drive#fileList");
            body.add("files", list);
            GoogleApiServer.sendJson(exchange, 200, body);
            return;
        }
        StoredFile file = files.get(path.substring(path.lastIndexOf('/') + 1));
        if (file == null) {
            GoogleApiServer.sendError(exchange, 404, "File not found: " + path);
        } else if (method.equals("DELETE")) {
            files.remove(file.id);
            GoogleApiServer.send(exchange, 204, null, new byte[0]);
        } else if (method.equals("GET") && String.valueOf(exchange.getRequestURI().getQuery()).contains("alt=media")) {
            GoogleApiServer.send(exchange, 200, file.mimeType, file.content);
        } else {
            GoogleApiServer.sendError(exchange, 405, method + " " + path);
        }
    }

    synchronized void upload(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (exchange.getRequestMethod().equals("POST") && query.contains("uploadType=resumable")) {
            JsonObject metadata = JsonParser.parseString(
                    new String(GoogleApiServer.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
            String mimeType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
            StoredFile file = new StoredFile(metadata.get("name").getAsString(),
                    metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : mimeType);
            String uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, file);
            received.put(uploadId, new ByteArrayOutputStream());
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:"
                    + exchange.getLocalAddress().getPort() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            GoogleApiServer.send(exchange, 200, null, new byte[0]);
            return;
        }
        // A POST with uploadType=media or multipart, which the real service accepts, finds no
        // upload id here and gets the 404 below.
        String uploadId = query.replaceAll(".*upload_id=([^&]*).*", "$1");
        StoredFile file = uploads.get(uploadId);
        if (!exchange.getRequestMethod().equals("PUT") || file == null) {
            GoogleApiServer.sendError(exchange, 404, "No upload " + query);
            return;
        }
        ByteArrayOutputStream content = received.get(uploadId);
        content.write(GoogleApiServer.readBody(exchange));
        // Content-Range: bytes first-last/total
        String range = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range"));
        String total = range.substring(range.indexOf('/') + 1);
        if (total.matches("\\d+") && content.size() < Long.parseLong(total)) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (content.size() - 1));
            GoogleApiServer.send(exchange, 308, null, new byte[0]);
            return;
        }
        uploads.remove(uploadId);
        received.remove(uploadId);
        file.content = content.toByteArray();
        files.put(file.id, file);
        GoogleApiServer.sendJson(exchange, 200, file.toJson());
    }
}
