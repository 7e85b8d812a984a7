/*
 * Builds an Actor whose sprites come either from the "SwordSprites" sheet or from the set already
 * held in PrinceCanvas.swordSprites.
 */
package unnamed;

import multime.MultiME;

/** Holder of a shared animation set, built once by PrinceCanvas.initActors. */
public class SwordSprites extends Actor
{
    static
    {
        MultiME.classLoaded("SwordSprites");
    }

    public SwordSprites(boolean useSheet)
    {
        if (useSheet)
        {
            loadSheet("SwordSprites", false, false);
        }
        else
        {
            setSprites(PrinceCanvas.swordSprites);
        }
    }

    /**
     * Repeats the static initializer's registration with MultiME.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("SwordSprites");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
