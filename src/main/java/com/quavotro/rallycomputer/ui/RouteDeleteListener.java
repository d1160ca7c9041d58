/*
 * On acceptance, sends asynchronous request 207 with the user token and RoutesActivity.routeId
 * through the activity's request sender, and the shared requestCallback handles the reply. A
 * declined dialog sends nothing.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.server.ApiRequest;

class RouteDeleteListener implements Callback
{
    final RoutesActivity activity;

    RouteDeleteListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onResult(boolean accepted, Object data)
    {
        if(accepted)
        {
            ApiRequest request = new ApiRequest(activity.ui.getActivity(), RallyUtil.websiteUrl, 207,
                    new String[]{RallyUtil.userToken, String.valueOf(RoutesActivity.routeId)});
            request.setCacheEnabled(true);
            activity.requestSender.send(request, activity.requestCallback);
        }
    }
}
