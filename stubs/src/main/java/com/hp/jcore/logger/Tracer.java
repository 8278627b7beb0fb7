// Stand-in for the framework's tracer: appends time, level, source and text a line to a trace file.
package com.hp.jcore.logger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

public class Tracer {

    private final String file;
    private final String source;

    public Tracer(String file, String source) {
        this.file = file;
        this.source = source;
    }

    public synchronized void trace(int level, String text) {
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println(LocalDateTime.now() + " " + level + " " + source + " " + text);
        } catch (IOException e) {
            // a trace line that cannot be written is dropped
        }
    }
}
