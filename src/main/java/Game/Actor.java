package Game;

/**
 * What a Mover follows: a position in 16.16 fixed point, the facing side (flags bit 0 set = faces
 * left) and a vertical offset that moves the aim when positive.
 */
final class Actor {
    int posX, posY;
    int flags;
    int verticalOffset;
}
