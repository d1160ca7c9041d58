package com.quavotro.rallycomputer.ui;

import android.view.View;

import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Runnable for updating list/empty shop view
 */
class ShopViewUpdater implements Runnable {

    final ShopActivity activity;

    private final boolean showEmpty;

    ShopViewUpdater(ShopActivity activity, boolean showEmpty) {
        this.activity = activity;
        this.showEmpty = showEmpty;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        //hide the loading view
        activity.loadingBar.setVisibility(View.GONE);

        // Only one of the empty view and the list is visible at a time; the loading view is hidden
        // on both paths.
        if (showEmpty) {
            //show empty shop view
            activity.retryLayout.setVisibility(View.VISIBLE);
            activity.itemList.setVisibility(View.GONE);

            //set status of service
            boolean serviceOk = activity.billing.isUnlocked();
            // Text 46 is shown when billing is available, text 122 when it is not, and the retry
            // button appears only in the first case.
            activity.errorView.setText(RallyUtil.getText((serviceOk ? 46 : 122)));
            activity.retryButton.setVisibility(serviceOk ? View.VISIBLE : View.GONE);
        } else {
            //show the list
            activity.retryLayout.setVisibility(View.GONE);
            activity.itemList.setVisibility(View.VISIBLE);

            //and refresh it (the list was configured in ShopActivity.bindViews)
            activity.itemList.set(activity.billing.getItems());
        }
    }
}
