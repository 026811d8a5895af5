package shop;

/**
 * Codes of the kinds of thing a product list can be asked for by (the "type" request field):
 * the products of a category, a sub-category or a brand, or one product by its id. Compare with
 * equals or through toString, because these are boxed Integers.
 */
public final class QrCollectionView {

    public static final Integer CATEGORY = 1;
    public static final Integer SUBCATEGORY = 2;
    public static final Integer BRAND = 3;
    public static final Integer PRODUCT = 4;
}
