package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import multime.MultiME;

/**
 * Plays PrinceGame's sounds on its own thread: 0 hurt, 1 attack, 2 level start, 3 level won, 4 title and
 * menu, 5 ending (/snd0.mid to /snd5.mid). play and stop only leave a request, which run carries
 * out, so PrinceGame's thread never waits for the player and never sees its exceptions.
 */
public class SoundPlayer implements Runnable {

    static boolean running;
    static int soundCount;
    Player[] players;
    // The sound to start next, -1 for none
    int requested;
    boolean stopRequested;
    // The sound started last, -1 for none
    int current;

    static {
        MultiME.classLoaded("SoundPlayer");
        running = true;
        soundCount = 6;
    }

    public SoundPlayer() {
        requested = -1;
        current = -1;
    }

    /**
     * Creates one player per sound. A sound that is missing or cannot be played leaves its slot
     * null.
     */
    final void init() {
        players = new Player[soundCount];
        for (int i = 0; i < soundCount; i++) {
            try {
                InputStream in = MultiME.getResourceAsStream(getClass(), "/snd" + i + ".mid", "SoundPlayer");
                if (in != null) {
                    players[i] = Manager.createPlayer(in, "audio/midi");
                    players[i].realize();
                }
            } catch (Throwable t) {
                players[i] = null;
            }
        }
    }

    final synchronized void play(int sound) {
        stopRequested = true;
        requested = sound;
    }

    final synchronized void stop() {
        stopRequested = true;
        requested = -1;
    }

    public void run() {
        while (running) {
            int sound;
            boolean stopping;
            synchronized (this) {
                sound = requested;
                stopping = stopRequested;
                requested = -1;
                stopRequested = false;
            }
            if (stopping) {
                stopCurrent();
            }
            if (sound >= 0) {
                start(sound);
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
            }
        }
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                try {
                    if (players[i] != null) {
                        players[i].close();
                    }
                } catch (Throwable t) {
                }
            }
        }
    }

    private void stopCurrent() {
        if (current >= 0 && players != null && players[current] != null) {
            try {
                players[current].stop();
            } catch (Throwable t) {
            }
        }
        current = -1;
    }

    private void start(int sound) {
        if (players == null || sound >= players.length || players[sound] == null) {
            return;
        }
        try {
            Player player = players[sound];
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(PrinceGame.soundLevel == 1 ? 50 : 100);
            }
            player.setMediaTime(0L);
            player.start();
            current = sound;
        } catch (Throwable t) {
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("SoundPlayer");
        running = true;
        soundCount = 6;
    }

    public static void staticSuperCleaningRoutine() {
        running = false;
        soundCount = 0;
    }
}
