/*
 * Holds the two values of a refund reply as set by the code that parses it; amount is 0.0 and
 * message null until set.
 */
package model;

/**
 * Answer of /order/refund: the amount this account owes for refunded purchases, and the text to
 * show.
 */
public class RefundResult {
    private double amount;
    private String message;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
