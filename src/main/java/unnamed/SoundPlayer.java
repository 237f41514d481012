/*
 * A single lazily made instance owns at most one MIDI Player at a time. select only records the
 * wanted track and pauses playback when that track changes. play loads a new player only when none
 * is held or the held one is for another track; otherwise it resumes the existing one. Every media
 * failure is swallowed, so playback quietly stays silent.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI track at a time from /sound/<track>.mid, looping. select only chooses the track;
 * playBackground starts it from the beginning and play resumes it.
 */
public final class SoundPlayer {
    private static SoundPlayer instance;
    private Player player;
    private int track;
    private int loadedTrack = -1;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public final void select(int track) {
        // Only pauses here; the next play sees loadedTrack differ and closes this player before
        // loading.
        if (track != this.track) {
            stop();
        }
        this.track = track;
    }

    public final void playBackground() {
        close();
        play();
    }

    public final void play() {
        try {
            if (player == null || loadedTrack != track) {
                close();
                InputStream in = getClass().getResourceAsStream("/sound/" + track + ".mid");
                // Returning with player null lets a later play retry the load.
                if (in == null) {
                    return;
                }
                player = Manager.createPlayer(in, "audio/midi");
                if (player == null) {
                    return;
                }
                loadedTrack = track;
                player.realize();
                // A loop count of -1 repeats the track without end.
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Throwable ex) {
        }
    }

    public final void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Throwable ex) {
        }
    }

    private void close() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Throwable ex) {
        }
        // Clearing both fields forces the next play to reload from the resource.
        player = null;
        loadedTrack = -1;
    }
}
