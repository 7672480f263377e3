/*
 * Runs Google Drive file operations off the calling thread and hands back Play services Tasks.
 * Upload, delete, download and read share one single-thread executor, so they run one at a time in
 * the order they were called; listing starts its own thread on each call. Each Task completes with
 * the Drive result, or fails with the IOException thrown by the request.
 */
package app.core;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DriveFileManager {

    private final Drive drive;
    /**
     * Created once per instance; its single worker thread runs the queued operations one after
     * another.
     */
    private final ExecutorService executor;

    public DriveFileManager(Drive drive) {
        this.drive = drive;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Completes with the new file's id, or fails with the IOException.
     */
    public Task<String> uploadFile(String name, File file) {

        // The source is completed from the worker thread, and the returned Task reflects that
        // outcome.
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Places the file at the top level of My Drive with a generic binary MIME type.
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType("application/octet-stream")
                        .setName(name);

                FileContent mediaContent = new FileContent("application/octet-stream", file);

                com.google.api.services.drive.model.File gFile;
                try {
                    gFile = drive.files().create(fileMetadata, mediaContent)
                            .execute();
                } catch (IOException e) {
                    // Null marks the failure, so only the exception is set on the source and no
                    // result.
                    gFile = null;
                    taskSource.setException(e);
                }

                if (gFile != null) {
                    taskSource.setResult(gFile.getId());
                }
            }
        });

        return taskSource.getTask();

    }

    public Task<Boolean> deleteFile(String fileId) {

        final TaskCompletionSource<Boolean> taskSource = new TaskCompletionSource<>();

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Task resolves to true on success; it never resolves to false.
                    drive.files().delete(fileId).execute();
                    taskSource.setResult(true);
                } catch (IOException e) {
                    taskSource.setException(e);
                }
            }
        });

        return taskSource.getTask();
    }

    /**
     * Completes with the whole file held in memory, or fails with the IOException.
     */
    public Task<ByteArrayOutputStream> downloadFile(String fileId) {

        final TaskCompletionSource<ByteArrayOutputStream> taskSource = new TaskCompletionSource<>();

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    drive.files().get(fileId)
                            .executeMediaAndDownloadTo(outputStream);
                    taskSource.setResult(outputStream);
                } catch (IOException e) {
                    AppLog.logError("error");
                    taskSource.setException(e);
                }
            }
        });

        return taskSource.getTask();
    }

    public Task<String> readFileAsString(String fileId) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                // try-with-resources closes the reader and the Drive stream even when reading
                // fails.
                try (InputStream file = drive.files().get(fileId)
                        .executeMediaAsInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(file))) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine strips line terminators and the lines are appended with nothing
                    // between them, so a file holding "a\nb" reads as "ab".
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    result = stringBuilder.toString();
                } catch (IOException e) {
                    taskSource.setException(e);
                    // Returning here keeps setResult from running after setException.
                    return;
                }

                taskSource.setResult(result);
            }

        });

        return taskSource.getTask();
    }

    /**
     * Runs on its own thread rather than the executor, so it can overlap queued work. Like the
     * other methods, it fails with the IOException.
     */
    public Task<FileList> listFiles() {
        final TaskCompletionSource<FileList> taskSource = new TaskCompletionSource<>();

        Runnable listTask = new Runnable() {
            @Override
            public void run() {
                FileList result = null;
                try {
                    // Lists the ordinary drive space only; no page token is followed, so only the
                    // first page of results comes back.
                    result = drive.files().list()
                            .setSpaces("drive")
                            .execute();
                } catch (IOException e) {
                    taskSource.setException(e);
                    return;
                }
                taskSource.setResult(result);
            }

        };
        // A new thread on each call means two listings can run at the same time.
        Thread thread = new Thread(listTask);
        thread.start();

        return taskSource.getTask();

    }

}
