/*
 * An Actor whose animation set comes from its own "GuardSprites" sheet when useSheet is true, or
 * otherwise reuses the set already held in PrinceCanvas.guardSprites.
 */
package unnamed;

import multime.MultiME;

/** Holder of a shared animation set, built once by PrinceCanvas.initActors. */
public class GuardSprites extends Actor
{
    static
    {
        MultiME.classLoaded("GuardSprites");
    }

    public GuardSprites(boolean useSheet)
    {
        if (useSheet)
        {
            loadSheet("GuardSprites", false, false);
        }
        else
        {
            setSprites(PrinceCanvas.guardSprites);
        }
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("GuardSprites");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
