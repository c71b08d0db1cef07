package com.ixtador.customerapp.pushnotification;

import android.content.Context;
import android.os.Bundle;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.ui.activity.MenuActivity;

/**
 * Stores a recipe recommendation and alerts the user, where the message is
 * "recommenderName,recipeId".
 */
public class RecommendedItemHandler extends Handler {

    public RecommendedItemHandler(Context context, String message) {
        super(context, message);
    }

    @Override
    public void handleMessage() {
        // split message by comma. the first component should be the
        // name of the user that recommended the item. the second should be
        // the recipe id of the recommended item
        String[] msgComponents = getMessage().split(",");
        // Messages without a comma are dropped before anything is saved.
        if (msgComponents.length < 2) {
            return;
        }

        // save the recommendation to the local database for later retrieval
        RecommendedItem recommendedItem = new RecommendedItem();
        // A non-numeric id throws NumberFormatException. Extra components after the second are
        // ignored.
        recommendedItem.setRecipeId(Long.valueOf(msgComponents[1]));
        recommendedItem.save();

        // get the menuitem that was recommended
        MenuItem menuItem = recommendedItem.getMenuItem();

        // notification text names the recommender only if the
        // recommended menuitem was found by id
        String contentText = "";
        // When the recipe is not found locally, the alert is still sent with empty text.
        if (menuItem != null) {
            contentText = msgComponents[0] + " recommended " + menuItem.getName();
        }

        Bundle extras = new Bundle();
        // The id is available only after save, and it lets the menu screen open this
        // recommendation.
        extras.putLong("recommended_item_id", recommendedItem.getId());

        AlertNotificationController.alert(getContext(),
                                          Constants.RECOMMENDED_ITEM_NOTIFY_ID,
                                          contentText,
                                          MenuActivity.class,
                                          extras);
    }
}
