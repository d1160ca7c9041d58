/*
 * On acceptance, sends asynchronous request 203 with the entered name and RallyUtil.languageId
 * through the activity's request sender.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.server.ApiRequest;

class RouteRenameListener implements Callback
{
    final RoutesActivity activity;

    RouteRenameListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onResult(boolean accepted, Object data)
    {
        if(accepted)
        {
            // data must be a String here; any other type throws ClassCastException, and null
            // passes through as a null name.
            String name = (String) data;
            ApiRequest request = new ApiRequest(activity.ui.getActivity(), RallyUtil.websiteUrl, 203,
                    new String[]{name, String.valueOf(RallyUtil.languageId)});
            request.setCacheEnabled(true);
            activity.requestSender.send(request, activity.requestCallback);
        }
    }
}
