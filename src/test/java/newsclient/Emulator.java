package newsclient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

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
    private static Common common;

    private Emulator() {
    }

    /** Sets the emulator up; call before any lcdui class loads. */
    public static synchronized void setUp() {
        if (common != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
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
            public boolean platformRequest(String url) { return false; }
        };
        common = new Common(context);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--appclassloader");
        params.add("system");
        params.add(NewsClientMIDlet.class.getName());
        common.initParams(params, new DeviceEntry("Default device", null,
            "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** Starts a new instance of the MIDlet, as the host does, and returns it. */
    public static NewsClient start() throws InterruptedException {
        setUp();
        Object before = MIDletBridge.getCurrentMIDlet();
        common.initMIDlet(true);
        for (int i = 0; i < 200; i++) {
            Object now = MIDletBridge.getCurrentMIDlet();
            if (now != before && now instanceof NewsClient && ((NewsClient) now).getNntpClient() != null) {
                return (NewsClient) now;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    /** Waits until the current screen is of the given type and returns it. */
    public static Displayable waitFor(Class type) throws InterruptedException {
        Displayable d = null;
        for (int i = 0; i < 200; i++) {
            d = NewsClient.getDisplay().getCurrent();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("expected a " + type.getName() + " screen, found " + d);
    }
}
