/*
 * Dialog callback that runs RoutesActivity.performAction(2) when the user accepts; declining does
 * nothing.
 */
package com.quavotro.rallycomputer.ui;

class RouteSwitchListener implements Callback
{
    final RoutesActivity activity;

    RouteSwitchListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onResult(boolean accepted, Object data)
    {
        if(accepted)
        {
            activity.performAction(2);
        }
    }
}
