/*
 * Tests drive the thread, article and server-list screens against a scripted NNTP peer on
 * localhost. They check the rows shown, the alert texts and the commands the peer received. Each
 * test scripts replies with peer.on before it triggers a command, then polls with Emulator.until
 * or waitFor, since fetching runs off the test thread. setUp fixes page size, auto-fetch and
 * header display so requested ranges are predictable, and tearDown drops the client's NNTP
 * connection before closing the peer.
 */
package newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import newsclient.Emulator;
import newsclient.NewsClient;
import newsclient.NntpPeer;
import newsclient.common.NewsServer;
import newsclient.common.Newsgroup;
import newsclient.common.Settings;

public class ViewsTest {
    private NntpPeer peer;
    private NewsClient client;

    /**
     * Builds one tab-separated XOVER line: number, subject, author, date, message id <n@x>,
     * references, then 100 and 10; the leading newline lets lines follow a "224" status directly,
     * and callers close the reply with "\n.".
     */
    static String ov(int n, String subject, String refs) {
        return "\n" + n + "\t" + subject + "\tAlice <a@x>\tMon, 1 Jan 2024\t<" + n + "@x>\t" + refs + "\t100\t10";
    }

    /**
     * Joins rows each followed by '|', so an empty list gives "" and two rows "A|B|", which makes
     * order and count both part of the comparison.
     */
    static String rows(List list) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            s.append(list.getString(i)).append('|');
        }
        return s.toString();
    }

    static void until(List list, String rows) throws Exception {
        Emulator.until(() -> rows.equals(rows(list)));
    }

    /**
     * Takes the last item as the body, so it stays correct whether or not header items come before
     * it.
     */
    static String body(ArticleView view) {
        return ((StringItem) view.get(view.size() - 1)).getText();
    }

    @Before
    public void setUp() throws Exception {
        // A page of 2 is what makes the first fetch of articles 1–4 ask only for XOVER 3-4 in the
        // first test.
        Settings.setPageSize(2);
        Settings.setAutoFetch(false);
        Settings.setShowHeaders(false);
        client = Emulator.start(true);
        peer = new NntpPeer();
    }

    @After
    public void tearDown() throws Exception {
        client.getNntpClient().disconnect();
        peer.close();
    }

    /**
     * The secure flag goes to NewsServer with the reader/secret credentials; the login test shows
     * it leading to AUTHINFO when the peer demands it.
     */
    private ThreadView view(boolean secure, String group) throws Exception {
        NewsServer server = new NewsServer("peer", "127.0.0.1", peer.port(), secure, "reader", "secret");
        return new ThreadView(client, NewsClient.getDisplay().getCurrent(), server, new Newsgroup(group));
    }

    @Test
    public void getListGetMoreGetNewAndThreads() throws Exception {
        // GROUP reports articles 1 to 4, and each later page range is scripted separately; article
        // 4 refers to 2 and 2 refers to 1.
        peer.on("GROUP local.test", "211 4 1 4 local.test")
            .on("XOVER 3-4", "224" + ov(3, "Other", "") + ov(4, "Re: Hello", "<1@x> <2@x>") + "\n.")
            .on("XOVER 2-3", "224" + ov(2, "Re: Hello", "<1@x>") + ov(3, "Other", "") + "\n.")
            .on("XOVER 5-5", "224" + ov(5, "Fresh", "") + "\n.");
        ThreadView view = view(false, "local.test");
        view.commandAction(Commands.getListCommand, view);
        until(view, "Other|Re: Hello|");
        // Pausing must send QUIT, so the following getMore has to reconnect.
        client.pauseApp();
        assertTrue(peer.commands.contains("QUIT"));
        view.commandAction(Commands.getMoreCommand, view);
        // Three articles give two rows because 2 and 4 are collapsed under one "Re: Hello" row.
        until(view, "Re: Hello|Other|");
        // Re-scripting GROUP makes the peer report 5 as the last article, so getNew fetches just
        // 5-5.
        peer.on("GROUP local.test", "211 5 1 5 local.test");
        view.commandAction(Commands.getNewCommand, view);
        until(view, "Re: Hello|Other|Fresh|");
        assertTrue(peer.commands.contains("XOVER 5-5"));

        // Opening the thread inserts the reply beneath it indented by two spaces; closing removes
        // it again.
        view.setSelectedIndex(0, true);
        view.commandAction(Commands.openThreadCommand, view);
        assertEquals("Re: Hello|  Re: Hello|Other|Fresh|", rows(view));
        view.commandAction(Commands.closeThreadCommand, view);
        assertEquals("Re: Hello|Other|Fresh|", rows(view));
    }

    @Test
    public void secureServerLogsInWhenAsked() throws Exception {
        // With auto-fetch on, building the view starts the fetch without any list command.
        Settings.setAutoFetch(true);
        peer.requireLogin = true;
        peer.on("AUTHINFO USER reader", "381 password please").on("AUTHINFO PASS secret", "281 welcome")
            .on("GROUP local.private", "211 1 1 1 local.private")
            .on("XOVER 1-1", "224" + ov(1, "Private notes", "") + "\n.");
        until(view(true, "local.private"), "Private notes|");
        assertTrue(peer.commands.contains("AUTHINFO PASS secret"));
    }

    @Test
    public void failuresAndStopShowTheMessage() throws Exception {
        peer.on("GROUP no.such", "411 no such group");
        ThreadView view = view(false, "no.such");
        view.commandAction(Commands.getListCommand, view);
        // The server's error line is shown verbatim in the alert.
        assertEquals("411 no such group", ((Alert) Emulator.waitFor(Alert.class)).getString());

        // Port 0 binds a free port; nothing ever accepts or answers on it, so the fetch stays
        // stuck at "Connecting...".
        ServerSocket silent = new ServerSocket(0);
        view = new ThreadView(client, view, new NewsServer("silent", "127.0.0.1", silent.getLocalPort(), false, null, null),
            new Newsgroup("local.test"));
        view.commandAction(Commands.getListCommand, view);
        // The fetch starts once the failed one has dropped its connection.
        ThreadView silentView = view;
        Emulator.until(() -> "Connecting...".equals(silentView.getTitle()));
        // Gives the connect attempt time to block before stop closes it, which surfaces as
        // "Connection closed".
        Thread.sleep(300);
        view.commandAction(Commands.stopCommand, view);
        assertEquals("Connection closed", ((Alert) Emulator.waitFor(Alert.class)).getString());
        silent.close();
    }

    @Test
    public void readNextHideAndShowQuotesAndHeaders() throws Exception {
        // The body line "..dot" is dot-stuffed and should read ".dot"; article 3 is scripted to
        // fail.
        peer.on("GROUP local.test", "211 3 1 3 local.test")
            .on("XOVER 2-3", "224" + ov(2, "Hello", "") + ov(3, "Re: Hello", "<2@x>") + "\n.")
            .on("BODY <2@x>", "222 body\nHi all\n> quoted\n..dot\n.")
            .on("BODY <3@x>", "430 no such article");
        ThreadView view = view(false, "local.test");
        view.commandAction(Commands.getListCommand, view);
        until(view, "Hello|");
        view.setSelectedIndex(0, true);
        view.commandAction(List.SELECT_COMMAND, view);
        ArticleView article = (ArticleView) Emulator.waitFor(ArticleView.class);
        // One item means headers are hidden, leaving only the body.
        Emulator.until(() -> article.size() == 1 && body(article).equals("Hi all\n> quoted\n.dot\n"));
        article.commandAction(Commands.hideQuotesCommand, article);
        assertEquals("Hi all\n.dot\n", body(article));
        article.commandAction(Commands.showQuotesCommand, article);
        assertEquals("Hi all\n> quoted\n.dot\n", body(article));
        article.commandAction(Commands.showHeadersCommand, article);
        // Showing headers adds three items before the body, the author first.
        assertEquals(4, article.size());
        assertEquals("Alice <a@x>", ((StringItem) article.get(0)).getText());

        article.commandAction(Commands.nextArticleCommand, article);
        Alert alert = (Alert) Emulator.waitFor(Alert.class);
        assertEquals("430 no such article", alert.getString());
        assertTrue(peer.commands.contains("BODY <3@x>"));
    }

    @Test
    public void editedServerIsReachedAtItsNewPort() throws Exception {
        // Each pass edits the first server's host (field 1) and port (field 2) to one peer, then
        // checks that the auto-fetched GROUP reaches that peer, proving the new port is used.
        Settings.setAutoFetch(true);
        NntpPeer second = new NntpPeer();
        ServerListScreen list = MainMenuTest.servers();
        for (NntpPeer each : new NntpPeer[] {peer, second}) {
            each.on("GROUP sfnet.viestinta.nyyssit", "211 0 0 0 sfnet.viestinta.nyyssit");
            list.setSelectedIndex(0, true);
            list.commandAction(Commands.editCommand, list);
            Form form = (Form) Emulator.waitFor(ServerForm.class);
            MainMenuTest.type(form, 1, "127.0.0.1");
            MainMenuTest.type(form, 2, String.valueOf(each.port()));
            Emulator.press((CommandListener) form, Commands.okCommand, form);
            MainMenuTest.servers().commandAction(Commands.openCommand, list);
            GroupListScreen groups = (GroupListScreen) Emulator.waitFor(GroupListScreen.class);
            groups.commandAction(Commands.openCommand, groups);
            Emulator.until(() -> each.commands.contains("GROUP sfnet.viestinta.nyyssit"));
            ThreadView view = (ThreadView) Emulator.waitFor(ThreadView.class);
            // Backing out of both screens returns to the server list for the next pass.
            view.commandAction(Commands.backCommand, view);
            groups.commandAction(Commands.backCommand, groups);
        }
        // Only the second peer is closed here; the first is closed in tearDown.
        second.close();
    }
}
