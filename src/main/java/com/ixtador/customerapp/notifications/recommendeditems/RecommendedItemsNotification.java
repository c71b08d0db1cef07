/*
 * Builds the alert for recommended menu items. The constructor turns the sender and item name into
 * the message text and wraps it in an AlertNotification under the fixed recommended-item id, which
 * callers read back through getAlertNotification.
 */
package com.ixtador.customerapp.notifications.recommendeditems;

import android.text.Html;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.controller.alertnotification.AlertNotification;

public class RecommendedItemsNotification {

    private AlertNotification mAlertNotification;

    public RecommendedItemsNotification(String senderName, String menuItemName, boolean hasMultipleRecommendations) {
        String notificationText = setupNotificationText(senderName, menuItemName, hasMultipleRecommendations);
        mAlertNotification = new AlertNotification(Constants.RECOMMENDED_ITEM_NOTIFY_ID, notificationText, null, null);
    }

    private String setupNotificationText(String senderName, String menuItemName, boolean hasMultipleRecommendations) {
        String result;
        if (hasMultipleRecommendations) {
            result = "You have new recommendations";
        } else {
            // Html.fromHtml parses any markup in the item name, and string concatenation keeps
            // only its plain text, so tags are dropped and entities are decoded. With several
            // recommendations this branch is skipped, so both names may be null there.
            result = senderName + " has recommended you to try out: " + Html.fromHtml(menuItemName);
        }
        return result;
    }

    public AlertNotification getAlertNotification() {
        return mAlertNotification;
    }
}
