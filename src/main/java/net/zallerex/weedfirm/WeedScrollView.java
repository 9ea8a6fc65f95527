/*
 * Horizontal scroller for the weed area that drives the room scroller in Game: each scroll
 * position is mapped proportionally onto the room view, and every touch is forwarded to it. After
 * each scroll it works out whether enough of the weed area lies to the right, then shows or hides
 * marker views on the three door photos according to each door's client tag. Scrolling past half
 * its width also marks the slide tutorial as done.
 */
package net.zallerex.weedfirm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.thumbspire.weedfirmRP.R;

public class WeedScrollView extends HorizontalScrollView {
    /**
     * Static, so it holds the context of the most recently constructed instance; the cast throws
     * if that context is not a Game.
     */
    public static Game game;

    public WeedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        game = ((Game) context);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        int roomRange = game.roomScrollView.findViewById(R.id.room_holder).getWidth() - getWidth();
        int weedRange = findViewById(R.id.weed_holder).getWidth() - getWidth();

        // Maps the position by the ratio of the two scroll ranges: with a room range of 500 and a
        // weed range of 1000, l = 400 becomes 400 × 500 / 1000 = 200. Multiplying before dividing
        // keeps integer precision.
        game.roomScrollView.scrollTo(roomRange * l / weedRange, 0);

        updateImportance();

        if ((l > (getWidth() / 2)) && (game.findViewById(R.id.hint_slide).getVisibility() == View.VISIBLE)) {
            GameActivity.preferences.edit().putBoolean("tutorial_slide", true).commit();
            game.findViewById(R.id.hint_slide).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        game.roomScrollView.dispatchTouchEvent(ev);

        // The room view always gets the event first. This view scrolls itself only when the room
        // view's status is NO_ACTION; otherwise the event is consumed here.
        if (game.roomScrollView.status == RoomScrollView.NO_ACTION)
            return super.onTouchEvent(ev);

        return true;
    }

    public void updateImportance() {
        // 1 while more than 100 px of the weed holder remains to the right: with a holder of 2000,
        // a view of 1000 and scrollX 850, 150 remains and gives 1; at scrollX 950, 50 remains and
        // gives 0.
        int weedVisible = (findViewById(R.id.weed_holder).getWidth() - getWidth() - getScrollX()) > 100 ? 1 : 0;

        Game.Clients client = (Game.Clients) game.roomScrollView.findViewById(R.id.door_photo_0).getTag();
        if ((client == Game.Clients.mr_malone || client == Game.Clients.jesus_jhamal || client == Game.Clients.alien) && weedVisible==1)
            game.findViewById(R.id.door_photo_i_0).setVisibility(View.VISIBLE);
        else
            game.findViewById(R.id.door_photo_i_0).setVisibility(View.GONE);

        client = (Game.Clients) game.roomScrollView.findViewById(R.id.door_photo_1).getTag();
        if ((client == Game.Clients.mr_malone || client == Game.Clients.jesus_jhamal || client == Game.Clients.alien) && weedVisible==1)
            game.findViewById(R.id.door_photo_i_1).setVisibility(View.VISIBLE);
        else
            game.findViewById(R.id.door_photo_i_1).setVisibility(View.GONE);

        client = (Game.Clients) game.roomScrollView.findViewById(R.id.door_photo_2).getTag();
        if ((client == Game.Clients.mr_malone || client == Game.Clients.jesus_jhamal || client == Game.Clients.alien) && weedVisible==1)
            game.findViewById(R.id.door_photo_i_2).setVisibility(View.VISIBLE);
        else
            game.findViewById(R.id.door_photo_i_2).setVisibility(View.GONE);

        // Zombie doors use the separate ii markers, so each door tag is read a second time here.
        client = (Game.Clients) game.roomScrollView.findViewById(R.id.door_photo_0).getTag();
        if ((client == Game.Clients.zombie) && weedVisible==1)
            game.findViewById(R.id.door_photo_ii_0).setVisibility(View.VISIBLE);
        else
            game.findViewById(R.id.door_photo_ii_0).setVisibility(View.GONE);

        client = (Game.Clients) game.roomScrollView.findViewById(R.id.door_photo_1).getTag();
        if ((client == Game.Clients.zombie) && weedVisible==1)
            game.findViewById(R.id.door_photo_ii_1).setVisibility(View.VISIBLE);
        else
            game.findViewById(R.id.door_photo_ii_1).setVisibility(View.GONE);

        client = (Game.Clients) game.roomScrollView.findViewById(R.id.door_photo_2).getTag();
        if ((client == Game.Clients.zombie) && weedVisible==1)
            game.findViewById(R.id.door_photo_ii_2).setVisibility(View.VISIBLE);
        else
            game.findViewById(R.id.door_photo_ii_2).setVisibility(View.GONE);

        game.hideAllBuySeeds();
        game.hideAllBuyFertilizer();
    }

    @Override
    public void fling(int velocityX) {
        // Halves the fling velocity, so a fling travels a shorter distance.
        super.fling(velocityX/2);
    }
}
