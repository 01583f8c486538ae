// Replacement for the sage game engine's sound manager (not served by the registry), written from
// its callers.
package sage.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

import sage.GameEvent;

/**
 * Plays the sound a subclass gives for each game event, and a looping background music; whether
 * each is on is kept across starts.
 */
public abstract class SoundManager {

    private static final String PREFERENCES = "sound_manager";
    private static final String KEY_MUSIC = "music_enabled";
    private static final String KEY_SOUND = "sound_enabled";

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final SoundPool mSoundPool;
    private final Map<GameEvent, Integer> mSoundsMap = new HashMap<>();
    private MediaPlayer mBgPlayer;
    private boolean mMusicEnabled;
    private boolean mSoundEnabled;

    protected SoundManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mMusicEnabled = mPreferences.getBoolean(KEY_MUSIC, true);
        mSoundEnabled = mPreferences.getBoolean(KEY_SOUND, true);
        mSoundPool = new SoundPool.Builder().setMaxStreams(5).build();
        loadSounds();
    }

    /**
     * Loads each event's sound with loadEventSound.
     */
    protected abstract void loadSounds();

    protected abstract int getBackgroundMusic();

    protected void loadEventSound(GameEvent event, int rawRes) {
        mSoundsMap.put(event, mSoundPool.load(mContext, rawRes, 1));
    }

    public void playSoundForGameEvent(GameEvent event) {
        Integer soundId = mSoundsMap.get(event);
        if (mSoundEnabled && soundId != null) {
            mSoundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    public void toggleSoundStatus() {
        mSoundEnabled = !mSoundEnabled;
        mPreferences.edit().putBoolean(KEY_SOUND, mSoundEnabled).apply();
    }

    public void toggleMusicStatus() {
        mMusicEnabled = !mMusicEnabled;
        mPreferences.edit().putBoolean(KEY_MUSIC, mMusicEnabled).apply();
        if (mMusicEnabled) {
            resumeBgMusic();
        } else {
            pauseBgMusic();
        }
    }

    public boolean getMusicStatus() {
        return mMusicEnabled;
    }

    public void pauseBgMusic() {
        if (mBgPlayer != null && mBgPlayer.isPlaying()) {
            mBgPlayer.pause();
        }
    }

    public void resumeBgMusic() {
        if (!mMusicEnabled) {
            return;
        }
        if (mBgPlayer == null) {
            // create answers null where the device can't play the file
            mBgPlayer = MediaPlayer.create(mContext, getBackgroundMusic());
            if (mBgPlayer == null) {
                return;
            }
            mBgPlayer.setLooping(true);
        }
        mBgPlayer.start();
    }
}
