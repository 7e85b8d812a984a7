package unnamed;

import multime.MultiME;

public class BladeTrap extends Actor {

    static {
        MultiME.classLoaded("Z");
    }
    
    /**
     * useSheet selects a sprite loaded by name, otherwise the canvas's shared blade sprites are used.
     * Either way the object takes no collisions and does not fall.
     */
    public BladeTrap(boolean useSheet) {
        if (useSheet) {
            loadSheet("b", false, false);
        } else {
            setSprites(PrinceCanvas.bladeSprites);
        }
        collides = false;
        falls = false;
    }
    
    final void update() {
        super.update();
        if (isIdle()) {
            return;
        }
        // Faces 0 while the prince is in state 11 or stands to the right, else 1.
        if (PrinceCanvas.prince.state == 11) {
            facing = 0;
        } else if (PrinceCanvas.prince.x > x) {
            facing = 0;
        } else {
            facing = 1;
        }
        int count = PrinceCanvas.level.actorCount;
        // Only sequence 0 damages actors.
        if (sequence != 0) {
            return;
        }
        for (int index = 0; index < count; index++) {
            Actor actor = PrinceCanvas.level.actors[index];
            int actorX = actor.x;
            int actorY = actor.y;
            if (actor.health <= 0) {
                continue;
            }
            // Any live actor strictly inside x-8..x+2 and y-8..y+3 is hit. An invulnerable actor
            // there ends the whole check for this update.
            if (actorX > x - 8 && actorX < x + 2 && actorY > y - 8 && actorY < y + 3) {
                if (PrinceCanvas.level.actors[index].invulnerable) {
                    return;
                }
                actor.hit();
                continue;
            }
            // the prince's attack widens the reach on the side he faces
            int leftReach = 8;
            int rightReach = 2;
            // For the actor at index 0, while the prince attacks, the box reaches x-16 when his
            // facing is 0 and x+12 otherwise.
            if (index == 0 && PrinceCanvas.prince.attacking) {
                if (PrinceCanvas.prince.facing == 0) {
                    leftReach = 16;
                } else {
                    rightReach = 12;
                }
            }
            if (actorX > x - leftReach && actorX < x + rightReach && actorY > y - 8 && actorY < y + 3) {
                actor.hit();
            }
        }
    }
    
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Z");


    }
    
    public static void staticSuperCleaningRoutine() {
        
        
    }
}
