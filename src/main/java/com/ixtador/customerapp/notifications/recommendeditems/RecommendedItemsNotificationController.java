/*
 * Fetches recommended items from the server, keeps only those not yet stored locally, saves them
 * and raises at most one alert for the batch. start() creates a GetRecommendedItemsOperation with
 * this object attached as its observer. The response comes back through update, which releases the
 * operation and hands the item list to showNotificationIfPossible. The local database acts as the
 * record of items already seen, so an item whose id is stored never counts as new again.
 */
package com.ixtador.customerapp.notifications.recommendeditems;

import android.content.Context;

import com.orm.SugarRecord;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.controller.alertnotification.AlertNotificationController;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.network.networkmodel.getrecommendeditems.GetRecommendedItemsResponse;
import com.ixtador.customerapp.operations.GetRecommendedItemsOperation;
import com.ixtador.customerapp.operations.OperationObserver;

import java.util.ArrayList;
import java.util.List;

public class RecommendedItemsNotificationController implements OperationObserver {

    private Context mContext;
    private GetRecommendedItemsOperation mGetRecommendedItemsOperation;
    /**
     * Latest item list from a successful response; it is set just before
     * showNotificationIfPossible reads it.
     */
    private List<RecommendedItem> mRecommendedItems;

    public RecommendedItemsNotificationController(Context context) {
        mContext = context;
    }

    @Override
    public void update(Object obj) {
        // Detaching and clearing the finished operation lets a later start() create a new one.
        // Without this, the null check in getRecommendedItems would block every further fetch. It
        // runs for every update, even one carrying an object that is not a response.
        if (mGetRecommendedItemsOperation != null) {
            mGetRecommendedItemsOperation.detach(this);
            mGetRecommendedItemsOperation = null;
        }
        if (obj instanceof GetRecommendedItemsResponse) {
            GetRecommendedItemsResponse response = (GetRecommendedItemsResponse) obj;
            // An error response is only logged, and a null item list is ignored, so neither raises
            // an alert nor changes the stored items.
            if (response.error) {
                SageLog.e(response.reason);
            } else {
                List<RecommendedItem> recommendedItems = response.recommendedItems;
                if (recommendedItems != null) {
                    mRecommendedItems = recommendedItems;
                    showNotificationIfPossible();
                }
            }
        }
    }

    public void start() {
        getRecommendedItems();
    }

    private void getRecommendedItems() {
        // Make sure only one operation exists at a time
        if (mGetRecommendedItemsOperation == null) {
            mGetRecommendedItemsOperation = new GetRecommendedItemsOperation(mContext);
            mGetRecommendedItemsOperation.attach(this);
            mGetRecommendedItemsOperation.getRecommendedItems();
        }
    }

    /**
     * The order matters: new items must be found before they are saved, or every item would
     * already be in the database and none would count as new.
     */
    private void showNotificationIfPossible() {
        List<RecommendedItem> newRecommendedItems = getNewRecommendedItems();
        saveNewRecommendedMenuItems(newRecommendedItems);
        RecommendedItemsNotification recommendedItemsNotification = getRecommendedItemsNotification(newRecommendedItems);
        if (recommendedItemsNotification != null) {
            AlertNotificationController.alert(mContext, recommendedItemsNotification.getAlertNotification());
        }
    }

    private List<RecommendedItem> getNewRecommendedItems() {
        List<RecommendedItem> newRecommendedItems = new ArrayList<>();
        for (RecommendedItem recommendedItem : mRecommendedItems) {
            // An item is new when no stored row has its id, so a repeat of an earlier item is left
            // out.
            RecommendedItem recommendedItemFromDb = SugarRecord.findById(RecommendedItem.class, recommendedItem.getId());
            if (recommendedItemFromDb == null) {
                newRecommendedItems.add(recommendedItem);
            }
        }
        return newRecommendedItems;
    }

    private RecommendedItemsNotification getRecommendedItemsNotification(List<RecommendedItem> recommendedItems) {
        RecommendedItemsNotification notification = null;
        // One new item gives text naming its sender and menu item, two or more give the generic
        // text, and zero items, or one item without a menu item, give null and no alert.
        int numRecommendedItems = recommendedItems.size();
        if(numRecommendedItems == 1) {
            RecommendedItem recommenedItem = recommendedItems.get(0);
            MenuItem menuItem = recommenedItem.getMenuItem();
            if (menuItem != null) {
                notification = new RecommendedItemsNotification(recommenedItem.getParentName(), menuItem.getName(), false);
            }
        } else if (numRecommendedItems > 1) {
            notification = new RecommendedItemsNotification(null, null, true);
        }
        return notification;
    }

    private void saveNewRecommendedMenuItems(List<RecommendedItem> recommendedItems) {
        for (RecommendedItem recommendedItem : recommendedItems) {
            recommendedItem.save();
        }
    }
}
