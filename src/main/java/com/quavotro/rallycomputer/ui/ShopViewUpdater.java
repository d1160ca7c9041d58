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
        activity.loadingView.setVisibility(View.GONE);

        // Only one of the empty view and the list is visible at a time; the loading view is hidden
        // on both paths.
        if (showEmpty) {
            //show empty shop view
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.shopListView.setVisibility(View.GONE);

            //set status of service
            boolean serviceOk = activity.billing.isServiceAvailable();
            // Text 46 is shown when billing is available, text 122 when it is not, and the OK
            // marker appears only in the first case.
            activity.statusText.setText(RallyUtil.getText((serviceOk ? 46 : 122)));
            activity.serviceOkView.setVisibility(serviceOk ? View.VISIBLE : View.GONE);
        } else {
            //show the list
            activity.emptyView.setVisibility(View.GONE);
            activity.shopListView.setVisibility(View.VISIBLE);

            //and refresh it
            activity.prepareListView();
            // prepareListView runs before the items are set, so the list is configured before it
            // receives data.
            activity.shopListView.set(activity.billing.getItems());
        }
    }
}
