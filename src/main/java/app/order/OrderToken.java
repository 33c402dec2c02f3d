/*
 * Wraps a token string; toString returns it unchanged, so concatenation writes the raw token.
 */
package app.order;

/**
 * The token an Order carries; its text is what OrderEncoder writes.
 */
public final class OrderToken {

    private final String value;

    public OrderToken(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
