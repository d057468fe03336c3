/*
 * Plays short camera sound effects through one shared SoundPool of at most two streams, created
 * once per process through getInstance. The constructor captures the media volume as a fraction
 * and starts loading five raw samples asynchronously. Each play method runs only once some sample
 * has finished loading, sound is enabled and the playing flag is clear; only playFlashSound sets
 * that flag and only stopFlashSound clears it. Stream ids are kept so that flash and film-load
 * playback can be stopped. release frees the pool and drops the singleton, so the next getInstance
 * builds a new one.
 */
package camera.mujji.vintage.effect.digital.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import camera.mujji.vintage.effect.digital.R;

public class SoundPoolManager {
    /**
     * Shared instance; it is null before the first getInstance and again after release.
     */
    private static SoundPoolManager instance;
    private SoundPool soundPool;
    private int flashSoundId;
    /**
     * Stream ids returned by play, used by the stop methods. SoundPool returns 0 when playback
     * fails.
     */
    private int flashStreamId;
    private int photoShotStreanId;
    private int loadFilmStreamId;
    private int wheelScroolStreamId;
    private int wheelStopStreamId;
    private int photoSoundId;
    private final int loadSoundId;
    private final int scrollWheelSoundId;
    private final int readyWheelSoundId;
    private AudioManager audioManager;
    private float actualVolume;
    private float maxVolume;
    private float volume;
    /**
     * Gates every play method. playFlashSound sets it, and stopFlashSound must run before any
     * other sound can play.
     */
    private boolean playing = false;
    private boolean loaded = false;
    /**
     * Starts false, so nothing plays until setSoundEnabled(true) is called.
     */
    private boolean soundEnabled;

    private SoundPoolManager(Context context) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Fraction of the music stream's maximum, read once here. For example, volume 10 of a
        // maximum of 15 gives about 0.67, used for both channels. Later system volume changes are
        // not picked up.
        volume = actualVolume / maxVolume;

        // With two streams, a third concurrent play makes SoundPool stop a stream by priority;
        // here flash and load-film use priority 1, the others 2.
        int maxStreams = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
        } else {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Runs for each sample that finishes loading and sets loaded on the first one,
                // whatever its status.
                loaded = true;
            }
        });
        // load returns sample ids at once while decoding continues in the background, so play can
        // be attempted before loading finishes.
        flashSoundId = soundPool.load(context, R.raw.flash_sound, 1);
        photoSoundId = soundPool.load(context, R.raw.shutter_sound, 1);
        loadSoundId = soundPool.load(context, R.raw.load_film, 1);
        scrollWheelSoundId = soundPool.load(context, R.raw.wind, 1);
        readyWheelSoundId = soundPool.load(context, R.raw.wind_ready, 1);
    }

    /**
     * The instance is built lazily on the first call; later calls ignore their context and return
     * the same object.
     */
    public static SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }

    public void playFlashSound() {
        if (loaded && !playing && isSoundEnabled()) {
            // Loop count 0 plays the sample once at normal rate 1.
            flashStreamId = soundPool.play(flashSoundId, volume, volume, 1, 0, 1f);
            playing = true;
        }
    }

    public void stopFlashSound() {
        // Only stops when the flag is set, so calling it twice, or without a prior flash, does
        // nothing.
        if (playing) {
            soundPool.stop(flashStreamId);
            playing = false;
        }
    }

    public void playPhotoShot() {
        if (loaded && !playing && isSoundEnabled()) {
            photoShotStreanId = soundPool.play(photoSoundId, volume, volume, 2, 0, 1f);
            playing = false;
        }
    }

    public void playWheelScroll() {
        if (loaded && !playing && isSoundEnabled()) {
            wheelScroolStreamId = soundPool.play(scrollWheelSoundId, volume, volume, 2, 0, 1f);
            playing = false;
        }
    }
    public void playWheelStop() {
        if (loaded && !playing && isSoundEnabled()) {
            wheelStopStreamId = soundPool.play(readyWheelSoundId, volume, volume, 2, 0, 1f);
            playing = false;
        }
    }

    public void playLoadFilm() {
        if (loaded && !playing && isSoundEnabled()) {
            loadFilmStreamId = soundPool.play(loadSoundId, volume, volume, 1, 0, 1f);
            playing = false;
        }
    }

    public void playScrollSheel() {
        if (loaded && !playing && isSoundEnabled()) {
            loadFilmStreamId = soundPool.play(loadSoundId, volume, volume, 1, 0, 1f);
            playing = false;
        }
    }

    public void stopLoadFilm() {
        // 0 marks no active stream, so a repeated stop does nothing.
        if (loadFilmStreamId != 0) {
            soundPool.stop(loadFilmStreamId);
            loadFilmStreamId = 0;
        }
    }

    /**
     * Unloads the flash and shutter samples and then releases the pool, which frees all of its
     * samples and streams.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.unload(flashSoundId);
            soundPool.unload(photoSoundId);
            soundPool.release();
            soundPool = null;
        }

        // Cleared even when the pool was already null, so the next getInstance builds a fresh
        // manager with a new pool.
        instance = null;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
