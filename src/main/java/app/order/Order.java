/*
 * An immutable order holding a price, a list of items, a token and a label, assembled through its
 * Builder. toBytes passes the whole order to OrderEncoder for serialization.
 */
package app.order;

import codec.OrderEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Order {
  private final Money price;
  private final List items;
  private final OrderToken token;

  private final String label;

  /**
   * Stores the list as passed. build() always supplies an unmodifiable copy, so callers of
   * getItems get UnsupportedOperationException if they try to change it.
   */
  Order(Money price,List items,OrderToken token,String label) {
    this.price = price;
    this.items = items;
    this.token = token;
    this.label = label;

  }


  public static Builder builder() {
    return new Builder();
  }

  public String getLabel(){
    return label;
  }

  public OrderToken getToken(){
    return token;
  }


  public List getItems(){
    return items;
  }

  public Money getPrice() {
    return price;
  }

  public byte[] toBytes(){
    return OrderEncoder.encode(this);
  }

  /**
   * {@link Order Builder}
   */
  public static final class Builder {
    /**
     * Price and token start as null and the label as empty, so an order built without the setters
     * carries those values.
     */
    private Money price = null;
    private List items = new ArrayList();
    private OrderToken token = null;
    private String label = "";

    Builder() {
    }

    /**
     * Items build up in call order, and duplicates and nulls are kept as added.
     */
    public Builder addItem(OrderItem item) {
      this.items.add(item);
      return this;
    }

    /**
     * Items are copied, so a later addItem on this builder leaves the returned Order unchanged.
     */
    public Order build() {
      return new Order(
       this.price,
       Collections.unmodifiableList(new ArrayList(this.items)),
       this.token,
       this.label
      );
    }

    public Builder setLabel(String label) {
      this.label = label;
      return this;
    }

    public Builder setToken(OrderToken token) {
      this.token = token;
      return this;
    }

    public Builder setPrice(Money price) {
      this.price = price;
      return this;
    }
  }

      /**
       * Built with every default: null price and token, no items, and an empty label.
       */
      private static final Order EMPTY = Order.builder().build();
  }
