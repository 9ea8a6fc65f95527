/*
 * Turns touches on a horizontally scrolling room into drag-and-drop: five vinyl discs onto a
 * record player, and desk cash or weed onto a safe. onTouchEvent picks a drag target on
 * ACTION_DOWN and keeps it in status. ACTION_MOVE repositions the dragged view through
 * AbsoluteLayout params and opens or closes the safe, or shows or hides the spinning record.
 * ACTION_UP applies the drop through the hosting Game and the GameActivity preferences, then
 * resets status to NO_ACTION. Whether the safe is open lives in the static SAFE_OPENED, and
 * openSafe and closeSafe act only when that state changes.
 */
package net.zallerex.weedfirm;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.thumbspire.weedfirmRP.R;

public class RoomScrollView extends HorizontalScrollView {

    /**
     * Static, so every instance shares one safe state; it lets the image and sound change only on
     * a real open or close transition.
     */
    public static boolean SAFE_OPENED;
    /**
     * Drag-target codes stored in status; the five vinyl codes run 1 to 5, and NO_ACTION (0) is
     * also the field's default before any touch.
     */
    public static final int VINYL_0_DRAGGING = 1;
    public static final int VINYL_1_DRAGGING = 2;
    public static final int VINYL_2_DRAGGING = 3;
    public static final int VINYL_3_DRAGGING = 4;
    public static final int VINYL_4_DRAGGING = 5;
    public static final int CASH_DRAGGING = 6;
    public static final int WEED_DRAGGING = 7;
    public static final int NO_ACTION = 0;

    public Game game;
    /**
     * Set on ACTION_DOWN, read on ACTION_MOVE and ACTION_UP, and reset on every ACTION_UP; a down
     * that hits nothing leaves it unchanged.
     */
    public int status;

    public RoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated with a Game as its context, otherwise this cast throws
        // ClassCastException.
        game = (Game) context;
    }

    /**
     * Does nothing when already closed, so the repeated calls from ACTION_MOVE outside the safe
     * play the close sound once.
     */
    public final void closeSafe() {
        if (SAFE_OPENED) {
            SAFE_OPENED = false;
            final ImageView safe = (ImageView) findViewById(R.id.safe);
            safe.setImageResource(R.drawable.safe_close);
            GameActivity.soundManager.play(R.raw.safe_close);
        }
    }

    public final void openSafe() {
        if (!SAFE_OPENED) {
            SAFE_OPENED = true;
            final ImageView safe = (ImageView) findViewById(R.id.safe);
            safe.setImageResource(R.drawable.safe_open);
            GameActivity.soundManager.play(R.raw.safe_open);
        }
    }

    @Override
    public void fling(int velocityX) {
        // Passes zero velocity so the scroll stops where the finger lifts instead of coasting.
        super.fling(0);
    }

    /**
     * Cancels and resets the rotation before clearing it, so the next showPlayingVinyl starts a
     * fresh spin.
     */
    public void hidePlayingVinyl() {
        final Animation a = findViewById(R.id.vinyl).getAnimation();
        if (a != null) {
            a.cancel();
            a.reset();
        }
        findViewById(R.id.vinyl).clearAnimation();
        findViewById(R.id.vinyl).setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every view is looked up again on each event, so the layout must contain all of these
        // ids.
        RelativeLayout deskCashHolder = (RelativeLayout) findViewById(R.id.desk_cash_holder);
        RelativeLayout deskWeedHolder = (RelativeLayout) findViewById(R.id.desk_weed_holder);
        ImageView vinylImage = (ImageView) findViewById(R.id.vinyl_);
        ImageView safe = (ImageView) findViewById(R.id.safe);
        ImageView box = (ImageView) findViewById(R.id.box);
        ImageView player = (ImageView) findViewById(R.id.player);
        RelativeLayout vinylHolder = (RelativeLayout) findViewById(R.id.vinyl_holder);
        TextButton disc1 = (TextButton) findViewById(R.id.vinyl_0);
        TextButton disc2 = (TextButton) findViewById(R.id.vinyl_1);
        TextButton disc3 = (TextButton) findViewById(R.id.vinyl_2);
        TextButton disc4 = (TextButton) findViewById(R.id.vinyl_3);
        TextButton disc5 = (TextButton) findViewById(R.id.vinyl_4);

        Rect deskCashRect = new Rect();
        Rect deskWeedRect = new Rect();
        Rect safeRect = new Rect();
        Rect boxRect = new Rect();
        Rect playerRect = new Rect();
        Rect disc1Rect = new Rect();
        Rect disc2Rect = new Rect();
        Rect disc3Rect = new Rect();
        Rect disc4Rect = new Rect();
        Rect disc5Rect = new Rect();

        int[] disc1Pos = new int[2];
        int[] disc2Pos = new int[2];
        int[] disc3Pos = new int[2];
        int[] disc4Pos = new int[2];
        int[] disc5Pos = new int[2];

        // Hit rects are in parent coordinates, while the discs use their own visible rect plus
        // screen position, so each disc test moves the touch into that disc's local coordinates.
        deskCashHolder.getHitRect(deskCashRect);
        deskWeedHolder.getHitRect(deskWeedRect);
        safe.getHitRect(safeRect);
        box.getHitRect(boxRect);
        player.getHitRect(playerRect);

        disc1.getLocalVisibleRect(disc1Rect);
        disc2.getLocalVisibleRect(disc2Rect);
        disc3.getLocalVisibleRect(disc3Rect);
        disc4.getLocalVisibleRect(disc4Rect);
        disc5.getLocalVisibleRect(disc5Rect);

        disc1.getLocationOnScreen(disc1Pos);
        disc2.getLocationOnScreen(disc2Pos);
        disc3.getLocationOnScreen(disc3Pos);
        disc4.getLocationOnScreen(disc4Pos);
        disc5.getLocationOnScreen(disc5Pos);

        int[] cashPos = new int[2];
        deskCashHolder.getLocationOnScreen(cashPos);
        // Offset from raw screen y to parent y. Example: holder top 300 in its parent, 350 on
        // screen, gives cashY = -50, so raw y 400 maps to 350. The same offset is applied to every
        // target below.
        int cashY = deskCashRect.top - cashPos[1];

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Discs are tested first and only while the vinyl holder is visible; the first
                // match wins, so an overlapping later disc is never chosen.
                if (((disc1.getVisibility() == VISIBLE) && (vinylHolder.getVisibility() == VISIBLE) && (disc1Rect.contains((int) event.getRawX() + getScrollX() - disc1Pos[0], (int) event.getRawY() - disc1Pos[1])))) {
                    status = VINYL_0_DRAGGING;
                } else if ((disc2.getVisibility() == VISIBLE) && (vinylHolder.getVisibility() == VISIBLE) && (disc2Rect.contains((int) event.getRawX() + getScrollX() - disc2Pos[0], (int) event.getRawY() - disc2Pos[1]))) {
                    status = VINYL_1_DRAGGING;
                } else if ((disc3.getVisibility() == VISIBLE) && (vinylHolder.getVisibility() == VISIBLE) && (disc3Rect.contains((int) event.getRawX() + getScrollX() - disc3Pos[0], (int) event.getRawY() - disc3Pos[1]))) {
                    status = VINYL_2_DRAGGING;
                } else if ((disc4.getVisibility() == VISIBLE) && (vinylHolder.getVisibility() == VISIBLE) && (disc4Rect.contains((int) event.getRawX() + getScrollX() - disc4Pos[0], (int) event.getRawY() - disc4Pos[1]))) {
                    status = VINYL_3_DRAGGING;
                } else if ((disc5.getVisibility() == VISIBLE) && (vinylHolder.getVisibility() == VISIBLE) && (disc5Rect.contains((int) event.getRawX() + getScrollX() - disc5Pos[0], (int) event.getRawY() - disc5Pos[1]))) {
                    status = VINYL_4_DRAGGING;
                } else if (deskCashHolder.getVisibility() == VISIBLE && (deskCashRect.contains((int) event.getRawX() + getScrollX(), (int) event.getRawY() + cashY))) {
                    status = CASH_DRAGGING;
                } else if (deskWeedHolder.getVisibility() == VISIBLE && (deskWeedRect.contains((int) event.getRawX() + getScrollX(), (int) event.getRawY() + cashY))) {
                    status = WEED_DRAGGING;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if ((status == VINYL_0_DRAGGING) || (status == VINYL_1_DRAGGING) || (status == VINYL_2_DRAGGING) || (status == VINYL_3_DRAGGING) || (status == VINYL_4_DRAGGING)) {
                    // A disc dropped on the player starts its theme, lowers that disc's stored
                    // count by one with a read-modify-write commit, and completes its task.
                    if (playerRect.contains((int) event.getRawX() + getScrollX(), (int) event.getRawY() + cashY)) {
                        if (status == VINYL_0_DRAGGING) {
                            GameActivity.soundManager.playMusic(R.raw.theme_original);
                            GameActivity.preferences.edit().putInt("vinyl_0", GameActivity.preferences.getInt("vinyl_0", 0) - 1).commit();
                            game.taskComplete(Tasks.vinyl_0);
                        } else if (status == VINYL_1_DRAGGING) {
                            GameActivity.soundManager.playMusic(R.raw.theme_raggae);
                            GameActivity.preferences.edit().putInt("vinyl_1", GameActivity.preferences.getInt("vinyl_1", 0) - 1).commit();
                            game.taskComplete(Tasks.vinyl_1);
                        } else if (status == VINYL_2_DRAGGING) {
                            GameActivity.soundManager.playMusic(R.raw.theme_punk);
                            GameActivity.preferences.edit().putInt("vinyl_2", GameActivity.preferences.getInt("vinyl_2", 0) - 1).commit();
                            game.taskComplete(Tasks.vinyl_2);
                        } else if (status == VINYL_3_DRAGGING) {
                            GameActivity.soundManager.playMusic(R.raw.theme_dubstep);
                            GameActivity.preferences.edit().putInt("vinyl_3", GameActivity.preferences.getInt("vinyl_3", 0) - 1).commit();
                            game.taskComplete(Tasks.vinyl_3);
                        } else if (status == VINYL_4_DRAGGING) {
                            GameActivity.soundManager.playMusic(R.raw.theme_trance);
                            GameActivity.preferences.edit().putInt("vinyl_4", GameActivity.preferences.getInt("vinyl_4", 0) - 1).commit();
                            game.taskComplete(Tasks.vinyl_4);
                        }
                        // Runs once for any of the five discs, but only when the drop lands on the
                        // player.
                        game.achievementsIncrement(game.getString(R.string.achievement_dj));
                    }
                    // The dragged disc image is hidden whether or not the drop hit the player.
                    vinylImage.setVisibility(GONE);
                } else if (status == CASH_DRAGGING) {
                    // Cash on the safe empties the desk cash, completes the safe task, records the
                    // tutorial flag and hides the hint.
                    if ((safeRect.contains((int) event.getRawX() + getScrollX(), (int) event.getRawY() + cashY))) {
                        Game.setDeskCash(0);
                        game.taskComplete(Tasks.safe);
                        GameActivity.preferences.edit().putBoolean("tutorial_safe", true).commit();
                        findViewById(R.id.hint_safe).setVisibility(GONE);
                    }
                    // Desk, dashboard and safe are refreshed whether or not the drop hit, after
                    // any change made above.
                    game.updateDesk();
                    game.updateDashboard();
                    closeSafe();
                } else if (status == WEED_DRAGGING) {
                    if ((safeRect.contains((int) event.getRawX() + getScrollX(), (int) event.getRawY() + cashY))) {
                        // Weed on the safe only zeroes the desk weed; no task or tutorial flag is
                        // touched.
                        Game.setDeskWeed(0);
                    }
                    game.updateDesk();
                    game.updateDashboard();
                    closeSafe();
                }
                // Cleanup runs on every ACTION_UP, even when nothing was dragged.
                box.setClickable(true);
                findViewById(R.id.no_vinyl).setVisibility(GONE);
                vinylHolder.setVisibility(GONE);
                status = NO_ACTION;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if ((status == VINYL_0_DRAGGING) || (status == VINYL_1_DRAGGING) || (status == VINYL_2_DRAGGING) || (status == VINYL_3_DRAGGING) || (status == VINYL_4_DRAGGING)) {
                    final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) vinylImage.getLayoutParams();
                    // Density converts the dp offsets to pixels so the image sits left of and
                    // above the finger. Example: density 2, raw x 300, scroll 100 gives 300 + 100
                    // - 80 = 320.
                    params.x = (int) (event.getRawX() + getScrollX() - 40 * GameActivity.density);
                    params.y = (int) (event.getRawY() - 80 * GameActivity.density + cashY);
                    vinylImage.setLayoutParams(params);
                    if (playerRect.contains((int) event.getRawX() + getScrollX(), (int) event.getRawY() + cashY)) {
                        // A visible dragged image marks the first move inside the player, so the
                        // sound and spin start once and hiding the image stops repeats.
                        if (vinylImage.getVisibility() == VISIBLE) {
                            GameActivity.soundManager.play(R.raw.vinyl);
                            showPlayingVinyl();
                        }
                        vinylImage.setVisibility(GONE);
                    } else {
                        // Outside the player the spinning record is hidden only when no sound is
                        // still playing.
                        if (!GameActivity.soundManager.isPlaying()) {
                            hidePlayingVinyl();
                        }
                        vinylImage.setVisibility(VISIBLE);
                    }
                } else if (status == CASH_DRAGGING) {
                    final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) deskCashHolder.getLayoutParams();
                    // Cash uses a 50 by 90 dp offset from the finger; weed below uses 64 by 50 dp.
                    params.x = (int) (event.getRawX() + getScrollX() - 50 * GameActivity.density);
                    params.y = (int) (event.getRawY() - 90 * GameActivity.density + cashY);
                    deskCashHolder.setLayoutParams(params);
                    // Hovering over the safe opens it and leaving closes it; both calls are no-ops
                    // when the state already matches.
                    if ((safeRect.contains((int) event.getRawX() + getScrollX(), (int) event.getRawY() + cashY))) {
                        openSafe();
                    } else {
                        closeSafe();
                    }
                } else if (status == WEED_DRAGGING) {
                    final AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) deskWeedHolder.getLayoutParams();
                    params.x = (int) (event.getRawX() + getScrollX() - 64 * GameActivity.density);
                    params.y = (int) (event.getRawY() - 50 * GameActivity.density + cashY);
                    deskWeedHolder.setLayoutParams(params);
                    if ((safeRect.contains((int) event.getRawX() + getScrollX(), (int) event.getRawY() + cashY))) {
                        openSafe();
                    } else {
                        closeSafe();
                    }
                }
                break;
            }
        }
        // super.onTouchEvent is never called, so the superclass's own touch handling, including
        // drag scrolling, never sees these events.
        return true;
    }

    public void showPlayingVinyl() {
        // The rotation animation is loaded fresh on every call.
        final Animation vinylRotation = AnimationUtils.loadAnimation(game, R.anim.vinyl);
        findViewById(R.id.vinyl).startAnimation(vinylRotation);
        findViewById(R.id.vinyl).setVisibility(VISIBLE);
    }
}
