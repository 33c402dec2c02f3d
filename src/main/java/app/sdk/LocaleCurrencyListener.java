package app.sdk;

import java.util.List;

public interface LocaleCurrencyListener {
    /**
     * The list is raw; this interface does not fix its element type.
     */
    void onLocaleCurrency(List data);
}
