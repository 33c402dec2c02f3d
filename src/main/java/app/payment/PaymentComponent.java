/*
 * Contract between PaymentManager and a payment plugin. The manager forwards activity, order
 * checks, product queries and lifecycle calls, and gives each created order to pay. isPaying lets
 * the manager refuse a second payment.
 */
package app.payment;

import android.app.Activity;

import app.sdk.ResultCallback;

import java.util.List;

import org.json.JSONObject;

import plugin.Plugin;

import model.PayOrder;

import model.PayRecord;

public interface PaymentComponent extends Plugin {

    void attachActivity(Activity activity);

    void onOrderCreated(PayRecord payRecord);
    void checkOrders(Activity activity, ResultCallback callback);
    void pay(Activity activity, PayRecord payRecord);

    void release();

    void queryProductDetails(List productIds);
    PayOrder parseOrder(JSONObject jSONObject);
    boolean isPaying();

    void destroy();
}
