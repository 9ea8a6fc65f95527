/*
 * Defines the static catalogue the shop lists, with one array per tab, a separate NOADS item, a
 * helper that collects bundle skus, and ALL, which joins every category in order. Array order
 * matters: Shop treats each entry's predecessor as the item that gates early unlocking, and refers
 * to CUSTOMIZE entries by index.
 */
package net.zallerex.weedfirm;

import com.google.android.gms.common.util.ArrayUtils;
import com.thumbspire.weedfirmRP.R;

public class ShopItems
{
    /**
     * Shop compares Game.getLevel() with the ordinal of each Levels value, and each sku doubles as
     * the row's drawable name.
     */
    public static final ShopItem[] WATERING = {
            new ShopItem("watering_0", 10, Levels.intro, R.string.watering_0_name, R.string.watering_0_descr),
            new ShopItem("watering_1", 20, Levels.gangsters, R.string.watering_1_name, R.string.watering_1_descr),
            new ShopItem("watering_2", 100, Levels.fertilizers, R.string.watering_2_name, R.string.watering_2_descr),
            new ShopItem("watering_3", 50, Levels.bong, R.string.watering_3_name, R.string.watering_3_descr),};

    public static final ShopItem[] SEEDS = {
            new ShopItem("seeds_0",    50,  Levels.intro,   R.string.seeds_0_name,     R.string.seeds_0_descr),
            new ShopItem("seeds_1",    80,  Levels.joints, R.string.seeds_1_name,  R.string.seeds_1_descr),
            new ShopItem("seeds_2",    110,  Levels.vinyl,   R.string.seeds_2_name,   R.string.seeds_2_descr),
            new ShopItem("seeds_3",    150,  Levels.shotgun, R.string.seeds_3_name, R.string.seeds_3_descr),
            new ShopItem("seeds_4",    180,  Levels.lion, R.string.seeds_4_name, R.string.seeds_4_descr),};

    public static final ShopItem[] POTS = {
            new ShopItem("pots_0", 500, Levels.intro, R.string.pots_0_name, R.string.pots_0_descr),
            new ShopItem("pots_1", 1000, Levels.safe, R.string.pots_1_name, R.string.pots_1_descr),
            new ShopItem("pots_2", 4000, Levels.alien, R.string.pots_2_name, R.string.pots_2_descr),};

    public static final ShopItem[] FERTILIZERS = {
    	 new ShopItem("fertilizer_0",  70,  Levels.fertilizers, R.string.fertilizer_0_name, R.string.fertilizer_0_descr),
    	 new ShopItem("fertilizer_1",  120,  Levels.bong, R.string.fertilizer_1_name, R.string.fertilizer_1_descr),
    	 new ShopItem("fertilizer_2",  200,  Levels.jane, R.string.fertilizer_2_name, R.string.fertilizer_2_descr),
         new ShopItem("fertilizer_3",300,  Levels.panties, R.string.fertilizer_3_name, R.string.fertilizer_3_descr),
    };

    /**
     * noads is shown with a real-money price looked up by its sku, so the shop never displays its
     * cash value of 1.
     */
    public static final ShopItem NOADS = new ShopItem("noads", 1, Levels.intro, R.string.noads_name, R.string.noads_descr);

    /**
     * Shop relies on these indices: it lists all four, and entries 2 and 3 need entry 0 installed
     * first.
     */
    public static final ShopItem[] CUSTOMIZE = {
    		new ShopItem("customize_0", 5000, Levels.gangsters, R.string.customize_0_name, R.string.customize_0_descr),
    		new ShopItem("customize_1", 7000, Levels.police, R.string.customize_1_name, R.string.customize_1_descr),
    		new ShopItem("customize_2", 20000, Levels.bong, R.string.customize_2_name, R.string.customize_2_descr),
    		new ShopItem("customize_3", 50000, Levels.lion, R.string.customize_3_name, R.string.customize_3_descr),
    };

    public static final ShopItem[] VINYL = {
            new ShopItem("vinyl_0", 200,  Levels.vinyl, R.string.vinyl_0_name, R.string.vinyl_0_descr),
            new ShopItem("vinyl_1",  350,  Levels.police, R.string.vinyl_1_name, R.string.vinyl_1_descr),
            new ShopItem("vinyl_2",  500,  Levels.shotgun, R.string.vinyl_2_name, R.string.vinyl_2_descr),
            new ShopItem("vinyl_3",  750,  Levels.lion, R.string.vinyl_3_name, R.string.vinyl_3_descr),
            new ShopItem("vinyl_4", 1000,  Levels.phone, R.string.vinyl_4_name, R.string.vinyl_4_descr),
    };

    /**
     * Each bundle sku contains bundles, so its button shows a real-money price from
     * GameActivity.getPrice and not this cash field.
     */
    public static final ShopItem[] BUNDLES = {
        new ShopItem("bundles_0", 200,      Levels.intro, R.string.bundles_0_name, R.string.bundles_0_descr),
        new ShopItem("bundles_1", 350,    Levels.intro, R.string.bundles_1_name, R.string.bundles_1_descr),
        new ShopItem("bundles_2", 500,     Levels.intro, R.string.bundles_2_name, R.string.bundles_2_descr),
        new ShopItem("bundles_3", 750,      Levels.intro, R.string.bundles_3_name, R.string.bundles_3_descr),
        new ShopItem("bundles_4", 1000,     Levels.intro, R.string.bundles_4_name, R.string.bundles_4_descr),
    };
    
	/**
	 * Builds a new array on each call, holding the bundle skus in array order, bundles_0 through
	 * bundles_4.
	 */
	static public String[] ALL_BUNDLES_SKU(){
		String[] result = new String[BUNDLES.length];
		for (int i = 0; i < BUNDLES.length; i++)
			result[i] = BUNDLES[i].sku;
		return result;
	}

    /**
     * Static fields initialize from top to bottom, so ALL must stay below the arrays it joins, or
     * it would see them as null.
     */
    static public ShopItem[] ALL = ArrayUtils.concat(WATERING, SEEDS, POTS, FERTILIZERS, CollectionUtils.asArray(NOADS),
            CUSTOMIZE, VINYL, BUNDLES);
}
