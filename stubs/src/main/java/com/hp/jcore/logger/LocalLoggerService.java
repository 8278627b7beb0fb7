// Stand-in for the framework's local logger service: hands out tracers that write trace files.
package com.hp.jcore.logger;

import com.hp.jcore.framework.ComponentMgr;

public class LocalLoggerService {

    /** The logger service of the given components. */
    public static LocalLoggerService getLocalLoggerService(ComponentMgr componentMgr) {
        return componentMgr.getLoggerService();
    }

    /** A tracer that appends to the trace file {@code file} in the working directory. */
    public Tracer getTracer(String name, String file, String source) {
        return new Tracer(file, source);
    }
}
