/*
 * A ListView that owns a list of subscriptions and hands that list to a ShopItemAdapter built in
 * every constructor. set refills that same list in place and notifies the adapter. formatLabel
 * builds the price text for one subscription. Text sizes and the item action listener are kept in
 * package-visible fields.
 */
package com.quavotro.rallycomputer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quavotro.lib.purchase.Subscription;
import com.quavotro.rallycomputer.localization.RallyUtil;

import java.util.ArrayList;

/**
 * Modified ListView to support ShopItemActionListener
 */

public class ShopListView extends ListView
{
    private Context context;
    private ArrayList<Subscription> items = new ArrayList<Subscription>();

    private ShopItemAdapter itemAdapter;
    ShopItemActionListener itemActionListener;
    int textSizeTitle;
    int textSizeDescription;
    int textSizeButton;

    public ShopListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initAdapter();
    }

    public ShopListView(Context context, ArrayList<Subscription> list)
    {
        super(context);
        this.context = context;
        // The caller's list becomes the backing list itself, so later set calls clear and refill
        // the caller's list too.
        items = list;
        initAdapter();
    }

    public void setOnShopItemAction(ShopItemActionListener itemActionListener)
    {
        this.itemActionListener = itemActionListener;
    }

    public void set(ArrayList<Subscription> items)
    {
        // The list is cleared first, so a null or empty argument leaves the view empty.
        this.items.clear();

        if(items != null && !items.isEmpty())
        {
            for(Subscription purchase : items)
            {
                this.items.add(purchase);
            }
        }

        if(!this.items.isEmpty())
        {
            // The view scrolls back to the first row only when there is one.
            setSelection(0);
        }

        // Refilling in place keeps the list object given to the adapter in initAdapter, so
        // notifying it is enough.
        itemAdapter.notifyDataSetChanged();
    }

    public void setTextSizeTitle(int textSizeTitle)
    {
        this.textSizeTitle = textSizeTitle;
    }

    public void setTextSizeDescription(int textSizeDescription)
    {
        this.textSizeDescription = textSizeDescription;
    }

    public void setTextSizeButton(int textSizeButton)
    {
        this.textSizeButton = textSizeButton;
    }

    private void initAdapter()
    {
        // Both constructors call this after items is set, so the adapter receives the current
        // list.
        itemAdapter = new ShopItemAdapter(this, context, items);
        setAdapter(itemAdapter);
    }

    static String formatLabel(Subscription purchase)
    {
        String label;

        switch(purchase.getPeriod())
        {
            // With price "4.99", period 0 gives "4.99/" plus localized text 174, and period 1 uses
            // text 175 instead. Any other period shows the bare price.
            case 0:
            {
                label = purchase.getPrice() + "/" + RallyUtil.getText(174);
            }
            break;
            case 1:
            {
                label = purchase.getPrice() + "/" + RallyUtil.getText(175);
            }
            break;
            default:
            {
                label = purchase.getPrice();
            }
            break;
        }

        return label;
    }
}
