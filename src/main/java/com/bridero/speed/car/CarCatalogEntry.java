package com.bridero.speed.car;

/**
 * valid is false on an entry built with new; only create sets it true.
 */
public final class CarCatalogEntry {
    public boolean valid;
    public boolean owned;
    // Catalog Entry values
    public String name;
    public String description;
    public String imagePath;
    public int level;
    public int rank;
    public int stars;
    public boolean unlocked;
    public int price;

    /**
     * The parameter order differs from the field order, with stars after price and owned last.
     * create never sets description, so it stays null.
     */
    public static CarCatalogEntry create(String name, String imagePath,
                                         int level, int rank, boolean unlocked,
                                         int price, int stars, boolean owned) {
        final CarCatalogEntry catalog = new CarCatalogEntry();
        catalog.valid = true;
        catalog.name = name;
        catalog.imagePath = imagePath;
        catalog.level = level;
        catalog.rank = rank;
        catalog.unlocked = unlocked;
        catalog.price = price;
        catalog.stars = stars;
        catalog.owned = owned;
        return catalog;
    }

}
