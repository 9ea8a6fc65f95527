/*
 * Lists every task identifier: single actions such as grow and sell, numbered steps such as
 * watering_1 to watering_3, and paired cash and weed milestones. getAll() returns them in
 * declaration order, the same order values() gives.
 */
package net.zallerex.weedfirm;

public enum Tasks {
    none,
    grow,
    sell,
    seed,
    pot,
    joints,
    gangsters,
    lee,
    safe,
    player,
    vinyl,
    bong,
    bong_all,
    malone,
    sofa,
    shotgun,
    shoot,
    alien,
    painting,
    lapdance,
    vaporizer,
    vaporize_all,

    get_panties,
    use_panties,

    phone_buy,
    phone_answer,
    phone_deal,
    phone_discount,

    watering_1,
    watering_2,
    watering_3,

    seeds_1,
    seeds_2,
    seeds_3,
    seeds_4,

    pots_1,
    pots_2,

    fertilizer_0,
    fertilizer_1,
    fertilizer_2,
    fertilizer_3,

    customize_0,
    customize_1,
    customize_2,
    customize_3,

    vinyl_0,
    vinyl_1,
    vinyl_2,
    vinyl_3,
    vinyl_4,

    /**
     * Milestones come in cash and weed pairs, and each pair raises both thresholds, e.g. usd_1000
     * with weed_100, then usd_5000 with weed_200.
     */
    usd_1000,
    weed_100,

    usd_5000,
    weed_200,

    usd_10000,
    weed_500,

    usd_50000,
    weed_1000,

    usd_100000,
    weed_2500,

    usd_500000,
    weed_5000,

    usd_1000000,
    weed_10000;

    /**
     * Builds a new array on every call, so callers may change it without affecting the enum. A
     * constant added above must also be added here, or getAll() will leave it out while values()
     * includes it.
     */
    public static Tasks[] getAll() {
        return new Tasks[] {

                Tasks.none,
                Tasks.grow,
                Tasks.sell,
                Tasks.seed,
                Tasks.pot,
                Tasks.joints,
                Tasks.gangsters,
                Tasks.lee,
                Tasks.safe,
                Tasks.player,
                Tasks.vinyl,
                Tasks.bong,
                Tasks.bong_all,
                Tasks.malone,
                Tasks.sofa,
                Tasks.shotgun,
                Tasks.shoot,
                Tasks.alien,
                Tasks.painting,
                Tasks.lapdance,
                Tasks.vaporizer,
                Tasks.vaporize_all,
                Tasks.get_panties,
                Tasks.use_panties,
                Tasks.phone_buy,
                Tasks.phone_answer,
                Tasks.phone_deal,
                Tasks.phone_discount,
                Tasks.watering_1,
                Tasks.watering_2,
                Tasks.watering_3,
                Tasks.seeds_1,
                Tasks.seeds_2,
                Tasks.seeds_3,
                Tasks.seeds_4,
                Tasks.pots_1,
                Tasks.pots_2,
                Tasks.fertilizer_0,
                Tasks.fertilizer_1,
                Tasks.fertilizer_2,
                Tasks.fertilizer_3,
                Tasks.customize_0,
                Tasks.customize_1,
                Tasks.customize_2,
                Tasks.customize_3,
                Tasks.vinyl_0,
                Tasks.vinyl_1,
                Tasks.vinyl_2,
                Tasks.vinyl_3,
                Tasks.vinyl_4,
                Tasks.usd_1000,
                Tasks.weed_100,
                Tasks.usd_5000,
                Tasks.weed_200,
                Tasks.usd_10000,
                Tasks.weed_500,
                Tasks.usd_50000,
                Tasks.weed_1000,
                Tasks.usd_100000,
                Tasks.weed_2500,
                Tasks.usd_500000,
                Tasks.weed_5000,
                Tasks.usd_1000000,
                Tasks.weed_10000,
        };
    }
}
