/*
 * Handles taps on the local routes list by offering a menu for the tapped route with map, edit,
 * upload and delete entries.
 */
package com.quavotro.rallycomputer.ui;

import com.quavotro.rallycomputer.R;

import java.util.ArrayList;

class RouteItemMenuListener implements RouteItemListener
{
    final RoutesActivity activity;

    RouteItemMenuListener(RoutesActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onItemSelected(int index)
    {
        // Taps are ignored while there are no local routes, so get(index) is never called on an
        // empty list.
        if(!activity.localRoutes.isEmpty())
        {
            // The index is stored on the activity before the dialog opens, and every entry carries
            // the route's tag cast to String.
            activity.selectedIndex = index;
            String tag = (String) activity.localRoutes.get(index).tag;
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            items.add(new ListItem(R.drawable.ic_menu_map, RoutesActivity.localizedText(14), null, tag));
            items.add(new ListItem(R.drawable.ic_menu_edit, RoutesActivity.localizedText(79), null, tag));
            items.add(new ListItem(R.drawable.ic_menu_upload, RoutesActivity.localizedText(86), null, tag));
            items.add(new ListItem(R.drawable.ic_menu_delete, RoutesActivity.localizedText(15), null, tag));
            // Entries appear in the order added, and the dialog is built on the context of
            // activity.ui.
            activity.showRouteDialog(
                    activity.ui.getActivity(),
                    null,
                    items,
                    null,
                    null);
        }
    }

    @Override
    public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }
}
