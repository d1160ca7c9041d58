/*
 * On acceptance, sends asynchronous request 212 to switch the public flag of the current route.
 * The request carries the user token, RoutesActivity.routeId and the new state.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.server.ApiRequest;

class RouteToggleListener implements Callback
{
    final RoutesActivity activity;

    RouteToggleListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onResult(boolean accepted, Object data)
    {
        if(accepted)
        {
            // Flips the flag: routePublic 1 sends 0, and any other value sends 1.
            int state = RoutesActivity.routePublic == 1 ? 0 : 1;
            ApiRequest request = new ApiRequest(activity.ui.getActivity(), RallyUtil.websiteUrl, 212,
                    new String[]{RallyUtil.userToken, String.valueOf(RoutesActivity.routeId), String.valueOf(state)});
            request.setCacheEnabled(true);
            // The reply goes to the activity's shared requestCallback.
            activity.requestSender.send(request, activity.requestCallback);
        }
    }
}
