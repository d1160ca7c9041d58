/*
 * Hosts the subscription shop. onCreate binds the views, sets a cancelled result and posts a
 * delayed load. After that, the base class's billing callbacks (items loaded, item bought, shop
 * error) toggle the error panel and choose dialogs. View changes from those callbacks go through
 * setErrorVisible, which always runs them on the UI thread. The activity result starts as
 * RESULT_CANCELED and only onItemUpdated switches it to RESULT_OK. cancel and finish may replace it
 * with 1979 when RallyUtil reports the trial as expired. buildItemDetails turns a purchase into an
 * encrypted Base64 block framed by HTML line breaks.
 */
package com.quavotro.rallycomputer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quavotro.lib.crypto.CryptoUtil;
import com.quavotro.lib.purchase.Subscription;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;

import java.util.ArrayList;

public class ShopActivity extends BaseRallyActivity
{
    TextView errorView;
    ProgressBar loadingBar;
    Button retryButton;
    ShopListView itemList;

    RelativeLayout retryLayout;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dialogs = new DialogController(this);
        setEnabled(false);
        handler = new Handler();
        setTitle(getLocalizedString(89));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.view_shop);
        bindViews();
        // Default result, so leaving before any purchase reports a cancel; onItemUpdated is the
        // only place that overrides it.
        setResult(RESULT_CANCELED);
        // Runs after bindViews, so the views exist before the delayed load fires.
        scheduleLoad();
    }

    @Override
    public void onItemsUpdated(ArrayList<Subscription> nonPurchased)
    {
        super.onItemsUpdated(nonPurchased);
        // An empty list of unpurchased items shows the error panel instead of an empty shop list.
        setErrorVisible(nonPurchased.isEmpty());
    }

    @Override
    public void onItemUpdated(Subscription bought)
    {
        super.onItemUpdated(bought);
        setErrorVisible(false);
        // Callers learn of a purchase only through this RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    public void onError(int resultCode, String errorMessage)
    {
        switch(resultCode)
        {
            // Code -1005 gets neither the error panel nor a dialog.
            case -1005: break;
            case 3:
            {
                setErrorVisible(true);
                dialogs.showInfoDialog();
            }
            break;
            case 21:
            {
                // Code 21 shows only a localized message and leaves the error panel as it is.
                dialogs.showMessage(getLocalizedString(127));
            }
            break;
            default:
            {
                setErrorVisible(true);

                // A non-empty message wins over the raw code; both null and "" fall back to
                // showErrorCode.
                if(!TextUtils.isEmpty(errorMessage))
                {
                    dialogs.showErrorMessage(errorMessage);
                }
                else
                {
                    dialogs.showErrorCode(resultCode);
                }
            }
            break;
        }
    }

    private void scheduleLoad()
    {
        // The 200 ms post lets onCreate return before ShopRefreshRunnable starts loading.
        handler.postDelayed(new ShopRefreshRunnable(this), 200);
    }

    private void bindViews()
    {
        retryLayout = (RelativeLayout) findViewById(R.id.rlShopRetry);
        errorView = (TextView) findViewById(R.id.tvShopError);
        errorView.setText(getLocalizedString(46));
        retryButton = (Button) findViewById(R.id.btnShopRetry);
        retryButton.setText(getLocalizedString(124));
        retryButton.setOnClickListener(new ShopClickListener(this));
        loadingBar = (ProgressBar) findViewById(R.id.pbShopLoading);
        itemList = (ShopListView) findViewById(R.id.clvShopItems);
        // The title size comes from RallyUtil.titleTextSize, while description and button share
        // RallyUtil.bodyTextSize.
        itemList.setTextSizeTitle(RallyUtil.titleTextSize);
        itemList.setTextSizeDescription(RallyUtil.bodyTextSize);
        itemList.setTextSizeButton(RallyUtil.bodyTextSize);
        itemList.setOnShopItemAction(new ShopListListener(this));
    }

    // Encrypts the purchase data and wraps it as Base64 between separator lines
    String buildItemDetails(Subscription subscription)
    {
        StringBuilder builder = new StringBuilder();
        // A fresh AES key is made on every call; if no key is produced, nothing is appended and
        // the method returns an empty string.
        String key = CryptoUtil.generateAesKeyString();

        if(!TextUtils.isEmpty(key))
        {
            // The plain record uses '*' separators. Product id p1, verification v, data d and
            // signature s give "sku=p1*verificationType=v*json=d*sign=s".
            builder.append("sku=").append(subscription.getProductId());
            builder.append("*")
                    .append("verificationType=")
                    .append(subscription.getVerification());
            builder.append("*").append("json=").append(subscription.getData());
            builder.append("*").append("sign=").append(subscription.getSignature());

            try
            {
                // The record is encrypted with the AES key, and only that key is RSA-encrypted
                // with RallyUtil.responseKey.
                String encryptedKey = CryptoUtil.encryptRsa(RallyUtil.responseKey, key);
                String encryptedData = CryptoUtil.encryptAes(key, builder.toString());
                // The plain record is cleared, so afterwards the builder holds only
                // "encryptedKey*encryptedData".
                builder.setLength(0);

                // join strings
                builder.append(encryptedKey);
                builder.append("*").append(encryptedData);
            }
            catch(Throwable ignored)
            {
            }
        }

        if(builder.length() > 0)
        {
            // Base64.DEFAULT inserts line breaks into the encoded text, which is then framed
            // between two "<br>---------------<br>" separators.
            String temporary = Base64.encodeToString(builder.toString().getBytes(), Base64.DEFAULT);
            builder.setLength(0);
            builder.append("<br>---------------<br>");
            builder.append(temporary);
            builder.append("<br>---------------<br>");
        }

        return builder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The up arrow runs the finish override below, and super is still called afterwards.
            case android.R.id.home:
            {
                finish();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void cancel()
    {
        // An expired trial reports result code 1979 instead of a plain cancel.
        if(RallyUtil.isTrialExpired())
        {
            setResult(1979);
        }
        else
        {
            setResult(RESULT_CANCELED);
        }

        super.cancel();
    }

    @Override
    public void finish()
    {
        // When unlocked, the activity calls confirm before closing; the expired-trial code is set
        // only when it is not unlocked.
        if(isUnlocked())
        {
            confirm();
        }
        else if(RallyUtil.isTrialExpired())
        {
            setResult(1979);
        }

        super.finish();
    }

    private void setErrorVisible(boolean visible)
    {
        // ShopViewUpdater receives the flag, and the view change may happen after this method
        // returns.
        runOnUiThread(new ShopViewUpdater(this, visible));
    }

    final void resetPendingItems()
    {
        // Items are touched only when billing reports ready. Pending items that are not purchased
        // lose their pending flag, while purchased ones keep it.
        if(billing.isUnlocked())
        {
            for(Subscription subscription : billing.getItems())
            {
                if(subscription.isPending() && !subscription.isPurchased())
                {
                    subscription.setPending(false);
                }
            }
        }
    }

    final void retryLoading()
    {
        // The retry panel is hidden and the progress bar shown before checkBilling(true) starts a new
        // load.
        retryLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        checkBilling(true);
    }

    @Override
    protected void onDestroy()
    {
        // billing may still be null here, so it is disposed only when present and before
        // super.onDestroy.
        if(billing != null)
        {
            billing.dispose();
        }

        super.onDestroy();
    }
}
