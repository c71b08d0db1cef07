/*
 * Wraps one alert, under the favorite-item notification id, whose text comes from the constructor
 * arguments. The many flag wins over any name, a non-null name is quoted, and otherwise a generic
 * sentence is used. The alert is built once in the constructor and only read afterwards.
 */
package com.ixtador.customerapp.notifications.favorites;

import android.text.Html;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.controller.alertnotification.AlertNotification;

public class FavoritesNotification {

    private AlertNotification mAlertNotification;

    public FavoritesNotification(String menuItemName, boolean many) {
        mAlertNotification = new AlertNotification(Constants.FAVORITE_ITEM_NOTIFY_ID, setupNotificationText(menuItemName, many), null, null);
    }

    private String setupNotificationText(String menuItemName, boolean many) {
        String notificationText;
        if (many) {
            notificationText = "You have some favorites on the menu today!";
        } else if (menuItemName != null) {
            // Html.fromHtml decodes markup and entities in the name, so "Mac &amp; Cheese" reads
            // as "Mac & Cheese".
            notificationText = "Your favorite item \"" + Html.fromHtml(menuItemName) + "\" is on the menu today!";
        } else {
            notificationText = "One of your favorites is on the menu today!";
        }
        return notificationText;
    }

    public AlertNotification getAlertNotification() {
        return mAlertNotification;
    }
}
