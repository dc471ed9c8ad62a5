/*
 * Sells pro packages through Google Play Billing. onCreate connects a BillingClient and, if setup
 * answers OK, loadProducts asks for three fixed in-app product ids and adds one row per returned
 * product to productsLayout. A row's button calls launchPurchase, which opens a new connection,
 * asks for that single product again and starts the billing flow. Play reports the outcome to
 * onPurchasesUpdated, which hands each purchase to verifyPurchase for a server check through
 * ProfileService. While that check runs, purchaseInProgress blocks the back button; the success
 * and error callbacks both clear it on the UI thread and show a dialog.
 */
package com.renvovia;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.renvovia.alarmkur.R;

import app.core.DialogHelper;
import app.core.UiHelper;
import app.feed2.ApiCallbacks;
import app.feed2.ProfileService;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import dialogs.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class BuyPackageActivity extends BaseActivity implements PurchasesUpdatedListener {

    LinearLayout productsLayout;
    LoadingDialog loadingDialog;
    Button reloadButton;
    /**
     * Set to true only in verifyPurchase and set back to false by its success or error callback;
     * onBackPressed reads it.
     */
    boolean purchaseInProgress = false;

    /**
     * Log tag used by the messages in launchPurchase.
     */
    String tag = "BILLING";

    @Override
    public void onBackPressed() {
        // Back is ignored while server verification is pending, so the screen cannot close before
        // the result dialog appears.
        if (purchaseInProgress) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_package);
        reloadButton = findViewById(R.id.reloadBtn);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProducts();
            }
        });
        productsLayout = findViewById(R.id.products);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.page_propackage), true, "dark");
        // setListener(this) sends every purchase result to onPurchasesUpdated; the same client is
        // reused by loadProducts and launchPurchase.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // This shared dialog is dismissed when the product query answers; verifyPurchase creates
        // its own separate dialog.
        loadingDialog = new DialogHelper().createLoadingDialog(this);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products load only when setup returns OK; on any other result the list stays
                // empty until the reload button calls loadProducts again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadProducts();
                }
            }

            // A lost connection is not handled here; launchPurchase starts its own connection
            // before each purchase.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private BillingClient billingClient;

    void loadProducts() {
        // Clearing the old rows first keeps a second load, for example from the reload button,
        // from adding duplicate rows.
        productsLayout.removeAllViews();
        // These ids are queried as SkuType.INAPP, so they are looked up as one-time in-app
        // products rather than subscriptions.
        String[] productIds = {"monthly_pro_package", "six_monthly_pro_package", "yearly_pro_package"};
        List<String> skuList = new ArrayList<>();
        for (int i = 0; i < productIds.length; i++) {
            skuList.add(productIds[i]);
        }
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // The null test in the loop condition makes a null list behave like an
                        // empty one: no rows are added, but the layout is still shown and the
                        // dialog dismissed. The response code is not checked.
                        for (int i = 0; skuDetailsList != null && i < skuDetailsList.size(); i++) {
                            final SkuDetails skuDetails = skuDetailsList.get(i);
                            // The row is inflated without a parent and attached later by addView
                            // at the end of the loop.
                            View inflate = getLayoutInflater().inflate(R.layout.row_sku_item, null);
                            TextView title = inflate.findViewById(R.id.title);
                            title.setText(skuDetails.getTitle());
                            TextView price = inflate.findViewById(R.id.price);
                            price.setText(skuDetails.getPrice());
                            TextView desc = inflate.findViewById(R.id.desc);
                            desc.setText(skuDetails.getDescription());
                            TextView oldPrice = inflate.findViewById(R.id.oldPrice);
                            // The old-price field is hidden; the strike-through flag only matters
                            // if it is made visible.
                            oldPrice.setVisibility(View.GONE);
                            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            Button button = inflate.findViewById(R.id.button);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each listener captures its own final skuDetails, so every
                                    // button buys the product of its own row.
                                    launchPurchase(skuDetails.getSku());
                                }
                            });

                            productsLayout.addView(inflate);
                        }
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        productsLayout.setLayoutParams(params1);
                        productsLayout.invalidate();
                        productsLayout.setVisibility(View.VISIBLE);
                        // Dismissed after every response, whether products came back or not.
                        loadingDialog.dismiss();
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login requirement is checked on every resume, not only on first start.
        new UiHelper().requireLogin(this, true, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list leads to verification; a cancelled or failed
        // purchase goes to the else branch, where the code is read and dropped.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only the first product id of each purchase is sent, and the order id is passed
                // as the token argument of verifyPurchase.
                verifyPurchase(purchase.getSkus().get(0), purchase.getOrderId());
            }
        } else {
            billingResult.getResponseCode();
        }
    }

    private void launchPurchase(String productId) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // An empty productId skips the query and takes the same logging branch as a failed
                // setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productId.equals("")) {
                    // launch query
                    List<String> skuList = new ArrayList<>();
                    skuList.add(productId);

                    final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(
                            params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    Log.e(BuyPackageActivity.this.tag, "querySkuDetailsAsync " + billingResult.getResponseCode());
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        // The query lists a single id, so this loop normally
                                        // starts at most one flow; a longer list would start one
                                        // flow per entry.
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();

                                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                            // The outcome of the flow is delivered to
                                            // onPurchasesUpdated, not to this callback.
                                            billingClient.launchBillingFlow(BuyPackageActivity.this, flowParams);
                                        }
                                    } else {
                                        Log.e(BuyPackageActivity.this.tag, " error: " + billingResult.getDebugMessage());
                                    }
                                }
                            }
                    );
                } else {
                    Log.e(BuyPackageActivity.this.tag, "onBillingSetupFinished() error code: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(BuyPackageActivity.this.tag, "onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Verifies one purchase on the server and reports the result to the user. It sets
     * purchaseInProgress, creates a loading dialog and starts the request; the callback then
     * clears the flag and shows a dialog.
     */
    void verifyPurchase(String productId, String token) {
        purchaseInProgress = true;
        LoadingDialog dialog = new DialogHelper().createLoadingDialog(this);

        ProfileService mApiCall = new ProfileService(this, new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                // The result is handled inside runOnUiThread so that the dialog and flag changes
                // happen on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        purchaseInProgress = false;
                        new DialogHelper().showSuccessDialog(
                                BuyPackageActivity.this,
                                getString(R.string.success_purchase), null);
                        // The profile is refreshed only after a successful verification.
                        refreshProfile();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        purchaseInProgress = false;
                        // The error path shows the error_purchase text through the same
                        // showSuccessDialog helper that the success path uses.
                        new DialogHelper().showSuccessDialog(
                                BuyPackageActivity.this,
                                getString(R.string.error_purchase), null);
                    }
                });

            }
        });
        // The request starts only after both callbacks are set up; each of them dismisses the
        // dialog created above.
        mApiCall.verifyPurchase(productId, token);
    }

}
