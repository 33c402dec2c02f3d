/*
 * Turns an Order into JSON bytes. The label is always written; price and token only when present;
 * items always, even as an empty array.
 */
package codec;

import app.order.Order;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes an Order as UTF-8 JSON: label, price (units, nanos), token and items.
 */
public class OrderEncoder {

    public static byte[] encode(Order order) {
        JSONObject json = new JSONObject();
        try {
            json.put("label", order.getLabel());
            // When the price is null the "price" key is left out, so readers must treat it as
            // optional.
            if (order.getPrice() != null) {
                JSONObject price = new JSONObject();
                price.put("units", order.getPrice().getUnits());
                price.put("nanos", order.getPrice().getNanos());
                json.put("price", price);
            }
            if (order.getToken() != null) {
                // The token is stored as its String.valueOf text, whatever its type.
                json.put("token", String.valueOf(order.getToken()));
            }
            JSONArray items = new JSONArray();
            for (Object item : order.getItems()) {
                // Each item is written as its text form, so an item whose toString is "x" becomes
                // "x".
                items.put(String.valueOf(item));
            }
            json.put("items", items);
        } catch (JSONException e) {
            // Turned into an unchecked exception so callers need no try block.
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
