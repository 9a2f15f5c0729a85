/*
 * Drives the server list, server form, group list, group text box and settings form as a user
 * would, through commandAction calls and the Emulator helpers, then restarts the MIDlet to check
 * what was stored. Each test starts on empty stores, so it begins with the four default servers.
 * Form items are reached by index: in the server form, name, host, port, a choice, user and
 * password; in the settings form, two number fields and a group of three flags.
 */
package newsclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import newsclient.Emulator;
import newsclient.common.Settings;

public class MainMenuTest {
    static ServerListScreen servers() throws Exception {
        return (ServerListScreen) Emulator.waitFor(ServerListScreen.class);
    }

    /**
     * The item at that index must be a TextField, or the cast throws ClassCastException.
     */
    static void type(Form form, int item, String text) {
        ((TextField) form.get(item)).setString(text);
    }

    /** Opens the selected server's group list, adds a group with the given name and returns the list. */
    static GroupListScreen addGroup(ServerListScreen list, int server, String name) throws Exception {
        // Selects the row first, since open acts on the selected server.
        list.setSelectedIndex(server, true);
        list.commandAction(Commands.openCommand, list);
        GroupListScreen groups = (GroupListScreen) Emulator.waitFor(GroupListScreen.class);
        groups.commandAction(Commands.addCommand, groups);
        TextBox box = (TextBox) Emulator.waitFor(TextBox.class);
        box.setString(name);
        // The group list handles the text box's commands, so okCommand goes to it; press waits
        // until the box is gone.
        Emulator.press(groups, Commands.okCommand, box);
        return groups;
    }

    @Test
    public void addAndEditServerAndGroupAreKeptAfterRestart() throws Exception {
        Emulator.start(true);
        ServerListScreen list = servers();
        list.commandAction(Commands.addCommand, list);
        Form form = (Form) Emulator.waitFor(ServerForm.class);
        type(form, 0, "Local");
        type(form, 1, "127.0.0.1");
        type(form, 2, "1119");
        ((ChoiceGroup) form.get(3)).setSelectedIndex(0, true);
        type(form, 4, "reader");
        type(form, 5, "secret");
        Emulator.press((CommandListener) form, Commands.okCommand, form);
        // The new server is added as the fifth row, index 4.
        Emulator.until(() -> list.size() == 5);

        list.setSelectedIndex(4, true);
        list.commandAction(Commands.editCommand, list);
        form = (Form) Emulator.waitFor(ServerForm.class);
        assertEquals("127.0.0.1", ((TextField) form.get(1)).getString());
        type(form, 0, "Local News");
        Emulator.press((CommandListener) form, Commands.okCommand, form);
        // Editing keeps the row at index 4 and only replaces its name.
        Emulator.until(() -> "Local News".equals(list.getString(4)));

        GroupListScreen groups = addGroup(list, 4, "local.test");
        // The new server has no groups, so one add gives one row.
        Emulator.until(() -> groups.size() == 1);
        groups.setSelectedIndex(0, true);
        groups.commandAction(Commands.editCommand, groups);
        TextBox box = (TextBox) Emulator.waitFor(TextBox.class);
        assertEquals("local.test", box.getString());
        box.setString("local.private");
        Emulator.press(groups, Commands.okCommand, box);
        Emulator.until(() -> "local.private".equals(groups.getString(0)));
        // Back returns to the server list; exit there writes the data read after the restart.
        groups.commandAction(Commands.backCommand, groups);
        servers().commandAction(Commands.exitCommand, list);

        // false keeps the stores, so this checks what exit wrote.
        Emulator.start(false);
        ServerListScreen again = servers();
        assertEquals("Local News", again.getString(4));
        again.setSelectedIndex(4, true);
        again.commandAction(Commands.editCommand, again);
        form = (Form) Emulator.waitFor(ServerForm.class);
        assertEquals("1119", ((TextField) form.get(2)).getString());
        assertTrue(((ChoiceGroup) form.get(3)).isSelected(0));
        assertEquals("secret", ((TextField) form.get(5)).getString());
        // Cancel leaves the form unchanged; open then uses row 4, which is still selected.
        Emulator.press((CommandListener) form, Commands.cancelCommand, form);
        servers().commandAction(Commands.openCommand, again);
        GroupListScreen groups2 = (GroupListScreen) Emulator.waitFor(GroupListScreen.class);
        assertEquals(1, groups2.size());
        assertEquals("local.private", groups2.getString(0));
    }

    @Test
    public void removeDropsServerAndGroup() throws Exception {
        Emulator.start(true);
        ServerListScreen list = servers();
        list.setSelectedIndex(0, true);
        // Removing row 0 moves the rest up, so Elisa becomes the first row.
        list.commandAction(Commands.removeCommand, list);
        Emulator.until(() -> list.size() == 3);
        assertEquals("Elisa", list.getString(0));
        GroupListScreen groups = addGroup(list, 0, "local.test");
        // Two rows, since Elisa already holds one group; the new group comes second, so removing
        // row 0 leaves only local.test.
        Emulator.until(() -> groups.size() == 2);
        groups.setSelectedIndex(0, true);
        groups.commandAction(Commands.removeCommand, groups);
        Emulator.until(() -> groups.size() == 1);
        assertEquals("local.test", groups.getString(0));
    }

    @Test
    public void settingsAreAppliedAndStored() throws Exception {
        Emulator.start(true);
        ServerListScreen list = servers();
        list.commandAction(Commands.settingsCommand, list);
        Form form = (Form) Emulator.waitFor(SettingsForm.class);
        type(form, 0, "7");
        type(form, 1, "40");
        ChoiceGroup flags = (ChoiceGroup) form.get(2);
        flags.setSelectedFlags(new boolean[] {false, false, true});
        Emulator.press((CommandListener) form, Commands.okCommand, form);
        // OK applies the values at once to Settings' static state.
        assertEquals(7, Settings.getPageSize());
        assertEquals(40, Settings.getMaxHeaders());
        assertFalse(Settings.isShowHeaders());
        assertFalse(Settings.isAutoFetch());
        assertTrue(Settings.isDebug());
        servers().commandAction(Commands.exitCommand, list);

        // Changed in memory only, so the values seen after the restart must come from the store.
        Settings.setPageSize(25);
        Settings.setDebug(false);
        Emulator.start(false);
        servers();
        assertEquals(7, Settings.getPageSize());
        assertTrue(Settings.isDebug());
        assertEquals(40, Settings.getMaxHeaders());
    }

    @Test
    public void emptyGroupNameIsRefusedWithAnAlert() throws Exception {
        Emulator.start(true);
        // An empty name is refused with an alert, and the first server's list keeps only its one
        // default group.
        GroupListScreen groups = addGroup(servers(), 0, "");
        Alert alert = (Alert) Emulator.waitFor(Alert.class);
        assertEquals("No name given", alert.getString());
        assertEquals(1, groups.size());

        groups.setSelectedIndex(0, true);
        groups.commandAction(Commands.editCommand, groups);
        TextBox box = (TextBox) Emulator.waitFor(TextBox.class);
        // Clearing an existing name is refused too, and the old name stays.
        box.setString("");
        Emulator.press(groups, Commands.okCommand, box);
        Emulator.waitFor(Alert.class);
        assertEquals("sfnet.viestinta.nyyssit", groups.getString(0));
    }
}
