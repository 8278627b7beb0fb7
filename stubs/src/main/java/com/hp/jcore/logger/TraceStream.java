// Stand-in for the framework's trace stream: a PrintStream whose lines go to a Tracer.
package com.hp.jcore.logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Each line written is sent to the tracer at the given level instead of the stream it wraps. */
public class TraceStream extends PrintStream {

    private final Tracer tracer;
    private final int level;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public TraceStream(Tracer tracer, int level, PrintStream stream) {
        super(stream, true);
        this.tracer = tracer;
        this.level = level;
    }

    @Override
    public synchronized void write(int b) {
        if (b == '\n') {
            tracer.trace(level, line.toString().replaceAll("\r$", ""));
            line.reset();
        } else {
            line.write(b);
        }
    }

    @Override
    public synchronized void write(byte[] buf, int off, int len) {
        for (int i = off; i < off + len; i++) {
            write(buf[i]);
        }
    }
}
