/*
 * Dialog callback that runs RoutesActivity.queueAction(2) when the user accepts; declining does
 * nothing.
 */
package com.quavotro.rallycomputer.ui;

class LocalRouteDeleteListener implements Callback
{
    final RoutesActivity activity;

    LocalRouteDeleteListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onResult(boolean accepted, Object data)
    {
        if(accepted)
        {
            activity.queueAction(2);
        }
    }
}
