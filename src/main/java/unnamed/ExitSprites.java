/*
 * Holds an animation set for exits: it reads the ExitSprites set by name or copies another
 * holder's.
 */
package unnamed;

import multime.MultiME;

/** Holder of a shared animation set, built once by PrinceCanvas.initActors. */
public class ExitSprites extends Actor
{
    static
    {
        MultiME.classLoaded("ExitSprites");
    }

    public ExitSprites(boolean useSheet)
    {
        if (useSheet)
        {
            loadSheet("ExitSprites", false, false);
        }
        else
        {
            // Takes only the set and image slot of PrinceCanvas.exitSprites.
            setSprites(PrinceCanvas.exitSprites);
        }
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("ExitSprites");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
