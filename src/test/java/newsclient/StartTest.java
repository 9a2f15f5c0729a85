/*
 * Checks startup and storage. A start on empty stores shows four default servers, and they are
 * still there after an exit and restart. Saving a list leaves out null servers and null groups. A
 * record store that failed to open can be opened and used again. The last test swaps the
 * emulator's record store manager for a proxy and puts the real one back in finally, so later code
 * sees the real manager.
 */
package newsclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

import newsclient.common.NewsServer;
import newsclient.common.NewsServerList;
import newsclient.common.NewsStore;
import newsclient.common.Newsgroup;
import newsclient.ui.Commands;
import newsclient.ui.ServerListScreen;
import newsclient.util.RecordKeyStore;

public class StartTest {
    @Test
    public void startShowsDefaultServersAndExitKeepsThem() throws Exception {
        // true empties every record store first, so the four entries are the defaults and not data
        // left by earlier tests.
        Emulator.start(true);
        ServerListScreen list = (ServerListScreen) Emulator.waitFor(ServerListScreen.class);
        assertEquals(4, list.size());
        assertEquals("Sonera", list.getString(0));
        assertEquals("Otax", list.getString(3));
        // Exit must write the list; the store is then read directly to prove the entry exists.
        list.commandAction(Commands.exitCommand, list);
        RecordKeyStore store = new RecordKeyStore("NewsServerStore");
        store.open();
        assertNotNull(store.getValue("NewsServers"));
        store.close();

        // false keeps the stores, so this list is the one loaded back from the store.
        Emulator.start(false);
        ServerListScreen list2 = (ServerListScreen) Emulator.waitFor(ServerListScreen.class);
        assertEquals(4, list2.size());
        assertEquals("Elisa", list2.getString(1));
    }

    @Test
    public void nullServersAndGroupsAreLeftOutOfTheStore() throws Exception {
        // Only the emulator is needed here, for RMS; no MIDlet is started.
        Emulator.setUp();
        NewsServer server = new NewsServer("Local", "127.0.0.1", 119, false, null, null);
        server.addGroup(null);
        server.addGroup(new Newsgroup("local.test"));
        NewsServerList servers = new NewsServerList();
        servers.addServer(null);
        servers.addServer(server);
        // Round trip through RMS; the counts below show that the null server and the null group
        // were skipped.
        NewsStore.saveServers(servers);
        NewsServerList loaded = NewsStore.loadServers();
        assertEquals(1, loaded.getServerCount());
        assertEquals(1, loaded.getServer(0).getGroupCount());
        assertEquals("local.test", loaded.getServer(0).getGroup(0).getName());
    }

    @Test(timeout = 10000)
    public void aStoreThatFailsToOpenIsReleasedAndOpensAgain() throws Exception {
        Emulator.setUp();
        Common common = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager real = common.getRecordStoreManager();
        // Throws RecordStoreFullException only when a store named "Full_data" is opened and passes
        // every other call to the real manager. Reflection wraps what the real manager throws, so
        // the cause is rethrown to keep its type.
        common.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {RecordStoreManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("openRecordStore") && args[0].equals("Full_data")) {
                    throw new RecordStoreFullException("full");
                }
                try {
                    return method.invoke(real, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }));
        RecordKeyStore store = new RecordKeyStore("Full");
        try {
            store.open();
            fail("opened a full store");
        } catch (RecordStoreFullException e) {
            // expected
        } finally {
            // Restored whether or not open failed, so the reopen below and later tests use the
            // real manager.
            common.setRecordStoreManager(real);
        }
        // This open must succeed after the failed one; the ten-second timeout on the test turns a
        // hang here into a failure.
        store.open();
        store.putValue("key", new byte[] {1, 2});
        store.close();
        // Closing and reopening checks that the value is read back from the store after a fresh
        // open.
        store.open();
        assertArrayEquals(new byte[] {1, 2}, store.getValue("key"));
        store.close();
    }
}
