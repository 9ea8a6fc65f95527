/*
 * Shows the in-game store as a full-screen dialog with seven tabs. Each tab is a ListView backed
 * by its own ShopItemAdapter over one ShopItems category. The adapter decides for each row whether
 * the item is blocked by the vinyl box, locked by level, sold for cash, priced in real money or
 * already installed, using saved preferences and Game.getLevel(). A buy tap goes through
 * buyOnClickListener into game.transaction and game.consumeItem, and animateCash then refreshes
 * the balance. setCurrentTab may be called before onCreate; the tag is then parked in pendingTab
 * and applied once the TabHost exists, while show and hide keep the static isShowing flag and
 * notify the game.
 */
package net.zallerex.weedfirm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.thumbspire.weedfirmRP.R;

import net.zallerex.weedfirm.freebie.Freebie;

public class Shop extends DialogWithAds {
    /**
     * Builds one row per ShopItem. items keeps the same array handed to ArrayAdapter, so getView
     * can also read the neighbouring entry at position - 1.
     */
    public class ShopItemAdapter extends ArrayAdapter<ShopItem> {
        public ShopItem[] items;

        public ShopItemAdapter(Context context, int resource, ShopItem[] shopItems) {
            super(context, resource, shopItems);
            items = shopItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A row is inflated only when the ListView offers no recycled view. A reused row keeps
            // whatever text and visibility the previous item left, so the branches below set
            // visibility explicitly.
            if (view == null)
                view = ((LayoutInflater) game.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shop_item, null);

            ShopItem shopItem = items[position];
            // The row picture is the drawable whose resource name equals the sku, for example
            // seeds_0.
            if (shopItem != null) {
                ((ImageView) view.findViewById(R.id.pic)).setImageResource(game.getResources().getIdentifier(shopItem.sku,
                		"drawable", game.getPackageName()));
                ((TextViewNormal) view.findViewById(R.id.title)).setText(shopItem.titleId);
                ((TextViewNormal) view.findViewById(R.id.descr)).setText(shopItem.descrId);

                TextButton btn = (TextButton) view.findViewById(R.id.button);
                btn.setTag(shopItem);
                // The previous item in the list has to be available before this one can be unlocked early
                boolean levelUnlocked = true;
                ShopItem requiredItem = items[position];
                // At position 0 there is no earlier item, so levelUnlocked stays true. Otherwise
                // the previous item counts once the player level reaches its level ordinal or its
                // unlocked_<sku> preference is true; for seeds_2 that means seeds_1's level and
                // the key unlocked_seeds_1.
                if (position > 0) {
                	requiredItem = items[position - 1];
                    levelUnlocked = Game.getLevel() >= requiredItem.level.ordinal() || GameActivity.preferences.getBoolean("unlocked_" + requiredItem.sku, false);
                }
                // Vinyl items stay blocked whenever the box preference is false, whatever the
                // level, and no button is offered.
                if (shopItem.sku.contains("vinyl") && !GameActivity.preferences.getBoolean("box", false)) {
                    view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.installed).setVisibility(View.GONE);
                    view.findViewById(R.id.level_required).setVisibility(View.GONE);
                    view.findViewById(R.id.level_or_item_required).setVisibility(View.VISIBLE);
                    ((TextViewNormal) view.findViewById(R.id.level_or_item_required)).setText(game.getResources().getString(R.string.vinyl_box_required));
                    btn.setVisibility(View.GONE);
                }
                else if (Game.getLevel() < shopItem.level.ordinal() && !GameActivity.preferences.getBoolean("unlocked_" + shopItem.sku, false)) {
                    // Reached when the item's level ordinal exceeds Game.getLevel() and
                    // unlocked_<sku> is not set. If the previous item is unavailable too, the row
                    // only names the level or that item as required and hides the button.
                    if (!levelUnlocked) {
	                	String itemName = game.getResources().getString(requiredItem.titleId);
	                    view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
	                    view.findViewById(R.id.level_required).setVisibility(View.GONE);
	                    view.findViewById(R.id.level_or_item_required).setVisibility(View.VISIBLE);
	                    ((TextViewNormal) view.findViewById(R.id.level_or_item_required)).setText(game
	                    		.getResources().getString(R.string.level_or_item_required,shopItem.level.ordinal(), itemName));
	                    view.findViewById(R.id.installed).setVisibility(View.GONE);
	                    btn.setVisibility(View.GONE);
                    }
                    else {
	                    // The previous item is available, so the row offers an early unlock
	                    // through the cash unlock listener; the button's tag was already set to
	                    // shopItem above.
	                    view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
	                    view.findViewById(R.id.level_required).setVisibility(View.VISIBLE);
	                    view.findViewById(R.id.level_or_item_required).setVisibility(View.GONE);
	                    ((TextViewNormal) view.findViewById(R.id.level_required)).setText(game.getResources().getString(
	                    		R.string.or_wait_level, shopItem.level.ordinal()));
	                    view.findViewById(R.id.installed).setVisibility(View.GONE);
	                    btn.setVisibility(View.VISIBLE);
	                    btn.setText("Unlock now");
	                    btn.setTextSize(12);
	                    btn.setOnClickListener(game.cash.unlockOnClickListener);
                    }
                }
                else {
                    // The item is usable now, so every lock notice is hidden.
                    view.findViewById(R.id.disabled).setVisibility(View.GONE);
                    view.findViewById(R.id.level_required).setVisibility(View.GONE);
                    view.findViewById(R.id.level_or_item_required).setVisibility(View.GONE);
                    // noads and bundle items are priced in real money from GameActivity.getPrice
                    // and use the unlock listener; a price of 2.5 reads Buy, then $2.50. Any other
                    // item shows its cash cost, such as 500 then CASH for pots_0, and buys through
                    // buyOnClickListener.
                    if (shopItem.sku.equals("noads") || shopItem.sku.contains("bundles")) {
                        btn.setText(String.format("Buy\n$%.2f", GameActivity.getPrice(shopItem.sku)));
                        btn.setOnClickListener(game.cash.unlockOnClickListener);
                    }else {
                        btn.setText(shopItem.cash + "\nCASH");
                        btn.setOnClickListener(buyOnClickListener);
                    }
                    btn.setVisibility(View.VISIBLE);
                    // Restores the size that the Unlock now branch shrinks to 12, because the
                    // button may come from a recycled row.
                    btn.setTextSize(14);
                    // Customize items and noads are one-time purchases stored under a preference
                    // named by their sku. Once that preference is true, the row shows installed
                    // and hides the button.
                    if (shopItem.sku.contains("customize") ||shopItem.sku.equals("noads")) {
                        if (GameActivity.preferences.getBoolean(shopItem.sku, false)) {
                            view.findViewById(R.id.installed).setVisibility(View.VISIBLE);
                            btn.setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.installed).setVisibility(View.GONE);
                        }
                    }
                }
            }

            return view;
        }
    }
	
	/**
	 * Static, so it reflects whether a Shop is on screen; show sets it and hide clears it.
	 */
	public static boolean isShowing;
	public ShopItemAdapter bundlesAdapter;
    public ShopItemAdapter customizeAdapter;
    public Game game;
    /**
     * Holds a tab tag requested before onCreate built tabHost; onCreate consumes it.
     */
    public String pendingTab = null;
    public ShopItemAdapter fertilizersAdapter;
    public ShopItemAdapter potsAdapter;
    public ShopItemAdapter seedsAdapter;
    /**
     * Null until onCreate runs, which is how setCurrentTab tells whether to defer.
     */
    public TabHost tabHost;
    public ShopItemAdapter vinylAdapter;
    public ShopItemAdapter wateringAdapter;
    
    public Shop(Context context) {
        super(context);
        // The context must be a Game, because its resources, inflater, cash listeners and dialog
        // callbacks are used throughout.
        game = (Game) context;
        // Window features have to be requested before onCreate sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        wateringAdapter = new ShopItemAdapter(getContext(), R.layout.shop_item, ShopItems.WATERING);
        seedsAdapter = new ShopItemAdapter(getContext(), R.layout.shop_item, ShopItems.SEEDS);
        potsAdapter = new ShopItemAdapter(getContext(), R.layout.shop_item, ShopItems.POTS);
        fertilizersAdapter = new ShopItemAdapter(getContext(), R.layout.shop_item, ShopItems.FERTILIZERS);
        // The customize tab lists NOADS first, then the four CUSTOMIZE entries, so in the unlock
        // chain the item before customize_0 is NOADS.
        customizeAdapter = new ShopItemAdapter(getContext(), R.layout.shop_item, new ShopItem[] {ShopItems.NOADS,ShopItems.CUSTOMIZE[0],ShopItems.CUSTOMIZE[1],ShopItems.CUSTOMIZE[2],ShopItems.CUSTOMIZE[3]});
        vinylAdapter = new ShopItemAdapter(getContext(), R.layout.shop_item, ShopItems.VINYL);
        bundlesAdapter = new ShopItemAdapter(getContext(), R.layout.shop_item, ShopItems.BUNDLES);
    }
    
    public View.OnClickListener buyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShopItem shopItem = (ShopItem)v.getTag();
            // A pot purchase is dropped silently when findFreePotSlot reports -1, so no cash is
            // taken for a pot that has no slot.
            if (shopItem.sku.contains("pots") && GameActivity.findFreePotSlot() == -1) {
                return;
            }
            // customize_2 and customize_3 need customize_0 installed first, meaning its preference
            // is true. Otherwise a popup explains and nothing is charged.
            if ((shopItem == ShopItems.CUSTOMIZE[2] || shopItem == ShopItems.CUSTOMIZE[3]) &&
                    !GameActivity.preferences.getBoolean(ShopItems.CUSTOMIZE[0].sku, false)) {
                new Popup(game).showOk(R.string.install_floor_first);
                return;
            }
            // transaction gets a negative cash amount. Only when it returns true do the sound, the
            // item effect and the animation run; pots_0 passes -500 and flashes -500 cash.
            if (game.transaction(0, -shopItem.cash, 0, "Shop insufficient cash")) {
                GameActivity.soundManager.play(R.raw.pay);
                game.consumeItem(shopItem);
                animateCash(-shopItem.cash);
            }
        }
    };
    
    public View.OnClickListener backOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            GameActivity.soundManager.play(R.raw.tap);
            hide();
        }
    };
    
    public View.OnClickListener videoOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            GameActivity.soundManager.play(R.raw.tap);
            // Opens the ad-for-cash freebie, then closes the shop.
            game.freebieManager.show(Freebie.AD_FOR_CASH);
            hide();
        }
    };
    
    public View.OnClickListener tabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab button's tag must be a String equal to one of the tab spec tags added in
            // onCreate.
            setCurrentTab(((String) v.getTag()));
        }
    };
    
    public View.OnClickListener googleMusicOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opens the music artist page in whichever app handles ACTION_VIEW for that web link.
			i.setData(Uri.parse("http://play.google.com/store/music/artist/?id=A3ogfqz3uppzmj45vcmnwwhrgpe"));
			game.startActivity(i);
        }
    };
    
    /**
     * Called after the transaction, so Game.getCash already holds the new balance for the label.
     * The signed amount then flashes in bonus_cash while bonus_holder plays the bonus animation,
     * and the listener hides the label again when it ends.
     */
    public void animateCash(int cash) {
        ((TextViewNormal) findViewById(R.id.cash_value)).setText(String.valueOf(Game.getCash()));
        final TextViewNormal bonusCash = ((TextViewNormal)findViewById(R.id.bonus_cash));
        Animation layoutAppear = AnimationUtils.loadAnimation(game, R.anim.bonus);
        layoutAppear.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                bonusCash.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        bonusCash.setText(cash + " cash");
        bonusCash.setVisibility(View.VISIBLE);
        findViewById(R.id.bonus_holder).startAnimation(layoutAppear);
    }

    @Override
    public void hide() {
        // After the dialog closes, isShowing is cleared and the game is told, with onDialogClosed
        // called before afterDialogClosed; pendingTab is cleared as well.
        super.hide();
        isShowing = false;
        game.onDialogClosed();
        game.afterDialogClosed();
        pendingTab = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cash, rate and cash-button listeners come from game.cash, and the others are this
        // dialog's own.
        setContentView(R.layout.shop);

        findViewById(R.id.cash).setOnClickListener(game.cash.cashOnClickListener);
        findViewById(R.id.btn_cash).setOnClickListener(game.cash.cashOnClickListener);
        findViewById(R.id.btn_video).setOnClickListener(videoOnClickListener);
        findViewById(R.id.btn_rate).setOnClickListener(game.cash.rateOnClickListener);
        findViewById(R.id.btn_back).setOnClickListener(backOnClickListener);
        findViewById(R.id.google_music).setOnClickListener(googleMusicOnClickListener);

        findViewById(R.id.tab_1).setOnClickListener(tabOnClickListener);
        findViewById(R.id.tab_2).setOnClickListener(tabOnClickListener);
        findViewById(R.id.tab_3).setOnClickListener(tabOnClickListener);
        findViewById(R.id.tab_4).setOnClickListener(tabOnClickListener);
        findViewById(R.id.tab_5).setOnClickListener(tabOnClickListener);
        findViewById(R.id.tab_6).setOnClickListener(tabOnClickListener);
        findViewById(R.id.tab_7).setOnClickListener(tabOnClickListener);

		tabHost = (TabHost)findViewById(R.id.shop_tabhost);
		// setup() is required because this TabHost is looked up by id. The specs get empty
		// indicators because the tab_1 to tab_7 buttons act as the visible tabs.
		tabHost.setup();

		// These spec tags are the strings setCurrentTab receives, and tabOnClickListener passes
		// button tags straight through to it.
		tabHost.addTab(tabHost.newTabSpec("watering").setIndicator("").setContent(R.id.tab1content));
		tabHost.addTab(tabHost.newTabSpec("seeds").setIndicator("").setContent(R.id.tab2content));
		tabHost.addTab(tabHost.newTabSpec("pots").setIndicator("").setContent(R.id.tab3content));
		tabHost.addTab(tabHost.newTabSpec("fertilizers").setIndicator("").setContent(R.id.tab4content));
		tabHost.addTab(tabHost.newTabSpec("customize").setIndicator("").setContent(R.id.tab5content));
		tabHost.addTab(tabHost.newTabSpec("vinyl").setIndicator("").setContent(R.id.tab6content));
		tabHost.addTab(tabHost.newTabSpec("bundles").setIndicator("").setContent(R.id.tab7content));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Plays the tap sound on every tab change, including the first selection made just
				// below.
				GameActivity.soundManager.play(R.raw.tap);
			}
			
		});
		
		((ListView) findViewById(R.id.tab1list)).setAdapter(wateringAdapter);
		((ListView) findViewById(R.id.tab2list)).setAdapter(seedsAdapter);
		((ListView) findViewById(R.id.tab3list)).setAdapter(potsAdapter);
		((ListView) findViewById(R.id.tab4list)).setAdapter(fertilizersAdapter);
		((ListView) findViewById(R.id.tab5list)).setAdapter(customizeAdapter);
		((ListView) findViewById(R.id.tab6list)).setAdapter(vinylAdapter);
		((ListView) findViewById(R.id.tab7list)).setAdapter(bundlesAdapter);
		// Applies a tab requested before the TabHost existed; otherwise the watering tab opens.
		if (pendingTab != null){
			setCurrentTab(pendingTab);
			pendingTab = null;
		}else
			setCurrentTab("watering");
    }
    
    /**
     * Before onCreate this only records the tag. Afterwards it switches tabs, gives every button
     * an 8dp top margin and then removes it from the button tagged with tag, so the active tab
     * sits 8dp higher; selection is reset the same way. A view carrying this tag must exist inside
     * tabs, or findViewWithTag returns null and the chained call throws.
     */
    public void setCurrentTab(String tag) {
		if (tabHost == null)
			pendingTab = tag;
		else{
			tabHost.setCurrentTabByTag(tag);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)findViewById(R.id.tab_1).getLayoutParams();
			params.setMargins(Game.dp2px(2), Game.dp2px(8), Game.dp2px(2), 0);
			findViewById(R.id.tab_1).setLayoutParams(params);
			params = (LinearLayout.LayoutParams)findViewById(R.id.tab_2).getLayoutParams();
			params.setMargins(Game.dp2px(2), Game.dp2px(8), Game.dp2px(2), 0);
			findViewById(R.id.tab_2).setLayoutParams(params);
			params = (LinearLayout.LayoutParams)findViewById(R.id.tab_3).getLayoutParams();
			params.setMargins(Game.dp2px(2), Game.dp2px(8), Game.dp2px(2), 0);
			findViewById(R.id.tab_3).setLayoutParams(params);
			params = (LinearLayout.LayoutParams)findViewById(R.id.tab_4).getLayoutParams();
			params.setMargins(Game.dp2px(2), Game.dp2px(8), Game.dp2px(2), 0);
			findViewById(R.id.tab_4).setLayoutParams(params);
			params = (LinearLayout.LayoutParams)findViewById(R.id.tab_5).getLayoutParams();
			params.setMargins(Game.dp2px(2), Game.dp2px(8), Game.dp2px(2), 0);
			findViewById(R.id.tab_5).setLayoutParams(params);
			params = (LinearLayout.LayoutParams)findViewById(R.id.tab_6).getLayoutParams();
			params.setMargins(Game.dp2px(2), Game.dp2px(8), Game.dp2px(2), 0);
			findViewById(R.id.tab_6).setLayoutParams(params);
			params = (LinearLayout.LayoutParams)findViewById(R.id.tab_7).getLayoutParams();
			params.setMargins(Game.dp2px(2), Game.dp2px(8), Game.dp2px(2), 0);
			findViewById(R.id.tab_7).setLayoutParams(params);
			params = (LinearLayout.LayoutParams)findViewById(R.id.tabs).findViewWithTag(tag).getLayoutParams();
			params.setMargins(Game.dp2px(2), 0, Game.dp2px(2), 0);
        	findViewById(R.id.tabs).findViewWithTag(tag).setLayoutParams(params);
			
			findViewById(R.id.tab_1).setSelected(false);
			findViewById(R.id.tab_2).setSelected(false);
			findViewById(R.id.tab_3).setSelected(false);
			findViewById(R.id.tab_4).setSelected(false);
			findViewById(R.id.tab_5).setSelected(false);
			findViewById(R.id.tab_6).setSelected(false);
			findViewById(R.id.tab_7).setSelected(false);
        	findViewById(R.id.tabs).findViewWithTag(tag).setSelected(true);
        	// The music link is shown only on the vinyl tab.
        	if (tag.equals("vinyl"))
        		findViewById(R.id.google_music).setVisibility(View.VISIBLE);
        	else
        		findViewById(R.id.google_music).setVisibility(View.GONE);
		}

    }

    @Override
    public void show() {
        // While the Game activity is finishing, this returns without showing, so isShowing and the
        // dialog-opened callbacks are left untouched.
        if (game.isFinishing()){
            return;
        }
        super.show();
        isShowing = true;
        game.onDialogOpened();
        game.afterDialogOpened();
        GameActivity.soundManager.play(R.raw.bell);

        ((TextViewNormal) findViewById(R.id.cash_value)).setText(String.valueOf(Game.getCash()));
        // The cash button switches to its 50off artwork while the 50off preference is true.
        if (GameActivity.preferences.getBoolean("50off", false))
            ((ImageButton) findViewById(R.id.btn_cash)).setImageResource(R.drawable.btn_cash_50off);
        else
            ((ImageButton)findViewById(R.id.btn_cash)).setImageResource(R.drawable.btn_cash);

    }
    
    /**
     * Makes every list rebind, so getView re-evaluates level, unlock, box and installed state
     * after those values change.
     */
    public void update()
    {
        wateringAdapter.notifyDataSetChanged();
        seedsAdapter.notifyDataSetChanged();
        potsAdapter.notifyDataSetChanged();
        fertilizersAdapter.notifyDataSetChanged();
        customizeAdapter.notifyDataSetChanged();
        vinylAdapter.notifyDataSetChanged();
        bundlesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back goes through hide so that the same flag and callbacks run.
        hide();
    }
}
