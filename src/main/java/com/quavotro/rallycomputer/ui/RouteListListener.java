/*
 * Handles the server routes list. A selection goes straight to onServerRouteSelected, and
 * onLoadMore either requests more routes from the server or shows a dialog.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.server.ApiRequest;

class RouteListListener implements RouteItemListener
{
    final RoutesActivity activity;

    RouteListListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onItemSelected(int index)
    {
        activity.onServerRouteSelected(index);
    }

    @Override
    public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // A fetch happens only while the server total exceeds the routes already loaded; otherwise
        // dialog 139 appears.
        if(activity.routesTotalCount > activity.serverRoutes.size())
        {
            // Request 204 carries the last sync hash, the user token, the last route id and
            // visibleItemCount, and is sent asynchronously.
            ApiRequest request = new ApiRequest(activity.ui.getActivity(), RallyUtil.websiteUrl, 204,
                    new String[]{String.valueOf(RallyUtil.userId), RallyUtil.userToken,
                            String.valueOf(activity.lastRouteId), String.valueOf(visibleItemCount)});
            request.setCacheEnabled(true);
            activity.requestSender.send(request, activity.requestCallback);
        }
        else
        {
            activity.ui.showMessage(RoutesActivity.localizedText(139));
        }
    }
}
