package game;

import org.microemu.app.Headless;

import unnamed.Main;

// Starts the MIDlet once per test run in MicroEmulator's headless phone,
// with the built JAD's properties, classes loaded from the test classpath.
public final class Phone {
    public static synchronized void start() throws Exception {
        if (GameCanvas.instance == null) {
            Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                    "--propertiesjad", "target/darts.jad", "unnamed.Main" });
            long end = System.currentTimeMillis() + 20000;
            while ((Main.currentEvent == 0 || !Main.eventsProcessed) && System.currentTimeMillis() < end)
                Thread.sleep(20);
        }
    }
}
