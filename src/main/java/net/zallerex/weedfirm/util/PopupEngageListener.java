/*
 * Receives the deltaDNA engagement for a popup request and, when ImageMessage.create yields a
 * message, prepares it with an ImagePrepareListener that reads game and requestCode back from this
 * object to show it. Engagement errors are ignored.
 */
package net.zallerex.weedfirm.util;

import com.deltadna.android.sdk.Engagement;
import com.deltadna.android.sdk.ImageMessage;
import com.deltadna.android.sdk.listeners.EngageListener;

import net.zallerex.weedfirm.Game;

public class PopupEngageListener implements EngageListener<Engagement> {
    public final DeltaDnaWrapper wrapper;
    public final Game game;
    public final int requestCode;

    public PopupEngageListener(DeltaDnaWrapper wrapper,
                               Game game,
                               int requestCode) {
        this.wrapper = wrapper;
        this.game = game;
        this.requestCode = requestCode;
    }
    @Override
    public void onCompleted(Engagement engagement) {
        ImageMessage msg = ImageMessage.create(engagement);
        if (msg != null) {
            msg.prepare(new ImagePrepareListener(this));
        }
    }


    @Override
    public void onError(Throwable throwable) {
    }
}
