/*
 * Presents a dialog of cash purchase buttons that act through the owning GameActivity by buying
 * SKUs, offering freebies or opening the store page. onCreate inflates the layout and attaches the
 * listeners. show() runs each time the dialog opens and re-reads the "50off" preference to swap
 * button images, just as each purchase listener re-reads it to pick a discounted or regular SKU.
 * The share and video buttons act only when the activity is a Game, since freebieManager lives
 * there. Every listener plays the tap sound before acting.
 */
package net.zallerex.weedfirm;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.thumbspire.weedfirmRP.R;

import net.zallerex.weedfirm.freebie.Freebie;

public class Cash extends DialogWithAds {
    /**
     * Kept as the concrete GameActivity so listeners can call purchase, reach its cash field and
     * test for the Game subclass.
     */
    public GameActivity activity;

    public Cash(GameActivity activity) {
        super(activity);
        this.activity = activity;
        // Requested in the constructor so the title bar is removed before onCreate sets the
        // content view, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            dismiss();
        }
    };
    public View.OnClickListener cashOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            activity.cash.show("Shop");
        }
    };
    public View.OnClickListener cash1kOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            // The flag is read on every tap, so a change to "50off" applies without reopening the
            // dialog. With the key absent it defaults to false and this buys "cash_1k_199"; with
            // it true it buys "cash_1k_50off".
            if (GameActivity.preferences.getBoolean("50off", false)) {
                activity.purchase("cash_1k_50off");
            } else {
                activity.purchase("cash_1k_199");
            }
        }
    };
    public View.OnClickListener cash10kOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            if (GameActivity.preferences.getBoolean("50off", false)) {
                activity.purchase("cash_10k_50off");
            } else {
                activity.purchase("cash_10k_499");
            }
        }
    };
    public View.OnClickListener cash100kOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            if (GameActivity.preferences.getBoolean("50off", false)) {
                activity.purchase("cash_100k_50off");
            } else {
                activity.purchase("cash_100k");
            }
        }
    };
    public View.OnClickListener cash1000kOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            if (GameActivity.preferences.getBoolean("50off", false)) {
                activity.purchase("cash_1000k_50off");
            } else {
                activity.purchase("cash_1000k");
            }
        }
    };
    public View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            // The cast is guarded because freebieManager exists only on Game; for any other
            // GameActivity the tap just plays the sound.
            if(activity instanceof Game){
                 ((Game)activity).freebieManager.show(Freebie.SHARE_FOR_CASH);
            }
        }
    };
    public View.OnClickListener videoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            if(activity instanceof Game){
                    ((Game)activity).freebieManager.show(Freebie.AD_FOR_CASH);
            }
            // Unlike the share button, this closes the dialog whether or not the activity is a
            // Game.
            dismiss();
        }
    };
    public View.OnClickListener rateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            openStorePage();
        }
    };
    public View.OnClickListener unlockOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GameActivity.soundManager.play(R.raw.tap);
            // Relies on the tapped view carrying a ShopItem as its tag; its sku is passed straight
            // to purchase.
            ShopItem shopItem = (ShopItem) view.getTag();
            activity.purchase(shopItem.sku);
        }
    };

    /**
     * Builds both the market and https URIs from the running package name, so the listing matches
     * this app's id. The package manager and every launch go through the activity rather than the
     * dialog.
     */
    public final void openStorePage() {
        String appPackageName = activity.getPackageName();
        try {
            // Prefer the Google Play app when it can handle the market URI, otherwise fall back to the web page
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            PackageManager packageManager = activity.getPackageManager();
            boolean isLaunched = false;
            // Scans every activity that resolves the market URI and stops at the first one from
            // the com.android.vending package; other handlers are ignored.
            for (final ResolveInfo app : packageManager.queryIntentActivities(marketIntent, 0)) {
                if (app.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    // Found the Google Play app, launch it
                    final ActivityInfo activityInfo = app.activityInfo;
                    final ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    // These flags start the store in its own task, reset that task if needed and
                    // clear anything above the target activity.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Setting the component makes the launch explicit, so no chooser appears even
                    // when other apps also handle market URIs.
                    marketIntent.setComponent(componentName);
                    this.activity.startActivity(marketIntent);
                    isLaunched = true;
                    break;
                }
            }
            // Reached when no resolved handler belongs to that package, for example on a device
            // without the Play Store, so the https listing is opened by whatever handles it.
            if (!isLaunched) {
                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } catch (ActivityNotFoundException anfe) {
            // Handles the explicit store launch throwing ActivityNotFoundException by opening the
            // web listing instead.
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.cash);

        findViewById(R.id.btn_cash1k).setOnClickListener(cash1kOnClickListener);
        findViewById(R.id.btn_cash10k).setOnClickListener(cash10kOnClickListener);
        findViewById(R.id.btn_cash100k).setOnClickListener(cash100kOnClickListener);
        findViewById(R.id.btn_cash1000k).setOnClickListener(cash1000kOnClickListener);

        findViewById(R.id.btn_share).setOnClickListener(shareOnClickListener);
        findViewById(R.id.btn_video).setOnClickListener(videoOnClickListener);
        findViewById(R.id.btn_back).setOnClickListener(backOnClickListener);
    }

    @Override
    public void show() {
        // Called first because Dialog.show() runs onCreate on the first showing, so the views
        // looked up below exist by then.
        super.show();
        GameActivity.soundManager.play(R.raw.earn);
        // Images are set on every show rather than once in onCreate, so they follow the current
        // preference. Both branches set all five views, so none keeps an image from an earlier
        // state.
        if (GameActivity.preferences.getBoolean("50off", false)) {
            ((ImageView) findViewById(R.id.dont_waste_your_time)).setImageResource(R.drawable.dont_waste_your_time_50off);
            ((ImageButton) findViewById(R.id.btn_cash1k)).setImageResource(R.drawable.btn_cash1k_50off);
            ((ImageButton) findViewById(R.id.btn_cash10k)).setImageResource(R.drawable.btn_cash10k_50off);
            ((ImageButton) findViewById(R.id.btn_cash100k)).setImageResource(R.drawable.btn_cash100k_50off);
            ((ImageButton) findViewById(R.id.btn_cash1000k)).setImageResource(R.drawable.btn_cash1000k_50off);
        } else {
            ((ImageView) findViewById(R.id.dont_waste_your_time)).setImageResource(R.drawable.dont_waste_your_time);
            ((ImageButton) findViewById(R.id.btn_cash1k)).setImageResource(R.drawable.btn_cash1k);
            ((ImageButton) findViewById(R.id.btn_cash10k)).setImageResource(R.drawable.btn_cash10k);
            ((ImageButton) findViewById(R.id.btn_cash100k)).setImageResource(R.drawable.btn_cash100k);
            ((ImageButton) findViewById(R.id.btn_cash1000k)).setImageResource(R.drawable.btn_cash1000k);
        }
        // Records a store visit each time the dialog opens, after the images have been set.
        GameActivity.deltaDnaWrapper.storeVisit();
    }

    /**
     * The location argument is ignored; this overload just delegates to show().
     */
    public void show(String location) {
        show();
    }
}
