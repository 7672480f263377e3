/*
 * Serializes a span context into one header on the carrier through the given setter. The span id's
 * bytes are turned into an unsigned decimal: for example, bytes all zero except a final 05 give 5,
 * so with trace hex T and sampling on, the value is "T/5;o=1".
 */
package welnovio;

import propagation.TraceContextFormat;
import tracing.SpanIdentifier;
import tracing.TraceFlags;
import tracing.TraceSpanContext;
import tracing.TraceStateInfo;

import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedLongs;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

final class WelnoVioPropagator extends TraceContextFormat {
    private static final String TRACE_HEADER_NAME = "X-Cloud-Trace-Context";
    static final List traceHeaders =
            Collections.singletonList(TRACE_HEADER_NAME);
    static final TraceFlags sampledOptions = TraceFlags.builder().setSampled(true).build();
    static final TraceFlags defaultOptions = TraceFlags.DEFAULT;
    static final int FORMAT_VERSION = 3;
    private static final TraceStateInfo defaultContext = TraceStateInfo.builder().build();

    @Override
    public void inject(TraceSpanContext spanContext, Object carrier, HeaderSetter setter) {
        // Guava's checks throw NullPointerException naming the argument before any header is
        // built.
        Preconditions.checkNotNull(spanContext, "spanContext");
        Preconditions.checkNotNull(setter, "setter");
        Preconditions.checkNotNull(carrier, "carrier");
        // UnsignedLongs keeps ids with the top bit set positive; for example, a first byte of 0x80
        // followed by zeros prints 9223372036854775808, not a negative number.
        String traceContext =
                new StringBuilder()
                        .append(spanContext.getTraceId().toHex())
                        .append('/')
                        .append(UnsignedLongs.toString(longFromBytes(spanContext.getSpanId())))
                        .append(";o=")
                        .append(spanContext.getTraceFlags().isSampled() ? "1" : "0")
                        .toString();
        setter.put(carrier, TRACE_HEADER_NAME, traceContext);
    }

    /**
     * Reads the bytes big-endian into a long. The id must be at most 8 bytes or put overflows, and
     * a shorter id leaves the low-order bytes zero.
     */
    private static long longFromBytes(SpanIdentifier spanId) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.put(spanId.getBytes());
        return buffer.getLong(0);
    }
}
