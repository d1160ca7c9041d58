package com.quavotro.rallycomputer.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavotro.lib.purchase.Subscription;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.localization.RallyUtil;

import java.util.ArrayList;

/**
 * Shop items source adapter
 */
public class ShopItemAdapter extends ArrayAdapter<Subscription> {

    final ShopListView listView;

    public ShopItemAdapter(ShopListView listView, Context context, ArrayList<Subscription> models) {
        super(context, 0, models);
        this.listView = listView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // view lookup cache stored in tag
        ShopItemViewHolder cachedView;
        if (convertView == null) {
            // Null parent: the row gets no layout params from the list, so the item layout's root
            // params are ignored.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_shop_item, null);

            //find all the controls
            cachedView = new ShopItemViewHolder(listView);

            cachedView.title = ((TextView)convertView.findViewById(R.id.tvShopItemTitle));
            // A size of 0 means keep the layout's size, so sizes are applied only when the list
            // sets a nonzero value.
            if (listView.textSizeTitle != 0) cachedView.title.setTextSize(listView.textSizeTitle);

            cachedView.description = ((TextView)convertView.findViewById(R.id.tvShopItemDescription));
            if (listView.textSizeDescription != 0) cachedView.description.setTextSize(listView.textSizeDescription);

            cachedView.buyButton = ((Button)convertView.findViewById(R.id.btnShopItemBuy));

            cachedView.purchasedButton = ((Button)convertView.findViewById(R.id.btnShopItemPurchased));
            if (listView.textSizeButton != 0) {
                cachedView.buyButton.setTextSize(listView.textSizeButton);
                cachedView.purchasedButton.setTextSize(listView.textSizeButton);
            }

            cachedView.progressBar = ((ProgressBar)convertView.findViewById(R.id.pbShopItemLoading));

            convertView.setTag(cachedView);
        } else {
            // A recycled row keeps the holder stored in its tag, so the text sizes set at
            // inflation carry over and are not set again.
            cachedView = (ShopItemViewHolder)convertView.getTag();
        }

        // bind the click listeners to the current position, also for recycled views
        cachedView.buyButton.setOnClickListener(new BuyClickListener(this, position));
        // New listeners are made on every bind because a recycled row may now show a different
        // position.
        cachedView.purchasedButton.setOnClickListener(new PurchasedClickListener(this, position));

        // Get the data item for this position from data source
        Subscription item = getItem(position);

        // Populate the data into the template view using the data object
        //set title and description of the shop item
        if (TextUtils.isEmpty(item.getDisplayName())) {
            // Every visibility is set on both branches, because a recycled row may still show the
            // state of its previous item.
            cachedView.title.setVisibility(View.GONE);
        } else {
            cachedView.title.setVisibility(View.VISIBLE);
            cachedView.title.setText(item.getDisplayName());
        }
        if (TextUtils.isEmpty(item.getTitle())) {
            cachedView.description.setVisibility(View.GONE);
        } else {
            cachedView.description.setVisibility(View.VISIBLE);
            cachedView.description.setText(item.getTitle());
        }

        //show/hide respective buttons
        if (item.isPurchased()) {
            cachedView.buyButton.setVisibility(View.GONE);
            cachedView.purchasedButton.setVisibility(View.VISIBLE);

            //for subscriptions append the item's price text
            String purchasedBtnText = RallyUtil.getText(125);
            if (item.isSubscription()) {
                // For example a subscription row shows text 125 on the first line and its price on
                // the second.
                purchasedBtnText += "\n" + ShopListView.formatLabel(item);
            }
            cachedView.purchasedButton.setText(purchasedBtnText);
        } else {
            cachedView.purchasedButton.setVisibility(View.GONE);
            cachedView.buyButton.setVisibility(View.VISIBLE);

            //set price for the item displayed in buy button
            String buyBtnText = ShopListView.formatLabel(item);
            // With no price text the buy button keeps whatever text it had, which on a recycled
            // row is the previous item's price.
            if (!TextUtils.isEmpty(buyBtnText)) {
                buyBtnText += "\n" + RallyUtil.getText(101);
                cachedView.buyButton.setText(buyBtnText);
            }
        }

        //update the controls according to the item's enabled state
        boolean isActive = item.isEnabled();
        cachedView.title.setEnabled(isActive);
        cachedView.description.setEnabled(isActive);
        cachedView.buyButton.setEnabled(isActive);
        cachedView.purchasedButton.setEnabled(isActive);

        //show the progress bar while the item has neither name nor title
        if (cachedView.progressBar != null) {
            // Only null counts as loading here; an empty but non-null name hides the title yet
            // also hides the progress bar.
            if ((item.getDisplayName() == null) && (item.getTitle() == null)) {
                cachedView.progressBar.setVisibility(View.VISIBLE);
            } else {
                cachedView.progressBar.setVisibility(View.GONE);
            }
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
