package net.zallerex.weedfirm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.thumbspire.weedfirmRP.R;

/**
 * Consent dialog that the intro comic shows before it starts. Accepting stores "consent_given",
 * so the intro starts at once next time; leaving the dialog any other way starts nothing.
 */
public class Disclaimer extends Dialog
{
  public ComixIntro intro;
  
  public Disclaimer(ComixIntro intro)
  {
    super(intro);
    this.intro = intro;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.disclaimer);
    
    findViewById(R.id.accept).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        GameActivity.soundManager.play(R.raw.tap);
        GameActivity.preferences.edit().putBoolean("consent_given", true).commit();
        dismiss();
        intro.start();
      }
    });
  }
}
