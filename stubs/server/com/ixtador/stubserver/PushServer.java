// Stand-in for the app's push-notification server, which can't be had here: plain TCP on 127.0.0.1, the sagepushnotification protocol, pushes queued by StubServer.
package com.ixtador.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The client writes one line {"token":..., "deviceId":...}; the answer is one line {"success":true|false} (false: closed).
 * Then each push for that account goes out as one JSON object {"subject":..., "message":...} in a single write, with a
 * pause before and between them, because the client reads each push with one read() into a 2048-char buffer.
 * Pushes for accounts with no open connection wait in a queue until one signs in.
 */
public class PushServer {
    static final long PAUSE_MS = 300;
    static final int MAX_CHARS = 2048;

    private final StubServer rest;
    private final ServerSocket server;
    private final Map<String, BlockingDeque<String>> queues = new ConcurrentHashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    PushServer(StubServer rest, ServerSocket server) {
        this.rest = rest;
        this.server = server;
    }

    public static PushServer start(StubServer rest, int port) {
        try {
            PushServer p = new PushServer(rest, new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
            rest.setPushServer(p);
            daemon(p::acceptLoop, "stub-push-accept");
            return p;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return server.getLocalPort(); }

    public void stop() {
        running = false;
        close(server);
        for (Socket c : clients) close(c);
        if (rest.pushServer() == this) rest.setPushServer(null);
    }

    /** Queues a push for the account; it is written to the account's open connection, or to the next one. */
    public void push(String username, String subject, String message) {
        String s = json(subject, message);
        if (s.length() > MAX_CHARS) throw new IllegalArgumentException("A push is at most " + MAX_CHARS + " chars");
        queue(username).add(s);
    }

    /** Drops the pushes with this subject and message still waiting for any account. */
    public void withdraw(String subject, String message) {
        String s = json(subject, message);
        for (BlockingDeque<String> q : queues.values()) q.removeIf(s::equals);
    }

    private static String json(String subject, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("subject", subject);
        o.addProperty("message", message);
        return o.toString();
    }

    /** Pushes still waiting for the account (not yet written to a connection). */
    public int pending(String username) { return queue(username).size(); }

    private BlockingDeque<String> queue(String username) {
        return queues.computeIfAbsent(username.toLowerCase(Locale.ROOT), k -> new LinkedBlockingDeque<>());
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket c = server.accept();
                clients.add(c);
                daemon(() -> serve(c), "stub-push-client");
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket c) {
        try {
            c.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), UTF_8));
            String line = in.readLine(), user = null;
            try {
                JsonObject login = JsonParser.parseString(line).getAsJsonObject();
                user = rest.usernameForToken(login.has("token") && !login.get("token").isJsonNull() ? login.get("token").getAsString() : null);
            } catch (RuntimeException bad) {
                // not a login line: answered with success false
            }
            OutputStream out = c.getOutputStream();
            out.write(("{\"success\":" + (user != null) + "}\n").getBytes(UTF_8));
            out.flush();
            if (user == null) return;
            BlockingDeque<String> q = queue(user);
            c.setSoTimeout((int) PAUSE_MS);
            while (running) {
                try {
                    if (c.getInputStream().read() < 0) return; // the client closed the connection
                } catch (SocketTimeoutException idle) {
                    // still open: the pause before the next write
                }
                String msg = q.poll();
                if (msg == null) continue;
                try {
                    out.write(msg.getBytes(UTF_8));
                    out.flush();
                } catch (IOException gone) {
                    q.addFirst(msg);
                    return;
                }
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            clients.remove(c);
            close(c);
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(AutoCloseable c) {
        try { c.close(); } catch (Exception ignored) { }
    }
}
