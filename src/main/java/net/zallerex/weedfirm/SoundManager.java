/*
 * Plays short game sound effects through one SoundPool and music through two MediaPlayers: a vinyl
 * track that plays once, and a separate looping track. play() does nothing until load() has filled
 * the pool and soundIds. release() tears down the pool and the vinyl player, and saves which track
 * was playing and where it had reached. Every volume comes from getVolume(), which combines the
 * mute preference with the music stream level. Vinyl start and end are posted as VinylEvent on the
 * default EventBus, and currentVinyl tracks the same state.
 */
package net.zallerex.weedfirm;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.thumbspire.weedfirmRP.R;

import java.util.HashMap;

import net.zallerex.weedfirm.event.VinylEvent;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public class SoundManager {
    public Context context;
    /**
     * Every raw resource that load() puts into the pool; play() silently skips any sound not
     * listed here.
     */
    public static final int[] soundResIds = new int[] {R.raw.abduction, R.raw.alien, R.raw.bell, R.raw.bong, R.raw.bonus, R.raw.burglary, R.raw.chalk, R.raw.charcoal, R.raw.cut, R.raw.door_close, R.raw.door_open, R.raw.earn, R.raw.fail, R.raw.fertilize, R.raw.knock_alien, R.raw.knock_hard_1, R.raw.knock_hard_2, R.raw.knock_medium, R.raw.knock_soft, R.raw.level_complete, R.raw.lighter, R.raw.magic, R.raw.ohyes, R.raw.oooh, R.raw.pay, R.raw.phone_deal, R.raw.phone_hangup, R.raw.phone_ring, R.raw.phone_take, R.raw.police, R.raw.popup, R.raw.punch, R.raw.safe_close, R.raw.safe_open, R.raw.scroll, R.raw.seeds, R.raw.shotgun, R.raw.smoke, R.raw.tap, R.raw.take, R.raw.vaporize, R.raw.vinyl, R.raw.warp, R.raw.watering, R.raw.zombie_door, R.raw.zombie_trick};
    public HashMap<Integer, Integer> soundIds = new HashMap<>();
    public SoundPool soundPool;
    public MediaPlayer musicPlayer;
    public MediaPlayer loopPlayer;

    /**
     * Raw resource ID of the vinyl track now playing, or 0 when none; isPlaying() and release()
     * read it.
     */
    public int currentVinyl;

    /**
     * Returns 0 when muted, otherwise the music stream's current level over its maximum, so 9 of
     * 15 gives 0.6; if any step throws it falls back to 1.
     */
    public float getVolume()  {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (GameActivity.preferences.getBoolean("mute", false))
                return 0;

            float volume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
            float maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );

            return volume/maxVolume;
        } catch(Exception e) {e.toString();}

        return 1;
    }

    public SoundManager(Context context) {
        // Keeps the application context, so the manager holds no reference to the activity it was
        // created from.
        this.context = context.getApplicationContext();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void createSoundPoolWithBuilder() {

        AudioAttributes attrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        SoundPool.Builder sndPoolBuilder = new SoundPool.Builder();
        sndPoolBuilder.setAudioAttributes(attrib).setMaxStreams(6);

        soundPool = sndPoolBuilder.build();
    }

    public void createSoundPoolWithConstructor() {
        //noinspection deprecation
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Builds the pool only once: a second call returns early while soundPool is set, and only
     * release() clears it. The builder is used on API 21 and later, the constructor below that,
     * and both allow six streams at once.
     */
    public void load() {

        try {
            if (soundPool != null)
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                createSoundPoolWithBuilder();
            } else {
                createSoundPoolWithConstructor();
            }

            for (int res : soundResIds)
                soundIds.put(res, soundPool.load(context, res, 0));

        } catch (Exception e) {e.toString();}
    }

    public void pause() {
        try {
            soundPool.autoPause();

            if (musicPlayer != null)
                musicPlayer.pause();
        } catch(Exception e) {e.toString();}
    }

    public void play(int resId) {
        try {
            // Does nothing before load() or after release(), and for IDs missing from soundResIds;
            // plays at priority 0, with no loop, at normal rate.
            if (soundPool != null && soundIds.containsKey(resId))
                soundPool.play(soundIds.get(resId), getVolume(), getVolume(), 0, 0, 1f);
        } catch(Exception e) {e.toString();}
    }

    /**
     * Replaces any current vinyl track: the old player is released first, then a new one starts
     * and a start event with true is posted.
     */
    public void playMusic(final int resId) {
        try {
            if (musicPlayer != null)
                musicPlayer.release();

            musicPlayer = MediaPlayer.create(context, resId);
            musicPlayer.setVolume(getVolume(), getVolume());
            musicPlayer.start();
            // When the track ends on its own, the vinyl state is cleared and a false event is
            // posted for the same resId.
            musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    currentVinyl = 0;
                    EventBus.getDefault().post(new VinylEvent(resId, false));

                    musicPlayer.release();
                    musicPlayer = null;
                }
            });

            // Reached only if creating and starting the player did not throw, so currentVinyl
            // names a track that actually started.
            currentVinyl = resId;
            EventBus.getDefault().post(new VinylEvent(resId, true));

        } catch (Exception e) {e.toString();}
    }

    /**
     * Runs alongside the vinyl player and is replaced the same way, but posts no events and leaves
     * currentVinyl alone; stopMusicLooped() ends it.
     */
    public void playMusicLooped(int resId) {
        try {
            if (loopPlayer != null)
                loopPlayer.release();

            loopPlayer = MediaPlayer.create(context, resId);
            loopPlayer.setVolume(getVolume(), getVolume());
            loopPlayer.setLooping(true);
            loopPlayer.start();
        } catch (Exception e) {e.toString();}
    }

    /**
     * Volume is set again before restarting, because the mute preference or the stream level may
     * have changed while paused.
     */
    public void resume() {
        try {
            soundPool.autoResume();
            if (musicPlayer != null) {
                musicPlayer.setVolume(getVolume(), getVolume());
                musicPlayer.start();
            }
        } catch(Exception e) {e.toString();}
    }

    /**
     * Setting soundPool to null lets a later load() rebuild the pool. The track is saved by
     * resource name, not numeric ID, along with its position in milliseconds; commit() writes
     * these before the player is released.
     */
    public void release() {
        if (soundPool != null)
            soundPool.release();
        soundPool = null;

        if (currentVinyl > 0)
            GameActivity.preferences.edit().putString("vinyl_playing", context.getResources().getResourceName(currentVinyl)).commit();
        else
            GameActivity.preferences.edit().putString("vinyl_playing", null).commit();

        if (musicPlayer != null) {
            GameActivity.preferences.edit().putInt("vinyl_current_time", musicPlayer.getCurrentPosition()).commit();
            musicPlayer.release();

            musicPlayer = null;
        }
    }

    public void stopMusicLooped() {
        try {
            if (loopPlayer != null) {
                loopPlayer.stop();
                loopPlayer.release();

                loopPlayer = null;
            }
        } catch(Exception e) {e.toString();}
    }

    public void updateVolume() {
        try {
            if (musicPlayer != null)
                musicPlayer.setVolume(getVolume(), getVolume());

            if (loopPlayer!= null)
                loopPlayer.setVolume(getVolume(), getVolume());
        } catch(Exception e) {e.toString();}
    }

    /**
     * Checks the tracked vinyl ID rather than the player, so a paused track still counts as
     * playing.
     */
    public boolean isPlaying() {
        return (currentVinyl != 0);
    }
}
