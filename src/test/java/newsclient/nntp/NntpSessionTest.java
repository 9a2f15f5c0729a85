/*
 * Tests NntpSession against a scripted NntpPeer or a raw loopback socket, checking both the data
 * it fills in and the order of listener callbacks. Fetch calls return before the fetch ends, so
 * Events records each callback and last blocks until a completed or failed one arrives. Each test
 * gets a new peer and session; tearDown disconnects the session before closing the peer. The cases
 * are a header fetch, connections that fail, a login retry after 480, and a second fetch that has
 * to wait while the first still awaits replies.
 */
package newsclient.nntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import newsclient.Emulator;
import newsclient.NntpPeer;
import newsclient.common.ArticleOverview;
import newsclient.common.NewsServer;
import newsclient.common.Newsgroup;
import newsclient.ui.NntpListeners;

public class NntpSessionTest {
    /** Records the callbacks of one fetch and waits for its end. */
    static final class Events implements NntpListeners.GroupListener, NntpListeners.ArticleListener {
        final List seen = new ArrayList();
        public synchronized void connecting() { seen.add("connecting"); }
        public synchronized void connected() { seen.add("connected"); }
        public synchronized void receiving() { seen.add("receiving"); }
        public synchronized void requesting() { seen.add("requesting"); }
        public synchronized void completed() { seen.add("completed"); notifyAll(); }
        public synchronized void failed(String message) { seen.add("failed: " + message); notifyAll(); }
        /**
         * Waits in 100 ms steps, for up to ten seconds, for the newest entry to be completed or
         * failed, then returns the newest entry either way; with no entry at all, get(-1) throws.
         */
        synchronized String last() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!(seen.size() > 0 && (((String) seen.get(seen.size() - 1)).startsWith("failed")
                    || seen.get(seen.size() - 1).equals("completed"))) && System.currentTimeMillis() < end) {
                wait(100);
            }
            return (String) seen.get(seen.size() - 1);
        }
    }

    private NntpPeer peer;
    private NntpSession session;

    @Before
    public void setUp() throws Exception {
        Emulator.setUp();
        peer = new NntpPeer();
        session = new NntpSession();
    }

    @After
    public void tearDown() throws Exception {
        session.disconnect();
        peer.close();
    }

    @Test
    public void fetchGroupHeadersFillsTheGroup() throws Exception {
        // The GROUP reply gives count 2, first 1 and last 2, which matches the scripted XOVER 1-2.
        // Each overview line holds number, subject, from, date, message id, references, bytes and
        // lines, separated by tabs, and the lone "." ends the list.
        peer.on("GROUP local.test", "211 2 1 2 local.test")
            .on("XOVER 1-2", "224 overview follows\n"
                + "1\tHello\tAlice <a@x>\tMon, 1 Jan 2024\t<1@x>\t\t300\t5\n"
                + "2\tRe: Hello\tBob <b@x>\tMon, 1 Jan 2024\t<2@x>\t<1@x>\t310\t6\n.");
        session.setServer(new NewsServer("peer", "127.0.0.1", peer.port(), false, null, null));
        Newsgroup group = new Newsgroup("local.test");
        Events events = new Events();
        session.fetchGroupHeaders(group, events, false, false, 25);
        assertEquals("completed", events.last());
        // The exact list fixes the order, and there is no requesting callback in a header fetch.
        assertEquals("[connecting, connected, receiving, completed]", events.seen.toString());
        assertEquals(2, group.getArticleCount());
        // high is the last article number, 2, from the GROUP reply.
        assertEquals(2, group.getHigh());
    }

    @Test
    public void failedConnectionsReachFailed() throws Exception {
        // Binds a socket and closes it to get a port where nothing listens, so the connect is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        session.setServer(new NewsServer("none", "127.0.0.1", port, false, null, null));
        Events events = new Events();
        session.fetchGroupHeaders(new Newsgroup("local.test"), events, false, false, 25);
        // The callback text is passed as the assertion message, so a failure shows what actually
        // arrived.
        assertTrue(events.last(), events.last().startsWith("failed: "));

        // An empty host name must be reported through failed with exactly this text.
        session.setServer(new NewsServer("empty", "", 119, false, null, null));
        events = new Events();
        session.fetchGroupHeaders(new Newsgroup("local.test"), events, false, false, 25);
        assertEquals("failed: A parameter was invalid when connecting: No server hostname given", events.last());
    }

    @Test
    public void aLoginRepeatsTheArticleRequestOnce() throws Exception {
        // The peer answers 480 to BODY until AUTHINFO PASS gets 281; the server entry carries the
        // user reader and the password secret.
        peer.requireLogin = true;
        peer.on("AUTHINFO USER reader", "381 password please").on("AUTHINFO PASS secret", "281 welcome")
            .on("BODY <1@x>", "222 body\nHi\n.").on("BODY <2@x>", "480 still no");
        session.setServer(new NewsServer("peer", "127.0.0.1", peer.port(), true, "reader", "secret"));
        ArticleOverview article = new ArticleOverview("1\tHello\tAlice\tMon, 1 Jan 2024\t<1@x>\t\t300\t5");
        Events events = new Events();
        session.fetchArticle(article, events);
        assertEquals("completed", events.last());
        // Two requesting entries: the first BODY got 480, the session logged in, and it asked once
        // more.
        assertEquals("[connecting, connected, requesting, requesting, completed]", events.seen.toString());
        // The body line "Hi" is stored as the article's first extra header.
        assertEquals("Hi", article.getExtraHeaders()[0]);

        // A server that still answers 480 after the login gets one login and one repeat.
        session.disconnect();
        // With the check off, the 480 now comes only from the scripted BODY <2@x> reply, so the
        // login succeeds but the repeated request still fails.
        peer.requireLogin = false;
        events = new Events();
        session.fetchArticle(new ArticleOverview("2\tHi\tAlice\tMon, 1 Jan 2024\t<2@x>\t\t300\t5"), events);
        assertEquals("failed: 480 still no", events.last());
        // Gives the peer thread time to log the last commands before they are counted.
        Thread.sleep(300);
        // Two USER lines in all, one for each article, so after a failed repeat the session did
        // not log in again.
        assertEquals(2, peer.commands.stream().filter(c -> c.equals("AUTHINFO USER reader")).count());
    }

    @Test
    public void aFetchStartedDuringAnotherWaitsForItsReplies() throws Exception {
        // A raw socket lets the test hold back replies and read exactly what the session sends.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        session.setServer(new NewsServer("raw", "127.0.0.1", server.getLocalPort(), false, null, null));
        Events headers = new Events();
        session.fetchGroupHeaders(new Newsgroup("local.test"), headers, false, false, 25);
        Socket s = server.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        OutputStream out = s.getOutputStream();
        // Greeting sent by hand; the session then sends GROUP and waits for its reply.
        out.write("200 ready\r\n".getBytes());
        assertEquals("GROUP local.test", in.readLine());

        Events body = new Events();
        session.fetchArticle(new ArticleOverview("1\tHello\tAlice\tMon, 1 Jan 2024\t<1@x>\t\t300\t5"), body);
        Thread.sleep(300);
        // in.ready() being false means the article fetch has sent nothing while GROUP is still
        // unanswered.
        assertFalse("BODY sent before GROUP was answered", in.ready());
        // "211 0 0 0" reports an empty group; the header fetch then completes with no further
        // command read by the test.
        out.write("211 0 0 0 local.test\r\n".getBytes());
        assertEquals("completed", headers.last());
        // Only then does BODY arrive, on the same connection.
        assertEquals("BODY <1@x>", in.readLine());
        out.write("222 body\r\nHi\r\n.\r\n".getBytes());
        assertEquals("completed", body.last());
        s.close();
        server.close();
    }
}
