package welnovio;

import propagation.TraceContextFormat;

public abstract class WelnoVioPropagators {
    /**
     * Create a new cloud trace {@code TraceContextFormat}. The final format of the trace context header is of
     * the form: X-Cloud-Trace-Context: TRACE_ID/SPAN_ID;o=1 when sampled, otherwise o=0
     *
     * @return a new {@code TraceContextFormat}.
     */
    public static TraceContextFormat create() {
        // Each call returns a fresh propagator; no instance is cached or shared.
        return new WelnoVioPropagator();
    }
}
