package net.zallerex.weedfirm;

/**
 * One offer: the line that is said, the weed that changes hands and the cash paid for it.
 */
public class Deal {
    public String phrase;
    public int weed;
    public int cash;

    public Deal(String phrase, int weed, int cash) {
        this.phrase = phrase;
        this.weed = weed;
        this.cash = cash;
    }
}
