/*
 * Extends the engine's sound manager with this game's clips: each of the three balloon game events
 * is bound to its own raw sound, and one raw track is named as background music.
 */
package balloongame;

import android.content.Context;

import com.ixvoro.princess.puzzle.R;

import sage.sound.SoundManager;

/**
 * The board's and the balloon game's sounds, and their background music.
 */
public class BalloonsSoundManager extends SoundManager {

    public BalloonsSoundManager(Context context) {
        super(context);
    }

    @Override
    protected void loadSounds() {
        loadEventSound(BalloonGameEvent.GoodSound, R.raw.good);
        loadEventSound(BalloonGameEvent.BadSound, R.raw.bad);
        loadEventSound(BalloonGameEvent.WinSound, R.raw.win);
    }

    @Override
    protected int getBackgroundMusic() {
        // The raw resource id the base class takes as its music.
        return R.raw.music;
    }
}
