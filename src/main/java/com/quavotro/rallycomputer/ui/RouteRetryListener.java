/*
 * Attached to the progress dialog: any result, accepted or not, calls cancelAll on the activity's
 * request sender.
 */
package com.quavotro.rallycomputer.ui;

class RouteRetryListener implements Callback
{
    final RouteLoadCallback parentCallback;

    RouteRetryListener(RouteLoadCallback parent)
    {
        parentCallback = parent;
    }

    @Override
    public void onResult(boolean accepted, Object data)
    {
        parentCallback.activity.requestSender.cancelAll();
    }
}
