/*
 * Presents one visiting client as a full-screen dialog on top of the Game activity and handles
 * every action the player can take with that visitor. showClient loads the client's string array,
 * builds a first Deal (fixed formulas for four special visitors, otherwise a random pick from the
 * array), resets all buttons and overlays, and calls updateButtons to show the actions that fit
 * this client, its price and the saved preference flags. The click listeners wired in onCreate
 * move XP, cash and weed through game.transaction, record task and preference flags, flash the
 * bonus overlay and start an animation whose end listener calls hide. The smoking actions loop
 * back into the deal flow: after the smoke fades in, a new Deal is drawn from a later block of the
 * same array and shown. The fields client, deal and amount carry state from showClient and
 * updateButtons into the listeners.
 */
package net.zallerex.weedfirm;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.thumbspire.weedfirmRP.R;

import java.util.ArrayList;
import java.util.Random;

import net.zallerex.weedfirm.Game.Clients;
import net.zallerex.weedfirm.freebie.Freebie;

/**
 * The dialog is reused rather than rebuilt: hide keeps the instance, so onCreate wires the views
 * once and showClient must undo whatever the previous visit changed.
 */
public class Client extends DialogWithAds {
    /**
     * String array named after the client. Index 0 is the displayed name, 2 to 8 are base deals, 9
     * to 16 are extra deals unlocked in pairs, 17 to 23 are joint deals, 24 to 28 are bong deals
     * and 29 to 33 are vaporize deals, each in the "phrase|weed=cash" form that parseDeal reads.
     * Special clients use entries from index 2 as plain phrases.
     */
    public String[] clientStrings;
    /**
     * Set by showClient. Nearly every listener and updateButtons branch on it.
     */
    public Clients client;
    /**
     * Static, so it outlives any one dialog instance. show sets it and hide clears it.
     */
    public static boolean isShowing;
    /**
     * Current offer. showClient replaces it, and so does the end of each smoke fade-in. The sell,
     * trade and trick listeners read its cash and weed at click time.
     */
    public Deal deal;
    /**
     * Price shown on and charged by the pay and buy buttons. showClient sets it from the item
     * prices, updateButtons sets it to deal.cash for the two paying clients and to deal.weed for
     * the zombie (used only for the trick label), and the smoke handlers overwrite it with fixed
     * prices. For other clients it keeps its last value.
     */
    public int amount = 0;
    /**
     * Labels in the bonus overlay, bound in onCreate, so they are null until the dialog has been
     * shown once. Each action sets their text and chooses which ones are visible before the
     * overlay animation starts.
     */
    public TextViewNormal bonusXp, bonusCash, bonusWeed;
    /**
     * One shared instance for the bonus overlay. Its end listener, set in onCreate, hides all
     * three labels, so starting it again from another action restarts the same animation.
     */
    public Animation bonusAnimation;
    /**
     * The hosting context, cast once. Constructing the dialog with any context that is not a Game
     * throws ClassCastException.
     */
    public Game game;
    /**
     * Static flag for the maid's gift button. The gift listener sets it, and it is cleared by
     * piss-off, by a sale and by showClient for any client other than the maid. updateButtons
     * shows the gift button to the maid only while it is false.
     */
    public static boolean giftTaken;

    /**
     * The window feature is requested here because Android requires it before content is set,
     * which happens later in onCreate.
     */
    public Client(Context context) {
        super(context);
        game = (Game) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Four special clients turn a dismissal into a game event: jesus_jhamal gets the punch
     * sequence with a burglary, mr_malone calls the police, the alien triggers an abduction and
     * the zombie triggers the zombie event. The last three close the dialog at once. Any other
     * client leaves through the door-close animation.
     */
    public View.OnClickListener pissOffListener = new View.OnClickListener() {
        public void onClick(View v) {
            // onBackPressed shows this hint, so every action hides it first.
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            // The pressed button is hidden at once so it cannot fire again while the exit
            // animation runs.
            v.setVisibility(View.GONE);
            hideTellText();
            if (client == Clients.jesus_jhamal) {
                punch(true);
            } else if (client == Clients.mr_malone) {
                game.police();
                hide();
            } else if (client == Clients.alien) {
                game.abduction();
                hide();
            } else if (client == Clients.zombie) {
                game.zombie();
                hide();
            } else {
                pissOff();
            }
            // Runs after every branch, so any dismissal re-enables the maid's gift for a later
            // visit.
            giftTaken = false;
        }
    };

    /**
     * Plays the punch sound and runs the fist animation. When the animation ends, the fist is
     * hidden, game.burglary runs if the argument is true, and the dialog closes. Nothing else
     * happens in between, so the dialog stays open for the full length of the animation.
     */
    public final void punch(final boolean burglary) {
        GameActivity.soundManager.play(R.raw.punch);
        final ImageView fist = (ImageView) findViewById(R.id.fist);
        Animation animation = AnimationUtils.loadAnimation(game, R.anim.fist);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fist.setVisibility(View.GONE);
                if (burglary) game.burglary();
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The view is made visible right after its animation starts, so the first drawn frame is
        // already animated.
        fist.startAnimation(animation);
        fist.setVisibility(View.VISIBLE);
    }

    /**
     * Exit animation after a payment or a purchase: both hands and the cash image animate
     * together. Cleanup and hide depend only on the end of the animation attached to the cash
     * image, which is the sell_hash animation, so all three images vanish at that moment.
     */
    public final void playSellAnimation() {
        final ImageView imageViewLeftHand = (ImageView) findViewById(R.id.sell_left_hand);
        Animation leftHand = AnimationUtils.loadAnimation(game, R.anim.sell_left_hand);
        imageViewLeftHand.startAnimation(leftHand);
        imageViewLeftHand.setVisibility(View.VISIBLE);

        final ImageView imageViewRightHand = (ImageView) findViewById(R.id.sell_right_hand);
        Animation rightHand = AnimationUtils.loadAnimation(game, R.anim.sell_right_hand);
        imageViewRightHand.startAnimation(rightHand);
        imageViewRightHand.setVisibility(View.VISIBLE);

        final ImageView cash = (ImageView) findViewById(R.id.sell_cash);
        Animation animationHash = AnimationUtils.loadAnimation(game, R.anim.sell_hash);
        cash.startAnimation(animationHash);
        cash.setVisibility(View.VISIBLE);
        // The listener is attached after start, which works because the end callback fires only
        // once the animation finishes.
        animationHash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewLeftHand.setVisibility(View.GONE);
                imageViewRightHand.setVisibility(View.GONE);
                cash.setVisibility(View.GONE);
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Plays the door sound and runs the piss_off animation on the client photo. The dialog closes
     * when that animation ends.
     */
    public final void pissOff() {
        GameActivity.soundManager.play(R.raw.door_close);
        final Animation animation = AnimationUtils.loadAnimation(game, R.anim.piss_off);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        findViewById(R.id.photo).startAnimation(animation);
    }

    /**
     * Exit animation after a sale. The hands, the cash image (sell_cash) and the hash image
     * (sell_hash) animate together. Cleanup of all four images and hide are tied to the end of the
     * cash animation only.
     */
    public final void playSellCashAnimation() {
        final ImageView imageViewLeftHand = (ImageView) findViewById(R.id.sell_left_hand);
        Animation leftHand = AnimationUtils.loadAnimation(game, R.anim.sell_left_hand);
        imageViewLeftHand.startAnimation(leftHand);
        imageViewLeftHand.setVisibility(View.VISIBLE);

        final ImageView imageViewRightHand = (ImageView) findViewById(R.id.sell_right_hand);
        Animation rightHand = AnimationUtils.loadAnimation(game, R.anim.sell_right_hand);
        imageViewRightHand.startAnimation(rightHand);
        imageViewRightHand.setVisibility(View.VISIBLE);

        final ImageView cash = (ImageView) findViewById(R.id.sell_cash);
        Animation animationCash = AnimationUtils.loadAnimation(game, R.anim.sell_cash);
        cash.startAnimation(animationCash);
        cash.setVisibility(View.VISIBLE);
        final ImageView hash = (ImageView) findViewById(R.id.sell_hash);
        Animation animationHash = AnimationUtils.loadAnimation(game, R.anim.sell_hash);
        hash.startAnimation(animationHash);
        hash.setVisibility(View.VISIBLE);
        animationCash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewLeftHand.setVisibility(View.GONE);
                imageViewRightHand.setVisibility(View.GONE);
                cash.setVisibility(View.GONE);
                hash.setVisibility(View.GONE);
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Costs one weed and earns the XP of multiplier 1. The transaction arguments are XP, cash and
     * weed, in that order. If game.transaction returns false, the handler stops, and the button
     * stays visible for another try.
     */
    public View.OnClickListener rollAJointListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            int xp = Game.getMultipliedXP(1);
            if (!game.transaction(xp, 0, -1, "Customer")) return;
            v.setVisibility(View.GONE);
            if (Game.task1 == Tasks.joints || Game.task2 == Tasks.joints) {
                // The flag key is the bare client name. It is committed synchronously, so it is in
                // storage before updateTasks runs.
                GameActivity.preferences.edit().putBoolean(client.name(), true).commit();
                game.updateTasks();
                // The task completes once the joint count reaches the number of client kinds minus
                // the special characters. Each client is counted once, keyed by its bare name in
                // preferences.
                if (game.jointsCompleted() >= Clients.values().length - Game.SPECIAL_CHARACTERS)
                    game.taskComplete(Tasks.joints);
            }
            // Only XP and weed change, so the cash label is hidden for this overlay run.
            bonusXp.setText("+" + xp + " xp");
            bonusWeed.setText("-1 weed");
            bonusXp.setVisibility(View.VISIBLE);
            bonusCash.setVisibility(View.GONE);
            bonusWeed.setVisibility(View.VISIBLE);
            findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
            // Starts the smoke sequence, whose end replaces the deal with a joint deal.
            rollAJoint();
        }
    };

    /**
     * giftTaken is set before the freebie is shown so that a later updateButtons call, for example
     * after smoking, does not bring the gift button back for the same maid.
     */
    public View.OnClickListener giftListener = new View.OnClickListener() {
        public void onClick(View v) {
            giftTaken = true;
            game.freebieManager.show(Freebie.AD_FOR_ITEM);
            findViewById(R.id.btn_gift).setVisibility(View.GONE);
        }
    };

    /**
     * Same flow as the joint action, but it costs two weed with XP multiplier 2. Task progress is
     * stored under "bong" plus the client name, for example "bongian" for ian, which keeps it
     * apart from the "bong" purchase flag.
     */
    public View.OnClickListener smokeBongListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            int xp = Game.getMultipliedXP(2);
            if (!game.transaction(xp, 0, -2, "Customer")) return;
            v.setVisibility(View.GONE);
            if (Game.task1 == Tasks.bong_all || Game.task2 == Tasks.bong_all) {
                GameActivity.preferences.edit().putBoolean("bong" + client.name(), true).commit();
                game.updateTasks();
                // The threshold is all client kinds minus the special characters, the same count
                // the joint task uses.
                if (game.bongsCompleted() >= Clients.values().length - Game.SPECIAL_CHARACTERS)
                    game.taskComplete(Tasks.bong_all);
            }
            bonusXp.setText("+" + xp + " xp");
            bonusWeed.setText("-2 weed");
            bonusXp.setVisibility(View.VISIBLE);
            bonusCash.setVisibility(View.GONE);
            bonusWeed.setVisibility(View.VISIBLE);
            findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
            smokeBong();
        }
    };

    /**
     * Costs three weed with XP multiplier 3. Progress is keyed "vaporizer" plus the client name,
     * which keeps it apart from the "vaporizer" purchase flag.
     */
    public View.OnClickListener vaporizeListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            int xp = Game.getMultipliedXP(3);
            if (!game.transaction(xp, 0, -3, "Customer")) return;
            v.setVisibility(View.GONE);
            if (Game.task1 == Tasks.vaporize_all || Game.task2 == Tasks.vaporize_all) {
                GameActivity.preferences.edit().putBoolean("vaporizer" + client.name(), true).commit();
                game.updateTasks();
                if (game.vapesCompleted() >= Clients.values().length - Game.SPECIAL_CHARACTERS)
                    game.taskComplete(Tasks.vaporize_all);
            }
            bonusXp.setText("+" + xp + " xp");
            bonusWeed.setText("-3 weed");
            bonusXp.setVisibility(View.VISIBLE);
            bonusCash.setVisibility(View.GONE);
            bonusWeed.setVisibility(View.VISIBLE);
            findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
            vaporize();
        }
    };

    /**
     * The XP multiplier is 2 once the "sofa" purchase flag is set and 1 otherwise. The sale
     * credits deal.cash and removes deal.weed in a single transaction, and the handler stops there
     * if the transaction is refused.
     */
    public View.OnClickListener sellListener = new View.OnClickListener() {
        public void onClick(View v) {
            int xp = Game.getMultipliedXP(GameActivity.preferences.getBoolean("sofa", false) ? 2 : 1);
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            if (!game.transaction(xp, deal.cash, -deal.weed, "Customer")) return;
            GameActivity.soundManager.play(R.raw.earn);
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
            // buttons do not shift during the animation.
            v.setVisibility(View.INVISIBLE);
            game.taskComplete(Tasks.sell);
            // The balance checks run after the transaction, so they see the new cash. They are
            // independent ifs rather than else-ifs: a balance of 60000 completes the 1000, 5000,
            // 10000 and 50000 tasks in a single tap.
            if (Game.getCash() >= 1000)
                game.taskComplete(Tasks.usd_1000);
            if (Game.getCash() >= 5000)
                game.taskComplete(Tasks.usd_5000);
            if (Game.getCash() >= 10000)
                game.taskComplete(Tasks.usd_10000);
            if (Game.getCash() >= 50000)
                game.taskComplete(Tasks.usd_50000);
            if (Game.getCash() >= 100000)
                game.taskComplete(Tasks.usd_100000);
            if (Game.getCash() >= 500000)
                game.taskComplete(Tasks.usd_500000);
            if (Game.getCash() >= 1000000)
                game.taskComplete(Tasks.usd_1000000);
            bonusXp.setText("+" + xp + " xp");
            bonusCash.setText("+" + deal.cash + " cash");
            bonusWeed.setText("-" + deal.weed + " weed");
            bonusXp.setVisibility(View.VISIBLE);
            bonusCash.setVisibility(View.VISIBLE);
            bonusWeed.setVisibility(View.VISIBLE);
            findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
            hideTellText();
            playSellCashAnimation();
            game.achievementsIncrement(game.getString(R.string.achievement_lord_of_the_dealers));
            // A completed sale also re-arms the maid's gift.
            giftTaken = false;
        }
    };

    /**
     * Pays amount in cash with no XP or weed. For jesus_jhamal and mr_malone, updateButtons set
     * amount to deal.cash. For example, at level 4 jesus_jhamal asks 4 × 300 = 1200.
     */
    public View.OnClickListener payListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            if (!game.transaction(0, -amount, 0, "Customer")) return;
            GameActivity.soundManager.play(R.raw.pay);
            v.setVisibility(View.INVISIBLE);
            if (client == Clients.jesus_jhamal)
                game.taskComplete(Tasks.gangsters);
            if (client == Clients.mr_malone)
                game.taskComplete(Tasks.malone);
            bonusCash.setText("-" + amount + " cash");
            bonusXp.setVisibility(View.GONE);
            bonusCash.setVisibility(View.VISIBLE);
            bonusWeed.setVisibility(View.GONE);
            findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
            hideTellText();
            playSellAnimation();
        }
    };

    /**
     * The alien's trade passes deal.cash as the XP argument and removes deal.weed. showClient
     * built that deal as the current weed and a third of it, so 10 weed gives +3 XP (integer
     * division) for -10 weed.
     */
    public View.OnClickListener tradeListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            if (!game.transaction(deal.cash, 0, -deal.weed, "Customer")) return;
            GameActivity.soundManager.play(R.raw.alien);
            v.setVisibility(View.INVISIBLE);
            game.taskComplete(Tasks.alien);
            bonusXp.setText("+" + deal.cash + " xp");
            bonusWeed.setText("-" + deal.weed + " weed");
            bonusXp.setVisibility(View.VISIBLE);
            bonusCash.setVisibility(View.GONE);
            bonusWeed.setVisibility(View.VISIBLE);
            findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
            hideTellText();
            playSellXpAnimation();
        }
    };

    /**
     * The zombie takes deal.weed, which showClient set to the current level, and gives nothing
     * back. amount plays no part here.
     */
    public View.OnClickListener trickListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            if (!game.transaction(0, 0, -deal.weed, "Customer")) return;
            GameActivity.soundManager.play(R.raw.zombie_trick);
            v.setVisibility(View.INVISIBLE);
            bonusWeed.setText("-" + deal.weed + " weed");
            bonusXp.setVisibility(View.GONE);
            bonusCash.setVisibility(View.GONE);
            bonusWeed.setVisibility(View.VISIBLE);
            findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
            hideTellText();
            playSellStubAnimation();
        }
    };

    /**
     * One listener serves all ten buy buttons, and the pressed view's id selects the item. The box
     * purchase completes no task, and each other item completes its own.
     */
    public View.OnClickListener buyItemListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            if (!game.transaction(0, -amount, 0, "Customer")) return;
            GameActivity.soundManager.play(R.raw.pay);
            v.setVisibility(View.INVISIBLE);
            String purchase = "";
            switch (v.getId()) {
                case R.id.btn_buyaplayer:
                    purchase = "player";
                    game.taskComplete(Tasks.player);
                    break;
                case R.id.btn_buyabox:
                    purchase = "box";
                    break;
                case R.id.btn_buyasafe:
                    purchase = "safe";
                    game.taskComplete(Tasks.lee);
                    break;
                case R.id.btn_buyabong:
                    purchase = "bong";
                    game.taskComplete(Tasks.bong);
                    break;
                case R.id.btn_buyavaporizer:
                    purchase = "vaporizer";
                    game.taskComplete(Tasks.vaporizer);
                    break;
                case R.id.btn_buyasofa:
                    purchase = "sofa";
                    game.taskComplete(Tasks.sofa);
                    break;
                case R.id.btn_buyapanties:
                    purchase = "panties";
                    game.taskComplete(Tasks.get_panties);
                    break;
                case R.id.btn_buyashotgun:
                    purchase = "shotgun";
                    game.taskComplete(Tasks.shotgun);
                    break;
                case R.id.btn_buyapainting:
                    purchase = "painting";
                    game.taskComplete(Tasks.painting);
                    break;
                case R.id.btn_buyaphone:
                    purchase = "phone";
                    game.taskComplete(Tasks.phone_buy);
                    break;
            }
            // The stored keys are the same flags that showClient, updateButtons and the sell
            // listener read: "bong" and "vaporizer" unlock those smoking buttons, "shotgun"
            // unlocks shooting and "sofa" doubles sale XP.
            GameActivity.preferences.edit().putBoolean(purchase, true).commit();
            bonusCash.setText("-" + amount + " cash");
            bonusXp.setVisibility(View.GONE);
            bonusCash.setVisibility(View.VISIBLE);
            bonusWeed.setVisibility(View.GONE);
            findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
            hideTellText();
            playSellAnimation();
            // The desk and room are refreshed after the flag is committed, so they see the new
            // item.
            game.updateDesk();
            game.updateRoom();
        }
    };

    /**
     * Gun, muzzle fire and photo animations start together. Fire hides itself when it ends, the
     * photo's end credits a random payout, and a separate four-second timer closes the dialog
     * whatever the animations are doing.
     */
    public View.OnClickListener shootListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            v.setVisibility(View.INVISIBLE);
            GameActivity.soundManager.play(R.raw.shotgun);
            final ImageView imageViewGun = (ImageView) findViewById(R.id.shoot_gun);
            final ImageView imageViewFire = (ImageView) findViewById(R.id.shoot_fire);
            final Animation gun = AnimationUtils.loadAnimation(game, R.anim.shoot_gun);
            final Animation fire = AnimationUtils.loadAnimation(game, R.anim.shoot_fire);
            final Animation photo = AnimationUtils.loadAnimation(game, R.anim.shoot_photo);
            imageViewGun.startAnimation(gun);
            imageViewFire.startAnimation(fire);
            findViewById(R.id.photo).startAnimation(photo);
            imageViewGun.setVisibility(View.VISIBLE);
            imageViewFire.setVisibility(View.VISIBLE);
            fire.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageViewFire.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Drawn at click time and held final so the photo's end listener can use it.
            // nextInt(100) gives 0 to 99.
            final int shotCash = (new Random()).nextInt(100);
            photo.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The payout is added as cash only, with no XP or weed.
                    game.transaction(0, shotCash, 0, "Customer");
                    GameActivity.soundManager.play(R.raw.earn);
                    bonusCash.setText("+" + shotCash + " cash");
                    bonusXp.setVisibility(View.GONE);
                    bonusCash.setVisibility(View.VISIBLE);
                    bonusWeed.setVisibility(View.GONE);
                    findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
                    // The photo stays GONE until the next showClient makes it visible again.
                    findViewById(R.id.photo).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // A Handler created on the UI thread posts back to it, so hide and the task update run
            // there after 4000 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hide();
                    game.taskComplete(Tasks.shoot);
                }
            }, 4000);
            // The achievement counts at the moment of the shot, before the delayed close.
            game.achievementsIncrement(game.getString(R.string.achievement_sniper));
        }
    };

    /**
     * Hides the button and hands over to game.warp. The dialog itself is not closed here.
     */
    public View.OnClickListener warpListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            v.setVisibility(View.INVISIBLE);
            game.warp();
        }
    };

    /**
     * The button is disabled as well as hidden. updateButtons shows it only while enabled, so it
     * stays away after a smoke sequence, and showClient re-enables it for the next visit.
     */
    public View.OnClickListener christmasListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            v.setVisibility(View.INVISIBLE);
            v.setEnabled(false);
            new Popup(game).showChristmasItem(game.generateAndConsumeBonus());
        }
    };

    /**
     * Same one-shot pattern as the Christmas button: hidden, disabled, then a bonus popup.
     */
    public View.OnClickListener valentineListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            v.setVisibility(View.INVISIBLE);
            v.setEnabled(false);
            new Popup(game).showValentineItem(game.generateAndConsumeBonus());
        }
    };

    /**
     * A one-shot XP gamble using the same disable pattern as the holiday buttons.
     */
    public View.OnClickListener diceListener = new View.OnClickListener() {
        public void onClick(View v) {
            findViewById(R.id.hint_back).setVisibility(View.GONE);
            v.setVisibility(View.INVISIBLE);
            v.setEnabled(false);
            // nextInt(200) gives 0 to 199, so the change runs from -50 to +149 XP. A draw of 30
            // gives -20 XP.
            int gift = (new Random()).nextInt(200) - 50;
            game.transaction(gift, 0, 0, "Customer");
            GameActivity.soundManager.play(R.raw.bonus);
            // Only positive values get a "+". Negatives carry their own minus sign, so -20 shows
            // as "-20 xp", and zero shows as "0 xp".
            bonusXp.setText((gift > 0 ? "+" : "") + gift + " xp");
            bonusXp.setVisibility(View.VISIBLE);
            bonusCash.setVisibility(View.GONE);
            bonusWeed.setVisibility(View.GONE);
            findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
        }
    };

    /**
     * The smoke tile is made twice the background's height and moved up by one height over 7 s,
     * repeating without end. With a height of 800 the strip is 1600 tall with a -800 bottom margin
     * and moves from 0 to -800, then starts over.
     */
    public final void rollAJoint() {
        GameActivity.soundManager.play(R.raw.lighter);
        GameActivity.soundManager.play(R.raw.smoke);
        int height = findViewById(R.id.background).getHeight();
        LinearLayout tiling = (LinearLayout) findViewById(R.id.smoke_tile);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * 2);
        params.setMargins(0, 0, 0, -height);
        tiling.setLayoutParams(params);
        Animation animation = new TranslateAnimation(0, 0, 0, -height);
        animation.setDuration(7000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        tiling.startAnimation(animation);

        final RelativeLayout smoke = (RelativeLayout) findViewById(R.id.smoke);
        // The smoke layer fades in with roll_a_joint_in, and the client's next offer is set up
        // when the fade-in ends.
        Animation transparency = AnimationUtils.loadAnimation(game, R.anim.roll_a_joint_in);
        transparency.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // These fixed prices replace the ones showClient set, so updateButtons labels the
                // buy buttons with them after a smoke. aaron is not listed and keeps the price set
                // by showClient.
                if (client == Clients.ian) amount = 2000;
                if (client == Clients.ryan) amount = 1500;
                if (client == Clients.lee) amount = 6000;
                if (client == Clients.bob) amount = 15000;
                if (client == Clients.naomi) amount = 16000;
                if (client == Clients.nancy) amount = 30000;
                if (client == Clients.sandy) amount = 4000;
                if (client == Clients.ultimator) amount = 7000;
                if (client == Clients.mike) amount = 49000;
                if (client == Clients.mary) amount = 3500;
                // Runs before the deal is replaced, and re-shows any event buttons that are still
                // enabled.
                updateButtons();
                // Any exception from picking or parsing the deal, or from the photo lookup, is
                // swallowed. If randomJointDeal throws, deal and the shown offer stay as they
                // were.
                try {
                    deal = randomJointDeal(client);
                    ((ImageView) findViewById(R.id.photo)).setImageResource(game.getResources().getIdentifier("photo_" + client + "_1", "drawable", game.getPackageName()));
                    showDeal(deal);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        smoke.setVisibility(View.VISIBLE);
        smoke.startAnimation(transparency);
    }

    /**
     * Same sequence as rollAJoint, but with the bong sound, a faster 4-second smoke loop and a
     * deal from the bong block.
     */
    public final void smokeBong() {
        GameActivity.soundManager.play(R.raw.lighter);
        GameActivity.soundManager.play(R.raw.bong);
        int height = findViewById(R.id.background).getHeight();
        LinearLayout tiling = (LinearLayout) findViewById(R.id.smoke_tile);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * 2);
        params.setMargins(0, 0, 0, -height);
        tiling.setLayoutParams(params);
        Animation animation = new TranslateAnimation(0, 0, 0, -height);
        animation.setDuration(4000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        tiling.startAnimation(animation);

        final RelativeLayout smoke = (RelativeLayout) findViewById(R.id.smoke);
        Animation transparency = AnimationUtils.loadAnimation(game, R.anim.roll_a_joint_in);
        transparency.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The same fixed-price table as the joint sequence, applied when the fade-in ends.
                if (client == Clients.ian) amount = 2000;
                if (client == Clients.ryan) amount = 1500;
                if (client == Clients.lee) amount = 6000;
                if (client == Clients.bob) amount = 15000;
                if (client == Clients.naomi) amount = 16000;
                if (client == Clients.nancy) amount = 30000;
                if (client == Clients.sandy) amount = 4000;
                if (client == Clients.ultimator) amount = 7000;
                if (client == Clients.mike) amount = 49000;
                if (client == Clients.mary) amount = 3500;
                updateButtons();
                // Exceptions are swallowed here as in the joint sequence, so a bad bong entry
                // leaves the previous deal on screen.
                try {
                    deal = randomBongDeal(client);
                    ((ImageView) findViewById(R.id.photo)).setImageResource(game.getResources().getIdentifier("photo_" + client + "_1", "drawable", game.getPackageName()));
                    showDeal(deal);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        smoke.setVisibility(View.VISIBLE);
        smoke.startAnimation(transparency);
    }

    /**
     * Same sequence again with the vaporizer sound, a 4-second loop and a deal from the vaporize
     * block.
     */
    public final void vaporize() {
        GameActivity.soundManager.play(R.raw.vaporize);
        int height = findViewById(R.id.background).getHeight();
        LinearLayout tiling = (LinearLayout) findViewById(R.id.smoke_tile);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * 2);
        params.setMargins(0, 0, 0, -height);
        tiling.setLayoutParams(params);
        Animation animation = new TranslateAnimation(0, 0, 0, -height);
        animation.setDuration(4000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        tiling.startAnimation(animation);

        final RelativeLayout smoke = (RelativeLayout) findViewById(R.id.smoke);
        Animation transparency = AnimationUtils.loadAnimation(game, R.anim.roll_a_joint_in);
        transparency.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The same fixed-price table as the joint and bong sequences.
                if (client == Clients.ian) amount = 2000;
                if (client == Clients.ryan) amount = 1500;
                if (client == Clients.lee) amount = 6000;
                if (client == Clients.bob) amount = 15000;
                if (client == Clients.naomi) amount = 16000;
                if (client == Clients.nancy) amount = 30000;
                if (client == Clients.sandy) amount = 4000;
                if (client == Clients.ultimator) amount = 7000;
                if (client == Clients.mike) amount = 49000;
                if (client == Clients.mary) amount = 3500;
                updateButtons();
                // Exceptions are swallowed as in the other smoke sequences.
                try {
                    deal = randomVaporizeDeal(client);
                    ((ImageView) findViewById(R.id.photo)).setImageResource(game.getResources().getIdentifier("photo_" + client + "_1", "drawable", game.getPackageName()));
                    showDeal(deal);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        smoke.setVisibility(View.VISIBLE);
        smoke.startAnimation(transparency);
    }

    // Entry format: phrase|weed=cash
    public final Deal parseDeal(String text) {
        // Splits at the first "|" and the first "=": "Nice stuff|5=250" gives phrase "Nice stuff",
        // 5 weed and 250 cash. An entry without "|" or "=", or with "=" inside the phrase, makes
        // substring throw. Non-numeric or space-padded numbers make Integer.valueOf throw
        // NumberFormatException.
        String tell = text.substring(0, text.indexOf("|"));
        int weed = Integer.valueOf(text.substring(text.indexOf("|") + 1, text.indexOf("=")));
        int cash = Integer.valueOf(text.substring(text.indexOf("=") + 1, text.length()));
        return new Deal(tell, weed, cash);
    }

    /**
     * Draws one entry uniformly from the clientStrings that showClient loaded. Seven base entries
     * (2 to 8) are always candidates, and each owned customization adds two more, so owning all
     * four gives 15.
     */
    public final Deal randomDeal(Clients client) {
        Random random = new Random();
        ArrayList<String> deals = new ArrayList<String>();
        deals.add(clientStrings[2]);
        deals.add(clientStrings[3]);
        deals.add(clientStrings[4]);
        deals.add(clientStrings[5]);
        deals.add(clientStrings[6]);
        deals.add(clientStrings[7]);
        deals.add(clientStrings[8]);
        // A true flag stored under a customization item's sku unlocks that item's pair of entries.
        if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[0].sku, false)) {
            deals.add(clientStrings[9]);
            deals.add(clientStrings[10]);
        }
        if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[1].sku, false)) {
            deals.add(clientStrings[11]);
            deals.add(clientStrings[12]);
        }
        if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[2].sku, false)) {
            deals.add(clientStrings[13]);
            deals.add(clientStrings[14]);
        }
        if (GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[3].sku, false)) {
            deals.add(clientStrings[15]);
            deals.add(clientStrings[16]);
        }
        // The list is never empty, since the seven base entries are always added, so nextInt gets
        // a positive bound.
        return parseDeal(deals.get(random.nextInt(deals.size())));
    }

    /**
     * Uniform pick from the seven joint entries, 17 to 23.
     */
    public final Deal randomJointDeal(Clients client) {
        Random random = new Random();
        ArrayList<String> deals = new ArrayList<String>();
        deals.add(clientStrings[17]);
        deals.add(clientStrings[18]);
        deals.add(clientStrings[19]);
        deals.add(clientStrings[20]);
        deals.add(clientStrings[21]);
        deals.add(clientStrings[22]);
        deals.add(clientStrings[23]);
        return parseDeal(deals.get(random.nextInt(deals.size())));
    }

    /**
     * Uniform pick from the five bong entries, 24 to 28.
     */
    public final Deal randomBongDeal(Clients client) {
        Random random = new Random();
        ArrayList<String> deals = new ArrayList<String>();
        deals.add(clientStrings[24]);
        deals.add(clientStrings[25]);
        deals.add(clientStrings[26]);
        deals.add(clientStrings[27]);
        deals.add(clientStrings[28]);
        return parseDeal(deals.get(random.nextInt(deals.size())));
    }

    /**
     * Uniform pick from the five vaporize entries, 29 to 33.
     */
    public final Deal randomVaporizeDeal(Clients client) {
        Random random = new Random();
        ArrayList<String> deals = new ArrayList<String>();
        deals.add(clientStrings[29]);
        deals.add(clientStrings[30]);
        deals.add(clientStrings[31]);
        deals.add(clientStrings[32]);
        deals.add(clientStrings[33]);
        return parseDeal(deals.get(random.nextInt(deals.size())));
    }

    /**
     * Only plays the out-animation on the client's text. It does not change the view's visibility.
     */
    public final void hideTellText() {
        findViewById(R.id.tell).startAnimation(AnimationUtils.loadAnimation(game, R.anim.client_text_out));
    }

    /**
     * Exit animation after the alien's trade. It uses the claw instead of the right hand and an XP
     * image driven by the sell_cash animation. Cleanup and hide follow the end of that XP
     * animation.
     */
    public final void playSellXpAnimation() {
        final ImageView imageViewLeftHand = (ImageView) findViewById(R.id.sell_left_hand);
        Animation leftHand = AnimationUtils.loadAnimation(game, R.anim.sell_left_hand);
        imageViewLeftHand.startAnimation(leftHand);
        imageViewLeftHand.setVisibility(View.VISIBLE);

        final ImageView imageViewRightHand = (ImageView) findViewById(R.id.sell_right_claw);
        Animation rightHand = AnimationUtils.loadAnimation(game, R.anim.sell_right_hand);
        imageViewRightHand.startAnimation(rightHand);
        imageViewRightHand.setVisibility(View.VISIBLE);

        final ImageView xp = (ImageView) findViewById(R.id.sell_xp);
        Animation animationCash = AnimationUtils.loadAnimation(game, R.anim.sell_cash);
        xp.startAnimation(animationCash);
        xp.setVisibility(View.VISIBLE);
        final ImageView hash = (ImageView) findViewById(R.id.sell_hash);
        Animation animationHash = AnimationUtils.loadAnimation(game, R.anim.sell_hash);
        hash.startAnimation(animationHash);
        hash.setVisibility(View.VISIBLE);
        animationCash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewLeftHand.setVisibility(View.GONE);
                imageViewRightHand.setVisibility(View.GONE);
                xp.setVisibility(View.GONE);
                hash.setVisibility(View.GONE);
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Exit animation after the zombie's trick: left hand, the stub hand and the hash image.
     * Cleanup and hide follow the hash animation's end.
     */
    public final void playSellStubAnimation() {
        final ImageView imageViewLeftHand = (ImageView) findViewById(R.id.sell_left_hand);
        Animation leftHand = AnimationUtils.loadAnimation(game, R.anim.sell_left_hand);
        imageViewLeftHand.startAnimation(leftHand);
        imageViewLeftHand.setVisibility(View.VISIBLE);

        final ImageView imageViewRightHand = (ImageView) findViewById(R.id.sell_right_stub);
        Animation rightHand = AnimationUtils.loadAnimation(game, R.anim.sell_right_hand);
        imageViewRightHand.startAnimation(rightHand);
        imageViewRightHand.setVisibility(View.VISIBLE);

        final ImageView hash = (ImageView) findViewById(R.id.sell_hash);
        Animation animationHash = AnimationUtils.loadAnimation(game, R.anim.sell_hash);
        hash.startAnimation(animationHash);
        hash.setVisibility(View.VISIBLE);
        animationHash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewLeftHand.setVisibility(View.GONE);
                imageViewRightHand.setVisibility(View.GONE);
                hash.setVisibility(View.GONE);
                hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Writes the phrase, weed and cash labels and fades the text in. It then decides which parts
     * of the offer and which buttons are visible.
     */
    public final void showDeal(Deal deal) {
        ((TextViewScript) findViewById(R.id.tell)).setText(deal.phrase);
        findViewById(R.id.tell).startAnimation(AnimationUtils.loadAnimation(game, R.anim.client_text_in));
        ((TextViewNormal) findViewById(R.id.deal_weed)).setText(String.valueOf(deal.weed) + " weed");
        ((TextViewNormal) findViewById(R.id.deal_cash)).setText(String.valueOf(deal.cash) + " cash");

        // For the alien the deal's cash is XP, so the cash label is swapped for an XP label
        // showing the same number.
        if (client == Clients.alien) {
            findViewById(R.id.deal_xp).setVisibility(View.VISIBLE);
            findViewById(R.id.deal_cash).setVisibility(View.GONE);
            ((TextViewNormal) findViewById(R.id.deal_xp)).setText(String.valueOf(deal.cash) + " xp");
        } else {
            findViewById(R.id.deal_xp).setVisibility(View.GONE);
            findViewById(R.id.deal_cash).setVisibility(View.VISIBLE);
        }
        // Offers that take no weed hide the deal panel, as with the paying clients (weed 0, cash
        // level × 300). So does the zombie, whose weed demand appears on the trick button instead.
        if (deal.weed == 0 || client == Clients.zombie)
            findViewById(R.id.deal).setVisibility(View.INVISIBLE);
        else
            findViewById(R.id.deal).setVisibility(View.VISIBLE);

        // A cash of 0 hides the button holder for any client except the zombie, whose deals always
        // have cash 0 but must still show the trick button.
        if (deal.cash == 0 && client != Clients.zombie)
            findViewById(R.id.btn_holder).setVisibility(View.INVISIBLE);
        else
            findViewById(R.id.btn_holder).setVisibility(View.VISIBLE);
    }

    /**
     * State is cleared and the game notified before the base hide runs, so the callbacks fire
     * while the dialog is still on screen. hide keeps the instance and its views for the next
     * showClient.
     */
    @Override
    public void hide() {
        isShowing = false;
        game.onDialogClosed();
        game.afterDialogClosed();
        super.hide();
    }

    /**
     * Runs on the first show. Landscape uses the sw600dp layout. Portrait screens whose
     * heightPixels is at most 480 (for example 320×480) use the h480dp layout, and everything else
     * uses the default. Every layout must contain all the ids looked up below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        if (game.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setContentView(R.layout.client_sw600dp);
        else if (dm.heightPixels <= 480 && game.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setContentView(R.layout.client_h480dp);
        else
            setContentView(R.layout.client);
        // Wired once for the life of the dialog. All ten buy buttons share one listener that tells
        // them apart by view id.
        findViewById(R.id.btn_pissoff).setOnClickListener(pissOffListener);
        findViewById(R.id.btn_rollajoint).setOnClickListener(rollAJointListener);
        findViewById(R.id.btn_smokeabong).setOnClickListener(smokeBongListener);
        findViewById(R.id.btn_vaporize).setOnClickListener(vaporizeListener);
        findViewById(R.id.btn_sell).setOnClickListener(sellListener);
        findViewById(R.id.btn_pay).setOnClickListener(payListener);
        findViewById(R.id.btn_trade).setOnClickListener(tradeListener);
        findViewById(R.id.btn_trick).setOnClickListener(trickListener);
        findViewById(R.id.btn_buyaplayer).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_buyabox).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_buyasafe).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_buyabong).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_buyavaporizer).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_buyasofa).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_buyapanties).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_buyashotgun).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_buyapainting).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_buyaphone).setOnClickListener(buyItemListener);
        findViewById(R.id.btn_shoot).setOnClickListener(shootListener);
        findViewById(R.id.btn_warp).setOnClickListener(warpListener);
        findViewById(R.id.btn_christmas).setOnClickListener(christmasListener);
        findViewById(R.id.btn_dice).setOnClickListener(diceListener);
        findViewById(R.id.btn_valentine).setOnClickListener(valentineListener);
        findViewById(R.id.btn_gift).setOnClickListener(giftListener);
        bonusXp = (TextViewNormal) findViewById(R.id.bonus_xp);
        bonusCash = (TextViewNormal) findViewById(R.id.bonus_cash);
        bonusWeed = (TextViewNormal) findViewById(R.id.bonus_weed);
        bonusAnimation = AnimationUtils.loadAnimation(game, R.anim.bonus);
        // Every action starts this same animation, and its end hides all three labels whichever
        // ones were shown.
        bonusAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.bonus_xp).setVisibility(View.GONE);
                findViewById(R.id.bonus_cash).setVisibility(View.GONE);
                findViewById(R.id.bonus_weed).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * super.show comes first because on the first call it triggers onCreate, which builds the
     * views later code looks up.
     */
    @Override
    public void show() {
        super.show();
        isShowing = true;
        game.onDialogOpened();
        game.afterDialogOpened();
        GameActivity.soundManager.play(R.raw.door_open);
    }

    /**
     * show is called before any view lookup so the content exists on the first visit. The client
     * and its strings are then loaded, and the previous visit's leftovers are reset before
     * updateButtons picks what this client may do.
     */
    public void showClient(Clients c) {
        show();
        client = c;
        Game.lastClient = c;
        // The string array is found by resource name, using the client's enum name.
        clientStrings = game.getResources().getStringArray(game.getResources().getIdentifier(client.name(), "array", game.getPackageName()));
        Random random = new Random();
        // Special clients get computed deals with a random phrase. jesus_jhamal uses entries 2 to
        // 7 and asks level × 300 cash, mr_malone uses 2 to 5 and asks level × 500, the alien uses
        // 2 to 6 and takes all weed for weed / 3, and the zombie uses 2 to 8 and takes level weed.
        // At level 5, mr_malone asks 2500.
        if (client == Clients.jesus_jhamal) {
            deal = new Deal(clientStrings[random.nextInt(6) + 2], 0, Game.getLevel() * 300);
        } else if (client == Clients.mr_malone) {
            deal = new Deal(clientStrings[random.nextInt(4) + 2], 0, Game.getLevel() * 500);
        } else if (client == Clients.alien) {
            deal = new Deal(clientStrings[random.nextInt(5) + 2], Game.getWeed(), Game.getWeed() / 3);
        } else if (client == Clients.zombie) {
            deal = new Deal(clientStrings[random.nextInt(7) + 2], Game.getLevel() * 1, 0);
        } else {
            deal = randomDeal(client);
        }
        ((TextViewNormal) findViewById(R.id.name)).setText(clientStrings[0]);
        ((ImageView) findViewById(R.id.photo)).setImageResource(game.getResources().getIdentifier("photo_" + client + "_0", "drawable", game.getPackageName()));
        // The photo is shown again here because shooting leaves it GONE.
        showDeal(deal);
        findViewById(R.id.photo).setVisibility(View.VISIBLE);
        // Everything an earlier visit may have changed is reset. Overlays and special buttons are
        // hidden, the three basic actions are shown, and one-shot buttons are re-enabled so
        // updateButtons can show them again.
        findViewById(R.id.shoot_gun).setVisibility(View.GONE);
        findViewById(R.id.shoot_fire).setVisibility(View.GONE);
        findViewById(R.id.smoke).setVisibility(View.GONE);
        findViewById(R.id.bonus_xp).setVisibility(View.GONE);
        findViewById(R.id.bonus_cash).setVisibility(View.GONE);
        findViewById(R.id.bonus_weed).setVisibility(View.GONE);
        findViewById(R.id.btn_pay).setVisibility(View.GONE);
        findViewById(R.id.btn_trade).setVisibility(View.GONE);
        findViewById(R.id.btn_trick).setVisibility(View.GONE);
        findViewById(R.id.btn_buyaplayer).setVisibility(View.GONE);
        findViewById(R.id.btn_buyabox).setVisibility(View.GONE);
        findViewById(R.id.btn_buyasafe).setVisibility(View.GONE);
        findViewById(R.id.btn_buyabong).setVisibility(View.GONE);
        findViewById(R.id.btn_buyavaporizer).setVisibility(View.GONE);
        findViewById(R.id.btn_buyasofa).setVisibility(View.GONE);
        findViewById(R.id.btn_buyapanties).setVisibility(View.GONE);
        findViewById(R.id.btn_buyashotgun).setVisibility(View.GONE);
        findViewById(R.id.btn_buyapainting).setVisibility(View.GONE);
        findViewById(R.id.btn_buyaphone).setVisibility(View.GONE);
        findViewById(R.id.btn_shoot).setVisibility(View.GONE);
        findViewById(R.id.btn_warp).setVisibility(View.GONE);
        findViewById(R.id.btn_pissoff).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_rollajoint).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_sell).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_christmas).setVisibility(View.GONE);
        findViewById(R.id.btn_christmas).setEnabled(true);
        findViewById(R.id.btn_dice).setVisibility(View.GONE);
        findViewById(R.id.btn_dice).setEnabled(true);
        findViewById(R.id.btn_valentine).setVisibility(View.GONE);
        findViewById(R.id.btn_valentine).setEnabled(true);
        findViewById(R.id.btn_gift).setVisibility(View.GONE);
        findViewById(R.id.btn_gift).setEnabled(true);
        // Smoking buttons appear only once the matching item has been bought through the buy
        // listener.
        if (GameActivity.preferences.getBoolean("bong", false)) findViewById(R.id.btn_smokeabong).setVisibility(View.VISIBLE);
        else findViewById(R.id.btn_smokeabong).setVisibility(View.GONE);
        if (GameActivity.preferences.getBoolean("vaporizer", false)) findViewById(R.id.btn_vaporize).setVisibility(View.VISIBLE);
        else findViewById(R.id.btn_vaporize).setVisibility(View.GONE);
        // Each seller client gets its item price. ultimator has a fixed 10000, and any other
        // client keeps the previous amount.
        if (client == Clients.ian) amount = Game.PRICE_PLAYER;
        if (client == Clients.ryan) amount = Game.PRICE_BOX;
        if (client == Clients.lee) amount = Game.PRICE_SAFE;
        if (client == Clients.bob) amount = Game.PRICE_BONG;
        if (client == Clients.naomi) amount = Game.PRICE_VAPORIZER;
        if (client == Clients.nancy) amount = Game.PRICE_SOFA;
        if (client == Clients.sandy) amount = Game.PRICE_PANTIES;
        if (client == Clients.ultimator) amount = 10000;
        if (client == Clients.mike) amount = Game.PRICE_SHOTGUN;
        if (client == Clients.mary) amount = Game.PRICE_PAINTING;
        if (client == Clients.aaron) amount = Game.PRICE_PHONE;
        // A maid visit keeps the flag, so a gift taken during this visit stays hidden after a
        // smoke sequence.
        if (client != Clients.maid) giftTaken = false;
        // Runs after deal and amount are set, because the pay and trick labels read them.
        updateButtons();
    }

    /**
     * Only reveals buttons, or hides the basic ones for special clients. It relies on showClient's
     * reset for everything else, so it can be called again after a smoke sequence. Event buttons
     * are gated on isEnabled, so a used one stays hidden.
     */
    public void updateButtons() {
        if (client == Clients.santa && findViewById(R.id.btn_christmas).isEnabled()) findViewById(R.id.btn_christmas).setVisibility(View.VISIBLE);
        if (client == Clients.cupid && findViewById(R.id.btn_valentine).isEnabled()) findViewById(R.id.btn_valentine).setVisibility(View.VISIBLE);
        if (client == Clients.ex && findViewById(R.id.btn_dice).isEnabled()) findViewById(R.id.btn_dice).setVisibility(View.VISIBLE);
        if (client == Clients.maid && !giftTaken) findViewById(R.id.btn_gift).setVisibility(View.VISIBLE);
        // Paying clients replace the basic actions with a single pay button priced at their deal's
        // cash.
        if (client == Clients.jesus_jhamal || client == Clients.mr_malone) {
            amount = deal.cash;
            findViewById(R.id.btn_rollajoint).setVisibility(View.GONE);
            findViewById(R.id.btn_smokeabong).setVisibility(View.GONE);
            findViewById(R.id.btn_vaporize).setVisibility(View.GONE);
            findViewById(R.id.btn_sell).setVisibility(View.GONE);
            TextButton pay = (TextButton) findViewById(R.id.btn_pay);
            pay.setVisibility(View.VISIBLE);
            pay.setText(game.getResources().getString(R.string.pay, amount));
        }
        // The shotgun purchase flag adds a shoot option for jesus_jhamal.
        if (client == Clients.jesus_jhamal && GameActivity.preferences.getBoolean("shotgun", false)) findViewById(R.id.btn_shoot).setVisibility(View.VISIBLE);
        if (client == Clients.alien) {
            findViewById(R.id.btn_rollajoint).setVisibility(View.GONE);
            findViewById(R.id.btn_smokeabong).setVisibility(View.GONE);
            findViewById(R.id.btn_vaporize).setVisibility(View.GONE);
            findViewById(R.id.btn_sell).setVisibility(View.GONE);
            findViewById(R.id.btn_trade).setVisibility(View.VISIBLE);
            // The warp button is hidden at the last level and shown at any other.
            if (Game.getLevel() == Levels.end.ordinal()) findViewById(R.id.btn_warp).setVisibility(View.GONE);
            else findViewById(R.id.btn_warp).setVisibility(View.VISIBLE);
        }
        if (client == Clients.zombie) {
            // amount is reused only as the number on the trick label. The trick listener itself
            // charges deal.weed.
            amount = deal.weed;
            findViewById(R.id.btn_rollajoint).setVisibility(View.GONE);
            findViewById(R.id.btn_smokeabong).setVisibility(View.GONE);
            findViewById(R.id.btn_vaporize).setVisibility(View.GONE);
            findViewById(R.id.btn_sell).setVisibility(View.GONE);
            TextButton trick = (TextButton) findViewById(R.id.btn_trick);
            trick.setVisibility(View.VISIBLE);
            trick.setText(game.getResources().getString(R.string.trick, amount));
        }
        // Each seller's button appears until its item is bought. Below the required level it shows
        // that level and is disabled. Otherwise it shows the price and is re-enabled, which
        // matters because a dialog reused after an earlier visit may have left it disabled.
        if (client == Clients.ian && !GameActivity.preferences.getBoolean("player", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyaplayer);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.vinyl.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.vinyl.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_player, amount));
                buy.setEnabled(true);
            }
        }
        // The box uses the same vinyl level gate as the player.
        if (client == Clients.ryan && !GameActivity.preferences.getBoolean("box", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyabox);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.vinyl.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.vinyl.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_box, amount));
                buy.setEnabled(true);
            }
        }
        // The safe requires the safe level.
        if (client == Clients.lee && !GameActivity.preferences.getBoolean("safe", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyasafe);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.safe.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.safe.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_safe, amount));
                buy.setEnabled(true);
            }
        }
        // Once the bong is bought, the "bong" flag hides this button and shows the smoke-a-bong
        // action instead.
        if (client == Clients.bob && !GameActivity.preferences.getBoolean("bong", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyabong);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.bong.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.bong.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_bong, amount));
                buy.setEnabled(true);
            }
        }
        // Buying the vaporizer sets the "vaporizer" flag, which removes this button and enables
        // the vaporize action.
        if (client == Clients.naomi && !GameActivity.preferences.getBoolean("vaporizer", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyavaporizer);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.vaporize.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.vaporize.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_vaporizer, amount));
                buy.setEnabled(true);
            }
        }
        // Owning the sofa doubles the XP multiplier of sales.
        if (client == Clients.nancy && !GameActivity.preferences.getBoolean("sofa", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyasofa);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.sofa.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.sofa.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_sofa, amount));
                buy.setEnabled(true);
            }
        }
        // The panties use the same gating pattern with their own level.
        if (client == Clients.sandy && !GameActivity.preferences.getBoolean("panties", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyapanties);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.panties.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.panties.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_panties, amount));
                buy.setEnabled(true);
            }
        }
        // Buying the shotgun makes the shoot button available to jesus_jhamal.
        if (client == Clients.mike && !GameActivity.preferences.getBoolean("shotgun", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyashotgun);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.shotgun.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.shotgun.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_shotgun, amount));
                buy.setEnabled(true);
            }
        }
        // The painting is gated on the alien level.
        if (client == Clients.mary && !GameActivity.preferences.getBoolean("painting", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyapainting);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.alien.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.alien.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_painting, amount));
                buy.setEnabled(true);
            }
        }
        // The phone keeps the price showClient set, since the smoke handlers' price table does not
        // cover aaron.
        if (client == Clients.aaron && !GameActivity.preferences.getBoolean("phone", false)) {
            TextButton buy = (TextButton) findViewById(R.id.btn_buyaphone);
            buy.setVisibility(View.VISIBLE);
            if (Game.getLevel() < Levels.phone.ordinal()) {
                buy.setText(game.getResources().getString(R.string.level_required, Levels.phone.ordinal()));
                buy.setEnabled(false);
            }
            else {
                buy.setText(game.getResources().getString(R.string.buy_a_phone, amount));
                buy.setEnabled(true);
            }
        }
    }

    /**
     * Back does not close the dialog. It only shows the hint, which every action hides again.
     */
    @Override
    public void onBackPressed() {
        findViewById(R.id.hint_back).setVisibility(View.VISIBLE);
    }
}
