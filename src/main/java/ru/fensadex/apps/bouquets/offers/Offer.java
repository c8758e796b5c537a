/*
 * Holds one coin offer with display strings made from count and price, and a null count or price
 * throws.
 */
package ru.fensadex.apps.bouquets.offers;

public final class Offer {
    public String name;
    public int count;
    public String countText;
    public String priceText;

    public Offer(String name, Integer count, Float price) {
        this.name = name;
        this.count = count;
        this.countText = count.toString();
        this.priceText = price.toString();
    }
}
