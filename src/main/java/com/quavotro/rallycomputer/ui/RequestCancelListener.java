/*
 * Attached to the progress dialog: any result, accepted or not, calls cancelAll on the activity's
 * request sender.
 */
package com.quavotro.rallycomputer.ui;

class RequestCancelListener implements Callback
{
    final RoutesResponseListener parentCallback;

    RequestCancelListener(RoutesResponseListener parent)
    {
        parentCallback = parent;
    }

    @Override
    public void onResult(boolean accepted, Object data)
    {
        parentCallback.activity.requestSender.cancelAll();
    }
}
