/*
 * Maps the tapped row of the main menu list to an action on MainActivity. In order, the rows are
 * trip meter, inclinometer, routes, settings, shop, store listing, support email, about and exit.
 * The shop, store listing and email rows first check for a network; without one, they call
 * dismissProgressAndShowError on the activity's dialogs instead. Intents and checks use the static
 * MainActivity.instance as their context, so it must be set while the menu is live. Positions
 * outside 0 to 8 do nothing.
 */
package com.quavotro.rallycomputer.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quavotro.lib.net.NetworkClient;
import com.quavotro.rallycomputer.localization.RallyUtil;

/**
 * Listens for click on Android menu list item
 */

class MainMenuItemListener implements AdapterView.OnItemClickListener
{
    final MainActivity activity;

    MainMenuItemListener(MainActivity parent)
    {
        activity = parent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch(position)
        {
            case 0: activity.showTripmeter(); break;
            // false is passed unchanged to showInclinometer.
            case 1: activity.showInclinometer(false); break;
            case 2:
            {
                activity.startActivity(new Intent(MainActivity.instance, RoutesActivity.class));
            }
            break;
            case 3:
            {
                activity.startActivity(new Intent(MainActivity.instance, SettingsActivity.class));
            }
            break;
            case 4:
            {
                // The shop opens only with a network; ShopActivity loads its items through
                // billing.
                if(NetworkClient.isNetworkAvailable(MainActivity.instance))
                {
                    activity.startActivity(new Intent(MainActivity.instance, ShopActivity.class));
                }
                else
                {
                    activity.dialogs.dismissProgressAndShowError();
                }
            }
            break;
            case 5:
            {
                if(NetworkClient.isNetworkAvailable(MainActivity.instance))
                {
                    // Opens the store page for the app's own package name.
                    RallyUtil.openStoreListing(MainActivity.instance, RallyUtil.packageName);
                }
                else
                {
                    activity.dialogs.dismissProgressAndShowError();
                }
            }
            break;
            case 6:
            {
                if(NetworkClient.isNetworkAvailable(MainActivity.instance))
                {
                    String title = MainActivity.getLocalizedString(10);
                    // The HTML body holds bold labels from localized texts 23, 176 and 74, the
                    // version as name(code) such as "1.2(12)", and the device info, separated by
                    // double <br> breaks.
                    StringBuffer message = new StringBuffer();
                    message.append("<b>").append(MainActivity.getLocalizedString(23)).append("</b>: ");
                    message.append(RallyUtil.appVersionName).append("(").append(RallyUtil.appVersionCode).append(")").append("<br><br>");
                    message.append("<b>").append(MainActivity.getLocalizedString(176)).append("</b>: ");
                    message.append(RallyUtil.getDeviceInfo()).append("<br><br>");
                    message.append("<b>").append(MainActivity.getLocalizedString(74)).append("</b> ");

                    // Sent to the single support address with localized text 10 as the subject;
                    // the last argument is null.
                    RallyUtil.sendEmailOnUiThread(MainActivity.instance,
                            new String[]{RallyUtil.supportEmail},
                            title,
                            message.toString(),
                            null);
                }
                else
                {
                    activity.dialogs.dismissProgressAndShowError();
                }
            }
            break;
            case 7:
            {
                activity.startActivity(new Intent(MainActivity.instance, AboutActivity.class));
            }
            break;
            case 8:
            {
                // Leaves the app through activity.requestExit with true.
                activity.requestExit(true);
            }
            break;
        }
    }
}
