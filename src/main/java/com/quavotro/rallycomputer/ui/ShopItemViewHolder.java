package com.quavotro.rallycomputer.ui;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * UI elements related to each item in shop view
 */
class ShopItemViewHolder {

    /**
     * The owning list supplies the text sizes applied once when the row is inflated.
     */
    final ShopListView view;

    public TextView title;
    public TextView description;
 
    public Button buyButton;
    public Button purchasedButton;

    public ProgressBar progressBar;

    ShopItemViewHolder(ShopListView view) {
        this.view = view;
    }
}
