/*
 * Plays background MIDI tracks through MMAPI players kept in a static array indexed by track
 * number. Tracks whose flag bit 0 is clear are created and realized up front by preload; the
 * others are created when first played and closed when another track takes over. schedule only
 * records the next track, its loop flag and a start time, and update, called repeatedly, performs
 * the switch once that time has passed. stop closes the current player and clears the schedule.
 */
package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.Main;

public final class MusicPlayer {
    public static final String[] trackPaths = new String[] {
       	 "/Intro.mid",
       	 "/Map2.mid",
       	 "/Inter.mid",
       	 "/Incoming.mid"
    };
    // bit 0 set: the player is created on demand and released after use
    public static final int trackFlags[] = {
        1, 1, 0, 0, 1, 1
    };
    public static final int trackCount = trackPaths.length;
    public static byte currentTrack;
    public static boolean currentLoop;
    public static byte pendingTrack;
    public static boolean pendingLoop;
    public static long nextSwitchTime;
    public static boolean switchPending;
    public static Player players[];
    public static boolean enabled;
    public static boolean busy;

    static {
        // -1 means no track, and Long.MAX_VALUE keeps update from acting until something is
        // scheduled.
        currentTrack = -1;
        pendingTrack = -1;
        nextSwitchTime = Long.MAX_VALUE;
        players = new Player[trackCount];
        enabled = true;
        busy = false;
    }

    public static void preload() {
        // Garbage is collected first to free heap before the preloaded players are created.
        System.gc();
        for (int i = 0; i < trackCount; i++) {
            if ((trackFlags[i] & 1) == 0) {
                try {
                    // A creation or realize failure is swallowed. That leaves the slot null or
                    // holding an unrealized player, which update tries to realize before starting
                    // it.
                    players[i] = Manager.createPlayer(Main.instance.
                            getClass().getResourceAsStream(trackPaths[i]),
                            "audio/midi");
                    players[i].realize();
                }
                catch (Exception exception) {
                }
            } else {
                players[i] = null;
                nextSwitchTime = Long.MAX_VALUE;
            }
        }

        switchPending = false;
        busy = false;
    }

    public static void update() {
        if (Main.paused || Main.pausing) {
            return;
        }
        busy = true;
        // nextSwitchTime is not reset after a switch, so once it has passed every later call
        // checks again. With currentLoop set, the track is started again whenever its player has
        // left the STARTED state. Example: schedule(2, true, 500) at time 1000 starts track 2 on
        // the first call at or after 1500, then restarts it each time it stops.
        if (System.currentTimeMillis() >= nextSwitchTime) {
            if (enabled && (switchPending || currentLoop)) {
                if (currentTrack == -1 || players[currentTrack] == null ||
                      players[currentTrack].getState() != Player.STARTED) {
                    Player player;
                    if (switchPending) {
                        if (currentTrack != -1) {
                            // Only on-demand tracks are closed and dropped on a switch; preloaded
                            // players stay in their slots for reuse.
                            if ((trackFlags[currentTrack] & 1) != 0) {
                                try {
                                    players[currentTrack].close();
                                }
                                catch (Exception exception) {
                                }
                                players[currentTrack] = null;
                            }
                        }
                        currentTrack = pendingTrack;
                        currentLoop = pendingLoop;
                        switchPending = false;
                        player = players[currentTrack];
                    } else {
                        player = players[currentTrack];
                    }
                    if (players[currentTrack] == null) {
                        try {
                            player = players[currentTrack] = Manager.
                                     createPlayer(Main.instance.getClass().
                                     getResourceAsStream(trackPaths[currentTrack]),
                                     "audio/midi");
                        }
                        catch (Exception ignoredException) {
                        }
                    }
                    // If realize fails, the player is replaced by a fresh one and realized once
                    // more. A second failure is ignored and start is still attempted.
                    if (player != null && player.getState() != Player.REALIZED) {
                        try {
                            player.realize();
                        }
                        catch (Exception exception) {
                            try {
                                players[currentTrack] =
                                        player = Manager.createPlayer(
                                            Main.instance.getClass().
                                            getResourceAsStream(trackPaths[
                                                currentTrack]), "audio/midi");
                                player.realize();
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                    try {
                        player.start();
                    }
                    catch (Exception ignored) {
                    }
                }
            }
        }
        busy = false;
    }

    public static void schedule(byte track, boolean loop, int delay) {
        if (enabled) {
            pendingTrack = track;
            pendingLoop = loop;
            // delay is in milliseconds from now, and a second call before the switch replaces the
            // first.
            nextSwitchTime = System.currentTimeMillis() + delay;
            switchPending = true;
        }
    }

    public static void stop() {
        if (currentTrack != -1) {
            switchPending = false;
            // A player is closed only when it is not merely REALIZED, for instance when it has
            // started. The finally block drops on-demand players from their slot even if close
            // throws.
            if (currentTrack != -1 && players[currentTrack] != null &&
                 players[currentTrack].getState() != Player.REALIZED) {
                try {
                    players[currentTrack].close();
                }
                finally {
                    if ((trackFlags[currentTrack] & 1) != 0) {
                        players[currentTrack] = null;
                    }
                }
            }
            pendingLoop = false;
            currentLoop = false;
            nextSwitchTime = Long.MAX_VALUE;
        }
        // currentTrack is cleared even when nothing was playing.
        currentTrack = -1;
    }
}
