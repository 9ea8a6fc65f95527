package net.zallerex.weedfirm.util;

import com.deltadna.android.sdk.ImageMessage;

import net.zallerex.weedfirm.Game;

/**
 * Shows a prepared image message for the engagement that PopupEngageListener requested.
 */
public class ImagePrepareListener implements ImageMessage.PrepareListener {
    public final PopupEngageListener outer;

    public ImagePrepareListener(PopupEngageListener outer
    ) {
        this.outer = outer;
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onPrepared(ImageMessage msg) {
        Game game = outer.game;
        // The message is shown only while the game is running, at the position passed to
        // requestEngagePopup.
        if (game.isRunning) {
            msg.show(game, outer.position);
        }
    }
}
