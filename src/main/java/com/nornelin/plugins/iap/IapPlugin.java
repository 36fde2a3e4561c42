/*
 * Bridges Google Play Billing to the engine through string-named commands and JSON events. The
 * iap-init command starts a dedicated handler thread, then builds and connects the BillingClient
 * on that thread. Later purchase, consume and query commands are posted to the same thread and run
 * under bpLock. Billing callbacks arrive on the listener methods this class implements and are
 * turned into events through pushEvent. Product details from the latest query are cached by
 * product id for purchases, and purchase callbacks pass through handlePurchase, which drops
 * repeats of the same token and state. Any other command throws while billingClient is still null,
 * which it is until the posted init task has run.
 */
package com.nornelin.plugins.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.nornelin.plugins.NginePlugin;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin extends NginePlugin implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, ConsumeResponseListener, PurchasesResponseListener
{
    /**
     * Built on the handler thread by the iap-init task and set back to null by onDestroy; while it
     * is null, every command except iap-init is rejected.
     */
    private BillingClient billingClient;
    /**
     * Guards billingClient in onDestroy, the null check in plugin_send, and each posted command
     * task.
     */
    final Object bpLock                                      = new Object();
    private boolean iapSetupComplete                         = false;
    /**
     * Filled by onProductDetailsResponse, replaced as a whole on each query response, and read by
     * iap-purchase to find the details for a sku.
     */
    private Hashtable<String, ProductDetails> productDetailsBySku     = new Hashtable<String, ProductDetails>();
    /**
     * Entries are "token state" strings; one is added for each purchase seen for the first time
     * and none are removed, so the same token in a new state still gets through once per state.
     */
    private ArrayList<String> recentPurchaseTokens           = new ArrayList<String>();
    /**
     * Volatile because it is written from the setup callback and read from onResume, which may run
     * on different threads; onResume does nothing until it is true.
     */
    private volatile boolean billingSetupFinished            = false;

    /**
     * Uses the looper of thread, so the billing commands posted from plugin_send run one at a time
     * in posting order.
     */
    Handler handler;
    HandlerThread thread;

    @Override
    public String getPluginPrefix()
    {
        return "iap";
    }

    public IapPlugin(Context context)
    {
        super(context);
    }

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy()
    {
        // Taking the lock keeps endConnection from interleaving with a command task that already
        // holds bpLock.
        synchronized (this.bpLock)
        {
            if (billingClient != null)
            {
                try
                {
                    billingClient.endConnection();
                }
                catch (Exception e)
                {
                    Log.e("ngine-iap", e.toString());
                }
            }
        }

        // Clearing the reference makes later commands fail the null check in plugin_send.
        billingClient = null;
    }

    @Override
    public void onResume()
    {
        //Query existing purchases when the activity is resumed
        if (this.billingSetupFinished)
        {
            // Re-queries owned in-app purchases so ones completed while the activity was away
            // reach handlePurchase; purchases already reported are filtered out there.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    IapPlugin.this
            );
        }
    }

    @Override
    public boolean shouldAddToView()
    {
        // False keeps this plugin out of the view hierarchy, since it has no UI.
        return false;
    }

    @Override
    public NginePlugin.eHandleActivityResultStatus onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        return eHandleActivityResultStatus.E_OK;
    }

    @Override
    public boolean onBackPressed() { return false; }

    @Override
    public String plugin_send(String name, JSONObject msg)
    {
        try
        {
            if (name.equals("iap-init"))
            {
                // A new thread and handler are created on each iap-init call.
                thread = new HandlerThread("Okey_IAPThread");
                thread.start();
                handler = new Handler(thread.getLooper());

                // The key is required but not used
                msg.getString("key");
                // self stands for the plugin inside the anonymous runnable, where this would mean
                // the runnable; it serves as both the purchase listener and the connection
                // listener.
                final IapPlugin self = this;
                handler.post(new NginePlugin.SafeRunnable() { public void Run() {
                    // enablePendingPurchases lets purchases arrive in the PENDING state, which
                    // handlePurchase reports as iap-purchase-handle-pending.
                    billingClient = BillingClient.newBuilder(context)
                            .setListener(self)
                            .enablePendingPurchases()
                            .build();
                    // The connection result comes back through onBillingSetupFinished.
                    billingClient.startConnection(self);
                }});
                // Returns before the client is built; readiness is signalled later by the
                // iap-init-done event.
                return null;
            }
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }

        // Runs for every name except iap-init, unknown names included, so any command sent before
        // the init task has built the client throws.
        synchronized (bpLock)
        {
            if(billingClient == null)
            {
                throw new RuntimeException("BillingProcess is null. Must call iap-init before.");
            }
        }

        try
        {
            if (name.equals("iap-purchase"))
            {
                // Read on the caller thread, so a missing sku throws, rethrown as
                // RuntimeException, before anything is posted.
                final String skuName = msg.getString("sku");
                handler.post(new NginePlugin.SafeRunnable() { public void Run() {
                    synchronized (bpLock)
                    {
                        // If the client is not connected, the purchase is skipped and no event is
                        // pushed.
                        if (billingClient.isReady())
                        {
                            // Details come from the most recent iap-query response, so the sku
                            // must have been part of that query.
                            ProductDetails productDetails = productDetailsBySku.get(skuName);

                            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    new ArrayList<>();

                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(productDetails)
                                            // For One-time products, "setOfferToken" method shouldn't be called.
                                            // For subscriptions, to get an offer token, call ProductDetails.subscriptionOfferDetails()
                                            // for a list of offers that are available to the user
                                            .build()
                            );

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            // context is cast to Activity, so the plugin must be constructed with
                            // an Activity; the outcome arrives in onPurchasesUpdated.
                            billingClient.launchBillingFlow((Activity)context, billingFlowParams);
                        }
                    }
                }});
            }

            else if (name.equals("iap-consume"))
            {
                final String purchaseToken = msg.getString("purchaseToken");
                final ConsumeResponseListener self = this;
                handler.post(new NginePlugin.SafeRunnable() { public void Run() {
                    synchronized (bpLock)
                    {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                        // The result is only logged in onConsumeResponse; no event is pushed back.
                        billingClient.consumeAsync(consumeParams, self);
                    }
                }});
            }

            else if (name.equals("iap-query"))
            {
                // optJSONArray yields null when skuList is absent, and then an empty product list
                // is sent.
                final JSONArray skuArrayInput = msg.optJSONArray("skuList");
                final ProductDetailsResponseListener self = this;
                handler.post(new NginePlugin.SafeRunnable() { public void Run() {
                    synchronized (bpLock)
                    {
                        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
                        if (skuArrayInput != null) {
                            for (int i = 0; i < skuArrayInput.length(); i++) {
                                String sku = skuArrayInput.optString(i);
                                // Every id is queried as a one-time in-app product, never as a
                                // subscription.
                                products.add(QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(sku)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build());
                            }
                        }

                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(products)
                                        .build();

                        // The response lands in onProductDetailsResponse, which refills the cache
                        // and pushes iap-query-finished.
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, self);
                    }
                }});
            }
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }

        return null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        Log.i("ngine-iap", "onPurchaseUpdated: " + billingResult );
        // Needs both an OK code and a non-null list; anything else pushes one iap-purchase-error
        // carrying the numeric response code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase dup : purchases)
            {
                handlePurchase(dup);
            }
        }
        else
        {
            try
            {
                JSONObject outData = new JSONObject();
                outData.put("Success", false);
                outData.put("ErrorCode", billingResult.getResponseCode());
                pushEvent("iap-purchase-error", outData);

            } catch (JSONException e) { }
        }
    }

    /**
     * Builds the payload for the product at index within a purchase that may cover several
     * products; OriginalJson, Signature and PurchaseToken are the same for every index.
     */
    JSONObject convertPurchaseToJson(Purchase data, int index)
    {
        JSONObject outData = new JSONObject();
        try
        {
            outData.put("OriginalJson", data.getOriginalJson());
            outData.put("Signature", data.getSignature());
            outData.put("Sku", data.getProducts().get(index));
            outData.put("PurchaseToken", data.getPurchaseToken());

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return outData;
    }

    private void handlePurchase(Purchase purchase)
    {
        Log.d("ngine-iap", "handlePurchase: " +  purchase.toString());

        synchronized (recentPurchaseTokens) {
            // The key joins token and state, so a token seen first as PENDING and later as
            // PURCHASED gives two keys and both events are pushed, while a repeat from onResume's
            // re-query is dropped.
            final String dupString = String.format("%s %s", purchase.getPurchaseToken(), purchase.getPurchaseState());
            Log.d("ngine-iap", "handlePurchase LOOKING FOR DUPLICATES: " + dupString);
            // The list only grows, so this scan gets longer with each distinct purchase seen
            // during the plugin's life.
            for (String dup : recentPurchaseTokens) {
                if (dup.equals(dupString)) {
                    Log.d("ngine-iap", "handlePurchase IGNORING DUPLICATE: " + purchase.toString());
                    return;
                }
            }

            recentPurchaseTokens.add(dupString);
        }

        // Pushes one event per product in the purchase; states other than PURCHASED and PENDING
        // push nothing but still take a dedupe entry.
        for (int i = 0; i < purchase.getProducts().size(); i++)
        {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)  //COMPLETED
            {
                pushEvent("iap-purchase-handle", convertPurchaseToJson(purchase, i));
                Log.i("ngine-iap", "handlePurchase " + i);
            }
            else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            {
                pushEvent("iap-purchase-handle-pending", convertPurchaseToJson(purchase, i));
                Log.i("ngine-iap", "handlePurchase " + i);
            }
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        Log.d("ngine-iap", "onBillingSetupFinished: " + billingResult.toString());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            Log.d("ngine-iap", "Sending iap-init-done");

            this.pushEvent("iap-init-done", new JSONObject());
            // Existing purchases are queried right after connecting, so unconsumed ones are
            // delivered through handlePurchase.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    this
            );

            // Set only on OK; a failed setup leaves it false, pushes no event and keeps onResume
            // from querying.
            billingSetupFinished = true;
        }
    }

    /**
     * No reconnect is attempted here, and billingSetupFinished keeps its value.
     */
    @Override
    public void onBillingServiceDisconnected()
    {

    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list)
    {
        //Store all product details
        synchronized (this.productDetailsBySku)
        {
            // Cleared first so the cache holds only the products of the latest response.
            this.productDetailsBySku.clear();
        }
        for (int i = 0; i < list.size(); i++)
        {
            ProductDetails p = list.get(i);
            synchronized (this.productDetailsBySku)
            {
                this.productDetailsBySku.put(p.getProductId(), p);
            }
        }

        try
        {
            JSONObject outData = new JSONObject();
            outData.put("Success", true);

            // Keyed by product id, for example {"gems": {"Price": formatted store price, "Title":
            // ..., "Description": ..., "Sku": "gems"}}.
            JSONObject skuList = new JSONObject();
            for (int i = 0; i < list.size(); i++)
            {
                ProductDetails p = list.get(i);

                JSONObject skuJson = new JSONObject();
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = p.getOneTimePurchaseOfferDetails();
                skuJson.put("Price", oneTimePurchaseOfferDetails.getFormattedPrice());
                skuJson.put("Title", p.getTitle());
                skuJson.put("Description", p.getDescription());
                skuJson.put("Sku", p.getProductId());

                skuList.put(p.getProductId(), skuJson);
            }
            outData.put("SkuList", skuList);

            pushEvent("iap-query-finished", outData);
            Log.i("ngine-iap", "onProductDetailsResponse success");

        } catch (JSONException e)
        {
            // A JSON failure is only logged, and no iap-query-finished event is pushed.
            Log.e("ngine-iap", "onProductDetailsResponse error");
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s)
    {
        Log.i("ngine-iap", "onConsumeResponse: " + billingResult);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
    {
        Log.i("ngine-iap", "onQueryPurchasesResponse: " + billingResult);
        // Called after setup and on each resume; every purchase goes through handlePurchase, whose
        // dedupe keeps reported ones from repeating.
        if (purchases != null)
        {
            for (Purchase p : purchases)
            {
                handlePurchase(p);
            }
        }
    }
}
