/*
 * Declares what a download implementation provides: sizing and streaming a response, pausing,
 * resuming or cancelling, reporting its connection state, and preparing a sink for a request.
 */
package transfer;

import connection.ConnectionState;

import io.Sink;
import io.Source;

import net.Request;
import net.Response;

public interface Downloader {
    long getContentLength(Response response);

    Source openStream(Response response);

    void pause();

    void cancel();

    Response.Builder createRequest(boolean flag);

    ConnectionState getState();

    void resume();

    void setListener(Request request);

    Sink prepare(Request request, long length);
}
