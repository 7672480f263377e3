package app.io;

import java.io.Closeable;

/**
 * Closeable cujo {@link #close()} não lança exceção verificada.
 */
public interface ReleasableResource extends Closeable {
    /**
     * Narrows Closeable.close so callers need not catch IOException.
     */
    @Override
    void close();
}
