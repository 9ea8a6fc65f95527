package net.zallerex.weedfirm;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.thumbspire.weedfirmRP.R;

import java.util.Random;

import net.zallerex.weedfirm.Game.Dealers;

/**
 * Phone call with a dealer. The dealer's string array (named like the Dealers constant) holds his
 * name at index 0, his opening line at index 1 and his deals from index 2 on, each
 * "phrase|weed=cash" as in the clients' arrays. Taking a deal buys its weed for its cash through
 * game.transaction; asking for a discount halves the price of this call's deal.
 */
public class Dealer extends DialogWithAds {
    public Game game;
    public Dealers dealer;
    public String[] dealerStrings;
    public Deal deal;
    public boolean discounted;

    public Dealer(Game game) {
        super(game);
        this.game = game;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public View.OnClickListener dealListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A refused transaction (too little cash) leaves the call open.
            if (!game.transaction(0, -deal.cash, deal.weed, "Dealer")) return;
            GameActivity.soundManager.play(R.raw.phone_deal);
            game.taskComplete(Tasks.phone_deal);
            if (discounted) game.taskComplete(Tasks.phone_discount);
            hide();
        }
    };

    public View.OnClickListener discountListener = new View.OnClickListener() {
        public void onClick(View v) {
            GameActivity.soundManager.play(R.raw.tap);
            deal = new Deal(deal.phrase, deal.weed, deal.cash / 2);
            discounted = true;
            v.setVisibility(View.GONE);
            showDeal();
        }
    };

    public View.OnClickListener hangUpListener = new View.OnClickListener() {
        public void onClick(View v) {
            hangUp();
        }
    };

    public final void hangUp() {
        GameActivity.soundManager.play(R.raw.phone_hangup);
        hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dealer);
        findViewById(R.id.btn_deal).setOnClickListener(dealListener);
        findViewById(R.id.btn_discount).setOnClickListener(discountListener);
        findViewById(R.id.btn_hangup).setOnClickListener(hangUpListener);
    }

    @Override
    public void show() {
        super.show();
        game.onDialogOpened();
        game.afterDialogOpened();
    }

    @Override
    public void hide() {
        super.hide();
        game.onDialogClosed();
        game.afterDialogClosed();
    }

    /**
     * Answers the call: shows the dealer with one of his deals picked at random.
     */
    public void showDealer(Dealers dealer) {
        // show() first, so onCreate has set the layout before the views are filled.
        show();
        this.dealer = dealer;
        Game.lastDealer = dealer;
        game.taskComplete(Tasks.phone_answer);
        dealerStrings = game.getResources().getStringArray(game.getResources().getIdentifier(dealer.name(), "array", game.getPackageName()));
        deal = game.clientDialog.parseDeal(dealerStrings[new Random().nextInt(dealerStrings.length - 2) + 2]);
        discounted = false;
        ((TextViewNormal) findViewById(R.id.name)).setText(dealerStrings[0]);
        findViewById(R.id.btn_discount).setVisibility(View.VISIBLE);
        showDeal();
    }

    public final void showDeal() {
        ((TextViewScript) findViewById(R.id.tell)).setText(dealerStrings[1] + " " + deal.phrase);
        ((TextViewNormal) findViewById(R.id.deal_weed)).setText(deal.weed + " weed");
        ((TextViewNormal) findViewById(R.id.deal_cash)).setText(deal.cash + " cash");
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }
}
