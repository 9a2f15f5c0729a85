package newsclient.nntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import newsclient.Emulator;
import newsclient.NntpPeer;
import newsclient.common.NewsServer;
import newsclient.common.Newsgroup;
import newsclient.ui.NntpListeners;

public class NntpSessionTest {
    /** Records the callbacks of one fetch and waits for its end. */
    static final class Events implements NntpListeners.GroupListener {
        final List seen = new ArrayList();
        public synchronized void connecting() { seen.add("connecting"); }
        public synchronized void connected() { seen.add("connected"); }
        public synchronized void receiving() { seen.add("receiving"); }
        public synchronized void completed() { seen.add("completed"); notifyAll(); }
        public synchronized void failed(String message) { seen.add("failed: " + message); notifyAll(); }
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
        peer.on("GROUP local.test", "211 2 1 2 local.test")
            .on("XOVER 1-2", "224 overview follows\n"
                + "1\tHello\tAlice <a@x>\tMon, 1 Jan 2024\t<1@x>\t\t300\t5\n"
                + "2\tRe: Hello\tBob <b@x>\tMon, 1 Jan 2024\t<2@x>\t<1@x>\t310\t6\n.");
        session.setServer(new NewsServer("peer", "127.0.0.1", peer.port(), false, null, null));
        Newsgroup group = new Newsgroup("local.test");
        Events events = new Events();
        session.fetchGroupHeaders(group, events, false, false, 25);
        assertEquals("completed", events.last());
        assertEquals("[connecting, connected, receiving, completed]", events.seen.toString());
        assertEquals(2, group.getArticleCount());
        assertEquals(2, group.getHigh());
    }

    @Test
    public void failedConnectionsReachFailed() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        session.setServer(new NewsServer("none", "127.0.0.1", port, false, null, null));
        Events events = new Events();
        session.fetchGroupHeaders(new Newsgroup("local.test"), events, false, false, 25);
        assertTrue(events.last(), events.last().startsWith("failed: "));

        session.setServer(new NewsServer("empty", "", 119, false, null, null));
        events = new Events();
        session.fetchGroupHeaders(new Newsgroup("local.test"), events, false, false, 25);
        assertEquals("failed: A parameter was invalid when connecting: No server hostname given", events.last());
    }
}
