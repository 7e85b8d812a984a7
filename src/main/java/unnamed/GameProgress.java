package unnamed;

import multime.MultiME;

/**
 * Story progress kept in the first ten bytes of the POP2RECORD record (PrinceGame loads, saves and resets it).
 */
public class GameProgress {

    static byte[] data;
    // Set by PrinceGame once hint 17 has been read.
    static boolean hintFinished;

    static {
        MultiME.classLoaded("GameProgress");
        data = new byte[10];
        hintFinished = false;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("GameProgress");
        data = new byte[10];
        hintFinished = false;
    }

    public static void staticSuperCleaningRoutine() {
        data = null;
        hintFinished = false;
    }
}
