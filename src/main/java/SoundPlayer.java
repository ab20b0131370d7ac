import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Plays the game's effects (WAV) and level music (MIDI) from the jar through MIDP media. One
 * Player at a time: starting a sound frees the one before. Media errors are caught here, so the
 * game goes on without sound.
 */
public class SoundPlayer {
    public static final int TRUTH = 0;
    public static final int DARE = 1;
    public static final int BOMB = 2;
    public static final int WILD = 3;
    public static final int TIMER = 4;
    public static final int EXPLOSION = 5;
    /**
     * Passed to playMusic instead of a music choice: plays again the music that played last.
     */
    public static final int RESUME = -1;
    private static final String[] effects = {"/truth.wav", "/dare.wav", "/bomb.wav", "/wild.wav", "/timer.wav", "/explosion.wav"};
    private static int lastMusic = 0;
    private MIDlet midlet;
    private Player player = null;

    public SoundPlayer(MIDlet midlet) {
        this.midlet = midlet;
    }

    public void play(int sound) {
        start(effects[sound], "audio/x-wav", 1);
    }

    /**
     * loops is the number of times to play, -1 for ever.
     */
    public void playLoop(int sound, int loops) {
        start(effects[sound], "audio/x-wav", loops);
    }

    /**
     * Plays the music of choice 0 to 3, or RESUME.
     */
    public void playMusic(int choice, int loops) {
        if (choice != RESUME) {
            lastMusic = choice;
        }
        start(new StringBuffer().append("/music").append(lastMusic).append(".mid").toString(), "audio/midi", loops);
    }

    private void start(String resource, String type, int loops) {
        release();
        try {
            InputStream stream = this.midlet.getClass().getResourceAsStream(resource);
            this.player = Manager.createPlayer(stream, type);
            if (loops != 1) {
                this.player.setLoopCount(loops);
            }
            this.player.start();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("sound exception: ").append(resource).append(" ").append(e).toString());
        }
    }

    public void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("sound exception: ").append(e).toString());
        }
    }

    /**
     * Frees the player. Closing waits for the host's audio thread to finish, which can take a
     * while, so it runs on a thread of its own and the game loop goes on.
     */
    public void release() {
        final Player old = this.player;
        this.player = null;
        if (old != null) {
            new Thread() {
                public void run() {
                    try {
                        old.stop();
                        old.close();
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("sound exception: ").append(e).toString());
                    }
                }
            }.start();
        }
    }
}
