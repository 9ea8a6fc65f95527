/*
 * Message dialog that shows one of three sections, an error text, an ok text or a bonus item card,
 * on top of any Context. show displays the window and hides all three sections, and each show*
 * method calls it and then reveals just its own section, so a reused Popup starts clean. When the
 * context is a Game, opening and closing call its dialog hooks. show does nothing for a finishing
 * activity, and the int variants and bonus items also play a sound.
 */
package net.zallerex.weedfirm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.thumbspire.weedfirmRP.R;

public class Popup extends Dialog
{
  public Context context;
  
  public Popup(Context context)
  {
    super(context);
    this.context = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }
  
  @Override
  public void hide()
  {
    super.hide();
    
    // Close hooks run only when the context is a Game; any other context just hides.
    if ((context instanceof Game)) {
      ((Game)context).onDialogClosed();
      ((Game)context).afterDialogClosed();
    }
  }
  
  @Override
  public void dismiss()
  {
    // Back, cancel and outside taps end here too, and run the close hooks as hide() does.
    boolean shown = isShowing();
    super.dismiss();
    if (shown && (context instanceof Game)) {
      ((Game)context).onDialogClosed();
      ((Game)context).afterDialogClosed();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.popup);
    
    // Runs in onCreate, once the window has its content.
    setFullScreenMode();
    
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        GameActivity.soundManager.play(R.raw.tap);
        dismiss();
      }
    });
  }
  
  public void setFullScreenMode()
  {
    // On Android 11 and above the window is laid out edge to edge; older versions get a fixed set
    // of system UI flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      getWindow().setDecorFitsSystemWindows(false);
    } else {
      getWindow().getDecorView().setSystemUiVisibility(7942);
    }
  }
  
  @Override
  public void show()
  {
    // Returns before showing when the owning activity is finishing, so no window is added for a
    // closing screen and no hooks run.
    if (((context instanceof Activity)) && 
      (((Activity)context).isFinishing())) {
      return;
    }
    
    super.show();
    if ((context instanceof Game)) {
      ((Game)context).onDialogOpened();
      ((Game)context).afterDialogOpened();
    }
    
    // All sections start hidden, and the caller reveals one.
    findViewById(R.id.error).setVisibility(View.GONE);
    findViewById(R.id.ok).setVisibility(View.GONE);
    findViewById(R.id.item).setVisibility(View.GONE);
  }
  
  /**
   * The String variants play no sound; the int variants below also play the popup sound.
   */
  public void showError(String string) {
    show();
    
    TextView error = (TextView)findViewById(R.id.error);
    
    // The null check covers a layout without this view; the text is set before the view is made
    // visible.
    if (error != null) {
      error.setText(string);
      findViewById(R.id.error).setVisibility(View.VISIBLE);
    }
  }
  
  public void showOk(String string) {
    show();
    
    TextView ok = (TextView)findViewById(R.id.ok);
    
    if (ok != null) {
      ok.setText(string);
      ok.setVisibility(View.VISIBLE);
    }
  }
  
  public void showError(int stringId) {
    show();
    GameActivity.soundManager.play(R.raw.popup);
    
    TextView error = (TextView)findViewById(R.id.error);
    
    if (error != null) {
      error.setText(stringId);
      findViewById(R.id.error).setVisibility(View.VISIBLE);
    }
  }
  
  public void showOk(int stringId) {
    show();
    GameActivity.soundManager.play(R.raw.popup);
    
    TextView ok = (TextView)findViewById(R.id.ok);
    
    if (ok != null) {
      ok.setText(stringId);
      ok.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Shows a bonus card with the item's picture, title and description, plus a message naming the
   * bonus kind; the four wrappers below differ only in that message.
   */
  public final void showBonusItem(ShopItem item, int messageId) {
    show();
    GameActivity.soundManager.play(R.raw.bonus);
    
    View itemView = findViewById(R.id.item);
    
    if (itemView != null) {
      itemView.setVisibility(View.VISIBLE);
      
      // The item's drawable is looked up by its sku
      int imageId = context.getResources().getIdentifier(item.sku, "drawable", context.getPackageName());
      
      ImageView iv = (ImageView)findViewById(R.id.pic);
      // getIdentifier returns 0 when no drawable matches the sku.
      iv.setImageResource(imageId);
      
      TextViewNormal tv = (TextViewNormal)findViewById(R.id.bonus);
      tv.setText(messageId);
      
      tv = (TextViewNormal)findViewById(R.id.title);
      tv.setText(item.titleId);
      
      tv = (TextViewNormal)findViewById(R.id.descr);
      tv.setText(item.descrId);
    }
  }
  
  public void showValentineItem(ShopItem item) {
    showBonusItem(item, R.string.valentine_bonus);
  }
  
  public void showDailyItem(ShopItem item) {
    showBonusItem(item, R.string.daily_bonus);
  }
  
  public void showAdBonusItem(ShopItem item) {
    showBonusItem(item, R.string.ad_bonus);
  }
  
  public void showChristmasItem(ShopItem item) {
    showBonusItem(item, R.string.christmas_bonus);
  }
}
