/*
 * Holds one alert under the recommended-item occurrence notification id, with its text fixed at
 * construction. A true many flag always gives the plural sentence. Otherwise a non-null name is
 * quoted with its HTML decoded, and a null name gives a generic single-item sentence.
 */
package com.ixtador.customerapp.notifications.recommendeditemoccurrences;

import android.text.Html;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.controller.alertnotification.AlertNotification;

public class RecommendedItemOccurrencesNotification {

    private AlertNotification mAlertNotification;

    public RecommendedItemOccurrencesNotification(String menuItemName, boolean many) {
        mAlertNotification = new AlertNotification(Constants.RECOMMENDED_ITEM_OCCURRENCE_NOTIFY_ID, setupNotificationText(menuItemName, many), null, null);
    }

    private String setupNotificationText(String menuItemName, boolean many) {
        String notificationText;
        if (many) {
            notificationText = "You have some recommended menu items on the menu today!";
        } else if (menuItemName != null) {
            // Concatenating the Spanned from Html.fromHtml keeps only its plain text, so tags in
            // the name do not appear.
            notificationText = "The recommended item \"" + Html.fromHtml(menuItemName) + "\" is on the menu today!";
        } else {
            notificationText = "A recommended menu item is on the menu today!";
        }
        return notificationText;
    }

    public AlertNotification getAlertNotification() {
        return mAlertNotification;
    }
}
