package net.zallerex.weedfirm.util;

import com.deltadna.android.sdk.ImageMessage;

import net.zallerex.weedfirm.Game;

/**
 * Shows a prepared image message for the engagement that PopupEngageListener requested.
 */
public class ImagePrepareListener implements ImageMessage.PrepareListener {
    public final PopupEngageListener engageListener;

    public ImagePrepareListener(PopupEngageListener engageListener
    ) {
        this.engageListener = engageListener;
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onPrepared(ImageMessage msg) {
        Game game = engageListener.game;
        // The message is shown only while the game is running, with the request code passed to
        // requestEngagePopup.
        if (game.isRunning) {
            msg.show(game, engageListener.requestCode);
        }
    }
}
