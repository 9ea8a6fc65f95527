/*
 * Plain data holder for one store entry: sku, cash price, required level, and title and
 * description string ids.
 */
package net.zallerex.weedfirm;

public class ShopItem {
	public String sku;
    public int cash;
    public Levels level;
    public int titleId;
    public int descrId;
    
    public ShopItem(String sku, int cash, Levels level, int titleId, int descrId) {
    	this.sku = sku;
        this.cash = cash;
        this.level = level;
        this.titleId = titleId;
        this.descrId = descrId;
    }
}
