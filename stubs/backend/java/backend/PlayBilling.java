// Stand-in of the Play Store's billing service, which Robolectric does not have: a shadow of the real
// library's BillingClient.Builder.build() (com.android.billingclient 4.0.0), so the app's own BillingClient
// calls are answered here. It lists the three pro packages and answers every purchase unpaid
// (USER_CANCELED), unless a test's own call to pay(orderId) set the next one.
// Loaded for every run by src/test/resources/robolectric.properties (shadows=), which instruments only the Builder (the library's BillingClientImpl
// does not instrument, so no instrumentedPackages covering it).
package backend;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(BillingClient.Builder.class)
public class PlayBilling {
    static final String[][] PACKAGES = {{"monthly_pro_package", "Monthly pro package", "29.99 TL"},
            {"six_monthly_pro_package", "Six-monthly pro package", "149.99 TL"}, {"yearly_pro_package", "Yearly pro package", "249.99 TL"}};
    static String paidOrder;

    /** A test's own call: the next purchase flow is paid, under this order id. */
    public static void pay(String orderId) {
        paidOrder = orderId;
    }

    @RealObject BillingClient.Builder builder;
    PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        // Unlike the library's build(), which throws IllegalArgumentException when no listener was
        // set or pending purchases were not enabled, this returns a Store with no check at all.
        return new Store(listener);
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static class Store extends BillingClient {
        final PurchasesUpdatedListener listener;
        boolean ready;
        String chosen;

        Store(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        /**
         * This always reports OK without binding to any service, whereas the library binds to the
         * Play Store and can report a failed setup.
         */
        @Override public void startConnection(BillingClientStateListener l) {
            ready = true;
            later(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            List<SkuDetails> out = new ArrayList<>();
            try {
                for (String[] p : PACKAGES)
                    if (params.getSkusList().contains(p[0]))
                        out.add(new SkuDetails(new JSONObject().put("productId", p[0]).put("type", params.getSkuType())
                                .put("title", p[1]).put("price", p[2]).put("description", "Pro features for " + p[1].toLowerCase()).toString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // launchBillingFlow's params hold no public getter: the flow buys the one product queried last
            if (out.size() == 1) chosen = out.get(0).getSku();
            later(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), out));
        }

        /**
         * This ignores params and shows no purchase screen. It answers OK even before
         * startConnection, unlike the library, which returns SERVICE_DISCONNECTED while not ready.
         */
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            String order = paidOrder;
            paidOrder = null;
            later(() -> {
                if (order == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                try {
                    Purchase p = new Purchase(new JSONObject().put("orderId", order).put("productIds", new JSONArray().put(chosen))
                            .put("purchaseToken", "token-" + order).put("purchaseState", 1).toString(), "");
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(p));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            return result(BillingResponseCode.OK);
        }

        @Override public boolean isReady() { return ready; }
        @Override public int getConnectionState() { return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED; }
        @Override public void endConnection() { ready = false; }
        // not called by the app
        @Override public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }
        @Override public Purchase.PurchasesResult queryPurchases(String type) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { throw new UnsupportedOperationException(); }
    }
}
