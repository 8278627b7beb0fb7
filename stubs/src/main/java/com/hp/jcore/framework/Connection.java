// Part of the framework stand-in: a line-based TCP connection to or from a management server.
package com.hp.jcore.framework;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Connection implements Closeable {

    private final Socket socket;
    private final BufferedReader in;
    private final PrintWriter out;

    public Connection(Socket socket) throws IOException {
        this.socket = socket;
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
    }

    public Socket getSocket() {
        return socket;
    }

    public void send(String line) {
        out.println(line);
    }

    /** The next line; EOFException when the other side has closed the connection. */
    public String receive() throws IOException {
        String line = in.readLine();
        if (line == null) {
            throw new EOFException("Connection closed by " + socket.getInetAddress().getHostAddress());
        }
        return line;
    }

    public String request(String line) throws IOException {
        send(line);
        return receive();
    }

    public void close() throws IOException {
        socket.close();
    }
}
