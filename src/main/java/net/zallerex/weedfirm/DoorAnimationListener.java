/*
 * Waits for a client's door-leaving animation to end. For the four special clients it then starts
 * the matching game event: burglary, police, abduction or zombie. Then it hides and untags the
 * photo and text views, which frees the door for the next knock.
 */
package net.zallerex.weedfirm;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

public class DoorAnimationListener implements Animation.AnimationListener {
    private final Game game;
    private final Game.Clients client;
    private final ImageButton button;
    private final TextViewScript script;

    @Override
    public void onAnimationEnd(Animation animation) {
        // special client trigger their events when leaving the door
        if (client == Game.Clients.jesus_jhamal) {
            game.burglary();
        }
        if (client == Game.Clients.mr_malone) {
            game.police();
        }
        if (client == Game.Clients.alien) {
            game.abduction();
        }
        if (client == Game.Clients.zombie) {
            game.zombie();
        }
        // With both tags cleared, findViewWithTag no longer finds this client, and the next
        // knockOnDoor on this door takes the empty-door branch.
        button.setVisibility(View.GONE);
        script.setVisibility(View.GONE);
        button.setTag(null);
        script.setTag(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    public DoorAnimationListener(Game game, Game.Clients client, ImageButton button, TextViewScript script) {
        this.game = game;
        this.client = client;
        this.button = button;
        this.script = script;
    }
}
