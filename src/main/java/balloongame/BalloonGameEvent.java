package balloongame;

import sage.GameEvent;

/**
 * The events the board raises: a piece fixed, a drag that fixed nothing, the puzzle solved.
 */
public enum BalloonGameEvent implements GameEvent {
    GoodSound,
    BadSound,
    WinSound
}
