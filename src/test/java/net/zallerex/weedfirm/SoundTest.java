/*
 * Robolectric tests that drive the game's SoundManager through the running activity. Setup makes
 * every media source last one second, sets the music stream to 9, launches the game and waits for
 * the sound pool to load every effect. The first test follows the looped intro theme, a tap
 * effect, a single vinyl track and the pause dialog's mute. The second checks that a new track
 * releases the previous player, that a finished track clears its state, and that stopping the loop
 * releases it. Volumes are read from the Robolectric shadows of the players and pool.
 */
package net.zallerex.weedfirm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.thumbspire.weedfirmRP.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sound: effects through the pool, vinyl and looped music, mute and volume. */
public class SoundTest extends GameTestBase
{
  private Game game;
  private SoundManager sound;

  @Before
  public void startGame() throws InterruptedException
  {
    // Every source reports a 1000 ms duration and no preparation delay, so tracks start at once
    // and end after one second of idle time.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
    game = launch(null);
    sound = GameActivity.soundManager;
    // Polls at most 200 times, 50 ms apart, which is about ten seconds, until an id exists for
    // every effect resource; the assert then fails setup if loading took longer.
    for (int wait = 0; wait < 200 && sound.soundIds.size() < SoundManager.soundResIds.length; wait++) Thread.sleep(50);
    assertEquals(SoundManager.soundResIds.length, sound.soundIds.size()); // loaded off the main thread
  }

  @Test
  public void effectsMusicAndMuteFollowTheGame()
  {
    startNext(game, ComixIntro.class); // the intro's theme loops
    MediaPlayer loop = sound.loopPlayer;
    assertEquals(R.raw.theme_instrumental, shadowOf(loop).getSourceResId());
    assertTrue(loop.isPlaying());
    assertTrue(loop.isLooping());
    assertEquals(0.6f, shadowOf(loop).getLeftVolume(), 1e-6f); // 9 of the music stream's 15

    game.onSettings(null);
    ShadowSoundPool pool = shadowOf(sound.soundPool);
    // Opening settings plays the tap effect once, at the same 0.6 as the music.
    assertEquals(1, pool.getResourcePlaybacks(R.raw.tap).size());
    assertEquals(0.6f, pool.getResourcePlaybacks(R.raw.tap).get(0).leftVolume, 1e-6f);

    sound.playMusic(R.raw.theme_punk);
    assertTrue(sound.isPlaying());
    assertTrue(sound.musicPlayer.isPlaying());
    assertFalse(sound.musicPlayer.isLooping());
    assertEquals(View.VISIBLE, game.findViewById(R.id.vinyl).getVisibility());

    game.pauseDialog.findViewById(R.id.mute).performClick();
    assertEquals(0f, shadowOf(sound.musicPlayer).getLeftVolume(), 0f);
    assertEquals(0f, shadowOf(loop).getRightVolume(), 0f);
    game.pauseDialog.findViewById(R.id.back).performClick();
    // The mute and back clicks bring the taps to three; the last one is played after muting.
    assertEquals(3, pool.getResourcePlaybacks(R.raw.tap).size());
    assertEquals(0f, pool.getResourcePlaybacks(R.raw.tap).get(2).leftVolume, 0f); // muted effects
  }

  @Test
  public void aTrackReplacesTheLastAndEndsOnItsOwn()
  {
    sound.playMusic(R.raw.theme_punk);
    MediaPlayer first = sound.musicPlayer;
    sound.playMusic(R.raw.theme_trance);
    // Starting a second track releases the first player, which the shadow reports as END.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    assertEquals(R.raw.theme_trance, sound.currentVinyl);

    // Two seconds of idle time pass the one-second duration, so the completion handling clears the
    // vinyl id, drops the player and hides the vinyl view.
    idle(2); // the one-second track runs out
    assertEquals(0, sound.currentVinyl);
    assertNull(sound.musicPlayer);
    assertFalse(sound.isPlaying());
    assertEquals(View.GONE, game.findViewById(R.id.vinyl).getVisibility());

    sound.playMusicLooped(R.raw.theme_disco);
    MediaPlayer loop = sound.loopPlayer;
    sound.stopMusicLooped();
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
    assertNull(sound.loopPlayer);
  }
}
