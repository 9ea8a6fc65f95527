/*
 * Pause menu dialog that can only be built on a Game, since the constructor casts its context.
 * onCreate fills in the version label and wires each menu button to the matching Game handler, so
 * rotate, mute, new game, comics, feedback, achievements and leaderboards reuse the activity's
 * logic. show and both close paths tell the Game through its opened and closed hooks. The mute
 * icon is refreshed from the shared preferences on each show and after each mute tap.
 */
package net.zallerex.weedfirm;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

public class Pause
  extends Dialog
{
  public Game game;
  
  public Pause(Context context)
  {
    super(context);
    // Any other context type throws ClassCastException here.
    game = ((Game)context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }
  
  @Override
  public void hide()
  {
    // The close hooks run on every call, even if the dialog was not showing.
    super.hide();
    game.onDialogClosed();
    game.afterDialogClosed();
  }
  
  @Override
  public void dismiss()
  {
    // Back, cancel and outside taps end here too; the menu is shown again later, so its window is not
    // hidden first, but the close hooks run as in hide().
    boolean shown = isShowing();
    super.dismiss();
    if (shown) {
      game.onDialogClosed();
      game.afterDialogClosed();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pause);
    // Reads the session count from the default shared preferences.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
    
    // The leaderboards button is visible only when the stored session count is zero, and gone
    // otherwise.
    if (prefs.getInt("sessions", 0) == 0) {
      findViewById(R.id.leaderboards).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.leaderboards).setVisibility(View.GONE);
    }
    
    try
    {
      // Shows the versionName prefixed with "v."; if the lookup fails, the label keeps its layout
      // text.
      String versionName = game.getPackageManager().getPackageInfo(
        game.getPackageName(), 0).versionName;
      
      TextView version = (TextView)findViewById(R.id.version);
      version.setText("v." + versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        GameActivity.soundManager.play(R.raw.tap);
        // dismiss also runs the close hooks, because the dialog was showing.
        dismiss();
      }
    });
    
    findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        game.onRotate(v);
      }
    });
    findViewById(R.id.mute).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        // onMute flips the stored flag first, so updateMute reads the new value.
        game.onMute(v);
        updateMute();
      }
    });
    findViewById(R.id.newgame).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        game.onNewgame(v);
      }
    });
    findViewById(R.id.comics).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        game.onComics(v);
      }
    });
    findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        game.onFeedback(v);
      }
    });
    
    findViewById(R.id.achievements).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        game.onAchievements(v);
      }
    });
    
    findViewById(R.id.leaderboards).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        game.onLeaderboards(v);
      }
    });
  }
  
  @Override
  public void show()
  {
    // super.show creates the content on first display, so the views updateMute looks up exist by
    // then; the Game is notified after the window is up.
    super.show();
    game.onDialogOpened();
    game.afterDialogOpened();
    updateMute();
  }
  
  /**
   * Picks the icon from the shared mute flag.
   */
  public void updateMute() {
    if (GameActivity.preferences.getBoolean("mute", false)) {
      ((ImageButton)findViewById(R.id.mute)).setImageResource(R.drawable.ic_menu_muteon);
    }
    else {
      ((ImageButton)findViewById(R.id.mute)).setImageResource(R.drawable.ic_menu_muteoff);
    }
  }
}
