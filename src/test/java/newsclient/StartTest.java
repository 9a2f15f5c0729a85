package newsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import newsclient.ui.Commands;
import newsclient.ui.ServerListScreen;
import newsclient.util.RecordKeyStore;

public class StartTest {
    @Test
    public void startShowsDefaultServersAndExitKeepsThem() throws Exception {
        Emulator.start(true);
        ServerListScreen list = (ServerListScreen) Emulator.waitFor(ServerListScreen.class);
        assertEquals(4, list.size());
        assertEquals("Sonera", list.getString(0));
        assertEquals("Otax", list.getString(3));
        list.commandAction(Commands.exitCommand, list);
        RecordKeyStore store = new RecordKeyStore("NewsServerStore");
        store.open();
        assertNotNull(store.getValue("NewsServers"));
        store.close();

        Emulator.start(false);
        ServerListScreen list2 = (ServerListScreen) Emulator.waitFor(ServerListScreen.class);
        assertEquals(4, list2.size());
        assertEquals("Elisa", list2.getString(1));
    }
}
