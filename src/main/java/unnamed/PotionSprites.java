/*
 * Builds an actor whose sprites come either from its own "PotionSprites" sheet or from the set
 * held in PrinceCanvas.potionSprites, as the constructor flag chooses.
 */
package unnamed;

import multime.MultiME;

/** Holder of a shared animation set, built once by PrinceCanvas.initActors. */
public class PotionSprites extends Actor
{
    static
    {
        MultiME.classLoaded("PotionSprites");
    }

    public PotionSprites(boolean useSheet)
    {
        if (useSheet)
        {
            loadSheet("PotionSprites", false, false);
        }
        else
        {
            setSprites(PrinceCanvas.potionSprites);
        }
    }

    /**
     * Repeats the static initializer's registration call, so the two must change together.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("PotionSprites");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
