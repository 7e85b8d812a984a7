package unnamed;

import multime.MultiME;

public class ExitDoor extends Actor
{
    static
    {
        MultiME.classLoaded("by");
    }

    public ExitDoor(boolean useSheet)
    {
        if (useSheet)
        {
            loadSheet("d", false, false);
        }
        else
        {
            setSprites(PrinceCanvas.exitDoorSprites);
        }
        // The door starts in state 2, where update() does nothing; only state 0 watches the
        // prince.
        transition(2, 0);
    }

    final void update()
    {
        // State 0: trigger when the prince is within 8 px of the level goal
        if (state == 0 && PrinceCanvas.prince.state != 11
                && PrinceCanvas.prince.x > PrinceCanvas.level.goalX - 8
                && PrinceCanvas.prince.x < PrinceCanvas.level.goalX + 8
                && PrinceCanvas.prince.y > PrinceCanvas.level.goalY - 8
                && PrinceCanvas.prince.y < PrinceCanvas.level.goalY + 8)
        {
            PrinceCanvas.prince.transition(40, -1);
            transition(1, 1);
            // Stores the ms elapsed since Level.startTime, taken once at the trigger.
            PrinceCanvas.runTime = System.currentTimeMillis() - Level.startTime;
            return;
        }

        // State 1: wait for the animation, then set game state 5
        if (state != 1) return;
        super.update();
        if (!isAnimDone()) return;
        PrinceCanvas.gameState = 5;
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("by");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
