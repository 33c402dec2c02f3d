/*
 * A plain holder for one store product, filled through setters and then passed on. No field is
 * derived from another, so price, formattedPrice and currency only agree if the code that fills
 * them sets them together.
 */
package model;

/**
 * One store product with its local price, handed to the game's LocaleCurrencyListener.
 */
public class ProductDetail {
    private String productId;
    /**
     * Only the two values in getProductType's comment are expected; nothing here checks the value.
     */
    private String productType;
    private String title;
    private String name;
    private String description;
    private String formattedPrice;
    /**
     * The numeric price, kept beside formattedPrice so a caller can compute with it; 0.0 until
     * set.
     */
    private double price;
    /**
     * Null until set, like every reference field in this class.
     */
    private String currency;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** "inapp" or "subs". */
    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The price as the store shows it, with its currency sign. */
    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
