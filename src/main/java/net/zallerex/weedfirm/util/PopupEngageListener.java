package net.zallerex.weedfirm.util;

import com.deltadna.android.sdk.Engagement;
import com.deltadna.android.sdk.ImageMessage;
import com.deltadna.android.sdk.listeners.EngageListener;

import net.zallerex.weedfirm.Game;

/**
 * Turns an engagement response into an image popup. Engagement errors are ignored, so no popup
 * appears.
 */
public class PopupEngageListener implements EngageListener<Engagement> {
    public final DeltaDnaWrapper outer;
    public final Game game;
    public final int position;

    public PopupEngageListener(DeltaDnaWrapper outer,
                               Game game,
                               int position) {
        this.outer = outer;
        this.game = game;
        this.position = position;
    }
    @Override
    public void onCompleted(Engagement engagement) {
        // The result is null when the engagement holds no image message, and in that case nothing
        // is prepared.
        ImageMessage msg = ImageMessage.create(engagement);
        if (msg != null) {
            msg.prepare(new ImagePrepareListener(this));
        }
    }


    @Override
    public void onError(Throwable throwable) {
    }
}
