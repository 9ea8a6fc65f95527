package net.zallerex.weedfirm;

import android.app.Dialog;
import android.content.Context;

/**
 * Superclass of the game's full-screen dialogs (Client, Shop, Cash). Each time one of them closes
 * it requests the app ad through Game.postShowAds(); the freebie limits decide whether one shows.
 * The ad is only requested when the dialog was built with a Game, since Cash can also be built
 * with another GameActivity.
 */
public class DialogWithAds extends Dialog
{
  /**
   * The context the dialog was built with; getContext() gives a themed wrapper instead.
   */
  public Context context;
  
  public DialogWithAds(Context context)
  {
    super(context);
    this.context = context;
  }
  
  @Override
  public void hide()
  {
    boolean closing = isShowing();
    super.hide();
    if (closing) {
      requestAds();
    }
  }
  
  @Override
  public void dismiss()
  {
    boolean closing = isShowing();
    super.dismiss();
    if (closing) {
      requestAds();
    }
  }
  
  public final void requestAds()
  {
    if ((context instanceof Game)) {
      ((Game)context).postShowAds();
    }
  }
}
