/*
 * Runs MicroEmulator headless inside the test JVM, with in-memory record stores, so lcdui screens
 * and RMS work without a window and tests can drive the MIDlet directly. setUp builds the emulator
 * once. start exits any running NewsClient, can wipe every record store, then launches a fresh
 * MIDlet and waits for its server list. waitFor, press and until all poll NewsClient's current
 * screen every 25 ms, because screens are switched on other threads and a test cannot rely on a
 * call having finished when it returns.
 */
package newsclient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import newsclient.ui.ServerListScreen;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: MicroEmulator without a window (memory RMS), set up once per JVM. */
public final class Emulator {
    /**
     * The one emulator for the JVM; non-null means setUp has already run, and start passes it to
     * initMIDlet.
     */
    private static Common common;

    private Emulator() {
    }

    /** Sets the emulator up; call before any lcdui class loads. */
    public static synchronized void setUp() {
        // Every test calls setUp or start, so this guard stops a second Common being built;
        // synchronized so two threads cannot both see null.
        if (common != null) {
            return;
        }
        // Makes AWT run headless, so the J2SE display and font classes work without a screen.
        System.setProperty("java.awt.headless", "true");
        // Gives MicroEmulator a display component that draws nowhere, plus J2SE input, display and
        // font implementations; resources load from the test class path.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            // Refuses every platform request by returning false.
            public boolean platformRequest(String url) { return false; }
        };
        common = new Common(context);
        // Arguments in command-line form: record stores kept in memory only, MIDlet classes loaded
        // by the system class loader, and the MIDlet class to run as the last entry.
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--appclassloader");
        params.add("system");
        params.add(NewsClientMIDlet.class.getName());
        common.initParams(params, new DeviceEntry("Default device", null,
            "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** Starts a new instance of the MIDlet, as the host does, on an empty store if asked. */
    public static NewsClient start(boolean emptyStore) throws Exception {
        // Lets a test call start without calling setUp first.
        setUp();
        // Ends an instance left running by an earlier test, so the new one goes through its own
        // startup.
        if (MIDletBridge.getCurrentMIDlet() instanceof NewsClient) {
            ((NewsClient) MIDletBridge.getCurrentMIDlet()).exit();
        }
        String[] stores = RecordStore.listRecordStores();
        // With emptyStore false the loop condition fails at once, so nothing is deleted; a null
        // listing means there are no stores and is skipped.
        for (int i = 0; emptyStore && stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        // Takes the MIDlet and screen before launching, so the wait below cannot be met by the old
        // instance's ServerListScreen still showing; before the first launch the display is null.
        Object before = MIDletBridge.getCurrentMIDlet();
        Object screen = (NewsClient.getDisplay() == null) ? null : NewsClient.getDisplay().getCurrent();
        common.initMIDlet(true);
        // All three must hold: a new MIDlet object, a different screen object, and that screen
        // being the server list.
        until(() -> MIDletBridge.getCurrentMIDlet() != before && NewsClient.getDisplay().getCurrent() != screen
            && NewsClient.getDisplay().getCurrent() instanceof ServerListScreen);
        return (NewsClient) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits until the current screen is of the given type and returns it. */
    public static Displayable waitFor(Class type) throws InterruptedException {
        // Reads the current screen again after the wait and returns it.
        until(() -> type.isInstance(NewsClient.getDisplay().getCurrent()));
        return NewsClient.getDisplay().getCurrent();
    }

    /** Gives the command on screen d to the listener and waits until another screen is shown. */
    public static void press(CommandListener listener, Command command, Displayable d) throws InterruptedException {
        // Calls the listener directly, as a key press would. The wait needs a different
        // Displayable object, so a command that leaves d shown times out.
        listener.commandAction(command, d);
        until(() -> NewsClient.getDisplay().getCurrent() != d);
    }

    /** Waits up to ten seconds for the condition. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 400 tries of 25 ms each, about ten seconds; the condition is checked once more
        // after the loop, so a change during the last sleep still passes.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            // Names the screen in view, which shows where the flow stopped.
            throw new AssertionError("timed out; current screen " + NewsClient.getDisplay().getCurrent());
        }
    }
}
