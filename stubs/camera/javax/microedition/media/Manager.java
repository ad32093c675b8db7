/*
 * Stand-in for the phone's camera (MicroEmulator has none).
 *
 * Replaces MicroEmulator 2.0.4's javax.microedition.media.Manager, which
 * returns null from createPlayer(String). This copy must come ahead of the
 * MicroEmulator jar on the classpath (same class loader, so it shares the
 * javax.microedition.media package with MicroEmulator's package-private
 * MidiAudioPlayer and SampledAudioPlayer).
 *
 * createPlayer("capture://video") gives a CapturePlayer with a generated
 * picture; everything else does what MicroEmulator's Manager does:
 * audio/midi goes to MidiAudioPlayer, audio/x-wav, audio/basic and
 * audio/mpeg go to SampledAudioPlayer, other locators give null, and
 * getSupportedContentTypes/getSupportedProtocols stay empty as there.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final String CAPTURE_VIDEO_LOCATOR = "capture://video";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && (locator.equals(CAPTURE_VIDEO_LOCATOR) || locator.startsWith(CAPTURE_VIDEO_LOCATOR + "?"))) {
            CapturePlayer player = new CapturePlayer();
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
