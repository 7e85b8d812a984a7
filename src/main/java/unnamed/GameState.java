package unnamed;

import Game.GameCanvas2;

/**
 * GameMidlet's game: the engine of package Game on GameMidlet's MIDlet.
 */
public class GameState extends GameCanvas2 {
    public GameState() {
        super(GameMidlet.instance);
    }
}
