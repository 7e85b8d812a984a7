package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import multime.MultiME;

/**
 * Sound management class.
 *
 *
 */
public class SoundManager {

    /**
     * Warning sound
     */
    private Player warningPlayer;
    /**
     * Death sound
     */
    private Player todPlayer;
    /**
     * Sound for level start
     */
    private Player startPlayer;
    /**
     * Sound for current weapon shot.
     */
    private Player shotPlayer;
    /**
     * Health sound
     */
    private Player healthPlayer;
    /**
     * Level complete Sound
     */
    private Player completePlayer;
    /**
     * Sound when an item was collected
     */
    private Player collectPlayer;
    /**
     * Plays the warning sound
     */
    public static final int SOUND_WARNING = 1;
    /**
     * Plays the level start sound
     */
    public static final int SOUND_START = 2;
    /**
     * Plays the death sound
     */
    public static final int SOUND_TOD = 3;
    /**
     * Sound when a item was collected
     */
    public static final int SOUND_COLLECT = 4;
    /**
     * Plays the same sound as SOUND_COLLECT
     */
    public static final int SOUND_COLLECT_ALT = 5;
    /**
     * Plays the level complete sound
     */
    public static final int SOUND_COMPLETE = 6;
    /**
     * Plays the shot sound
     */
    public static final int SOUND_SHOT = 7;
    /**
     * Singleton instance of the current SoundManager.
     */
    private static SoundManager instance = null;

    static {
        MultiME.classLoaded("bn");
    }

    /**
     * Singleton like instances of this class can only fetched from
     * getInstance().
     *
     * @see #getInstance()
     */
    private SoundManager() {
    }

    /**
     * Returns a reference to this class's instance.
     *
     * @return A valid SoundManager reference
     */
    public static SoundManager getInstance() {
        // Created lazily; no sound is loaded until loadSounds() is called.
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Loads all Sounds into memory.
     */
    public void loadSounds() {
        // All players are loaded in one try, so the first failure stops the rest and leaves them
        // null.
        try {
            warningPlayer = Manager.createPlayer(MultiME.getResourceAsStream(getClass(), "/warning.mid", "bn"), "audio/midi");
            // prefetch() already realizes the player, so the realize() call after it returns at
            // once.
            warningPlayer.prefetch();
            warningPlayer.realize();

            todPlayer = Manager.createPlayer(MultiME.getResourceAsStream(getClass(), "/tod.mid", "bn"), "audio/midi");
            todPlayer.prefetch();
            todPlayer.realize();

            startPlayer = Manager.createPlayer(MultiME.getResourceAsStream(getClass(), "/start.mid", "bn"), "audio/midi");
            startPlayer.prefetch();
            startPlayer.realize();

            shotPlayer = Manager.createPlayer(MultiME.getResourceAsStream(getClass(), "/schuss_short.mid", "bn"), "audio/midi");
            shotPlayer.prefetch();
            shotPlayer.realize();

            healthPlayer = Manager.createPlayer(MultiME.getResourceAsStream(getClass(), "/xx_health.mid", "bn"), "audio/midi");
            healthPlayer.prefetch();
            healthPlayer.realize();

            completePlayer = Manager.createPlayer(MultiME.getResourceAsStream(getClass(), "/complete.mid", "bn"), "audio/midi");
            completePlayer.prefetch();
            completePlayer.realize();

            collectPlayer = Manager.createPlayer(MultiME.getResourceAsStream(getClass(), "/xx_collect.mid", "bn"), "audio/midi");
            collectPlayer.prefetch();
            collectPlayer.realize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Play the specified sound
     *
     * @param mode The sound to play
     * @param volume The volume setting, 3 means no sound
     * @param loop Not used
     */
    public void play(int mode, int volume, boolean loop) {
        try {
            // Setting 3 mutes by skipping playback entirely; setVolume() also treats 3 and above
            // as silent.
            if (volume != 3) {
                // Stopping first means only one sound plays at a time.
                stopAll();

                if (mode == SOUND_WARNING) {
                    // Rewinds, since a stopped player would otherwise resume where it stopped.
                    warningPlayer.setMediaTime(0);
                    setVolume(warningPlayer, volume);
                    warningPlayer.start();
                } else if (mode == SOUND_START) {
                    startPlayer.setMediaTime(0);
                    setVolume(startPlayer, volume);
                    startPlayer.start();
                } else if (mode == SOUND_TOD) {
                    todPlayer.setMediaTime(0);
                    setVolume(todPlayer, volume);
                    todPlayer.start();
                } else if ((mode == SOUND_COLLECT) || (mode == SOUND_COLLECT_ALT)) {
                    collectPlayer.setMediaTime(0);
                    setVolume(collectPlayer, volume);
                    collectPlayer.start();
                } else if (mode == SOUND_COMPLETE) {
                    completePlayer.setMediaTime(0);
                    setVolume(completePlayer, volume);
                    completePlayer.start();
                } else if (mode == SOUND_SHOT) {
                    shotPlayer.setMediaTime(0);
                    setVolume(shotPlayer, volume);
                    shotPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops all sounds and frees associated memory
     */
    public void release() {
        // Players stop before deallocation. After deallocate() they stay realized, and a later
        // start() prefetches them again.
        stopAll();

        if (warningPlayer != null) {
            warningPlayer.deallocate();
        }

        if (todPlayer != null) {
            todPlayer.deallocate();
        }

        if (startPlayer != null) {
            startPlayer.deallocate();
        }

        if (shotPlayer != null) {
            shotPlayer.deallocate();
        }

        if (healthPlayer != null) {
            healthPlayer.deallocate();
        }

        if (completePlayer != null) {
            completePlayer.deallocate();
        }

        if (collectPlayer != null) {
            collectPlayer.deallocate();
        }
    }

    /**
     * Sets the volume of a player.
     *
     * @param p The player to set the volume
     * @param setting 0 = lower volume, 2 = raised volume, 3 or more = no sound
     */
    private void setVolume(Player p, int setting) {
        // Setting 1 leaves the level as it was last set on that player. The start sound gets a
        // lower raised level than the others.
        if (setting < 3) { // special case (no sound)
            VolumeControl volControl = (VolumeControl) p.getControl("VolumeControl");

            if (setting == 0) {
                volControl.setLevel(30);
            } else if (setting == 2) {
                if (p.equals(startPlayer)) {
                    volControl.setLevel(120);
                } else {
                    volControl.setLevel(200);
                }
            }
        }
    }

    /**
     * Stop any playing sound
     */
    public void stopAll() {
        try {
            // One try covers all players in a fixed order, so an exception from one ends the pass
            // and the players after it are not stopped.
            warningPlayer.stop();
            todPlayer.stop();
            startPlayer.stop();
            shotPlayer.stop();
            healthPlayer.stop();
            completePlayer.stop();
            collectPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bn");
        // Dropping the instance means the next getInstance() builds a new manager, which needs
        // loadSounds() again before play().
        instance = null;
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
