/*
 * Plays MIDI tracks from /res/<name>.mid through one Player held in a static field, so every Music
 * instance shares it. Each call except playerUpdate does nothing unless PlaneCanvas.musicOn is 1.
 * play and playLoop create the Player from trackNames only when none is held, so switching tracks
 * needs release first, which stops, frees and clears it. As the Player's listener, playerUpdate
 * rewinds it when a track ends.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Music implements PlayerListener {
    public static Player player = null;
    /**
     * Indexes 0 to 6 passed to play and playLoop pick a name here, and several indexes share the
     * same file.
     */
    public String[] trackNames = new String[]{"2", "3", "4", "2", "1", "2", "over"};

    public final void loadTrack(String name) {
        if (PlaneCanvas.musicOn == 1) {
            InputStream input = this.getClass().getResourceAsStream((new StringBuffer()).append("/res/").append(name).append(".mid").toString());

            try {
                // a missing track leaves player null: play and playLoop then stay silent
                if (input != null) {
                    player = Manager.createPlayer(input, "audio/midi");
                    player.addPlayerListener(this);
                }
            } catch (MediaException e) {
            } catch (IOException e) {
            }
        }

    }

    public final void play(int index) {
        if (PlaneCanvas.musicOn == 1) {
            if (player == null) {
                // With a Player already held, index is ignored and the held track starts again.
                this.loadTrack(this.trackNames[index]);
            }

            try {
                if (player != null) {
                    player.start();
                }
            } catch (MediaException e) {
            }
        }

    }

    public final void stop() {
        if (PlaneCanvas.musicOn == 1 && player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                System.out.println((new StringBuffer()).append("4:").append(e).toString());
            }
        }

    }

    public final void playLoop(int index, int count) {
        if (PlaneCanvas.musicOn == 1) {
            if (player == null) {
                this.loadTrack(this.trackNames[index]);
            }

            try {
                if (player != null) {
                    player.realize();
                    player.prefetch();
                    // The loop count is set before start because a started Player rejects changes
                    // to it; -1 repeats without end.
                    player.setLoopCount(count);
                    player.start();
                }
            } catch (MediaException e) {
            }
        }

    }

    public final void release(int index) {
        if (PlaneCanvas.musicOn == 1) {
            if (player != null) {
                try {
                    // A MediaException from any of these steps skips the rest, leaving player
                    // non-null.
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                } catch (MediaException e) {
                }
            }

        }
    }

    public final void playerUpdate(Player source, String event, Object eventData) {
        // rewind when a track ends
        if (event.equals("endOfMedia")) {
            try {
                // Rewinding lets the next start replay from the beginning.
                source.setMediaTime(0L);
            } catch (MediaException e) {
            }
        }

    }
}
