/*
 * Screen that offers the VIP product through the billing library. onCreate builds and initializes
 * the BillingProcessor before it wires the buttons. The store flow returns through
 * onActivityResult, and the processor then calls onProductPurchased or onBillingError. A completed
 * purchase stores the VIP flag in NetworkUtils and returns to the main screen, and onDestroy
 * releases the processor.
 */
package com.teldavan.cardmaster.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.teldavan.cardmaster.R;
import com.teldavan.cardmaster.activity.MainActivity;

import app.purchase.Purchase;

/**
 * The VIP offer: "get VIP" buys the VIP product, the close control goes on to the main screen.
 */
public class NewVipActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_vip);
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary);

        // The key comes from string resources, and this activity serves both as the context and as
        // the callback handler.
        billingProcessor = BillingProcessor.newBillingProcessor(this, getString(R.string.BASE64), this);
        billingProcessor.initialize();

        findViewById(R.id.btn_getvip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingProcessor.purchase(NewVipActivity.this, getString(R.string.ID_VIP));
            }
        });
        findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing main screen and closes whatever sits above
        // it; finish then removes this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onProductPurchased(String productId, Purchase details) {
        NetworkUtils.setVip(this, true);
        openMain();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every billing error, a user cancel included, shows the same cancel message and leaves
        // the VIP flag unchanged.
        Toast.makeText(this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the processor does not claim go on to the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        billingProcessor.release();
        super.onDestroy();
    }
}
