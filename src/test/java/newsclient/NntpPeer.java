/*
 * Plays an NNTP server for tests on a loopback port chosen by the OS. The constructor starts a
 * daemon accept loop. Each connection gets its own daemon thread, which sends a 200 greeting, then
 * answers each line from the shared reply map and logs it in commands. Replies and the login
 * requirement are shared by all connections and can change mid-session, while the logged-in state
 * belongs to one connection. close ends the accept loop; an open connection ends when the client
 * quits or drops it.
 */
package newsclient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * Test helper: a scripted NNTP server on 127.0.0.1. Each command line gets the reply set for it
 * with {@link #on}; GROUP and BODY get 480 until AUTHINFO PASS is answered 281 when
 * {@link #requireLogin} is set.
 */
public final class NntpPeer implements Runnable {
    private final ServerSocket server;
    /**
     * Keyed by the exact command line, spaces included; synchronized because the test writes while
     * connection threads read.
     */
    private final Map answers = Collections.synchronizedMap(new HashMap());
    /** Every command line received, in order. */
    public final List commands = Collections.synchronizedList(new ArrayList());
    /**
     * volatile, so a change made by the test thread is seen by connection threads that are already
     * running.
     */
    public volatile boolean requireLogin = false;

    public NntpPeer() throws Exception {
        // Port 0 makes the OS pick a free port, read back with port(); backlog 5, bound to
        // loopback only.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this);
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Sets the reply (lines joined by \n) to a command line. */
    public NntpPeer on(String command, String reply) {
        answers.put(command, reply);
        return this;
    }

    public void close() throws Exception {
        server.close();
    }

    public void run() {
        try {
            // accept throws once close is called, and the catch below then ends the loop.
            while (true) {
                final Socket s = server.accept();
                Thread t = new Thread() {
                    public void run() {
                        serve(s);
                    }
                };
                t.setDaemon(true);
                t.start();
            }
        } catch (Exception e) {
            // closed
        }
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            OutputStream out = s.getOutputStream();
            // Held per connection, so each new connection must log in again.
            boolean loggedIn = false;
            send(out, "200 scripted peer ready");
            String line;
            while ((line = in.readLine()) != null) {
                commands.add(line);
                String reply = (String) answers.get(line);
                // The login check wins over any scripted reply, so a scripted BODY answer stays
                // hidden until a 281 arrives; QUIT always gets 205, and a line with no script gets
                // 500.
                if (requireLogin && !loggedIn && (line.startsWith("GROUP") || line.startsWith("BODY"))) {
                    reply = "480 authentication required";
                } else if (line.equals("QUIT")) {
                    reply = "205 bye";
                } else if (reply == null) {
                    reply = "500 unknown command";
                }
                // Only a reply starting 281 to AUTHINFO PASS logs in; it is checked after the
                // reply is chosen, so any other scripted code leaves the connection logged out.
                if (line.startsWith("AUTHINFO PASS") && reply.startsWith("281")) {
                    loggedIn = true;
                }
                send(out, reply);
                if (line.equals("QUIT")) {
                    break;
                }
            }
            s.close();
        } catch (Exception e) {
            // connection dropped
        }
    }

    private static void send(OutputStream out, String reply) throws Exception {
        // Replies are scripted with \n; each becomes CRLF and a final CRLF is added, so "222
        // body\nHi\n." goes out as three CRLF-ended lines.
        out.write((reply.replaceAll("\n", "\r\n") + "\r\n").getBytes("UTF-8"));
        out.flush();
    }
}
