/*
 * Base for every operation: it keeps the Context used to build handlers and an observer list. Each
 * subclass's notifyObservers walks that list with its own stored result.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ObservableOperation {

    /**
     * An ArrayList, so attaching the same observer twice makes it notified twice, and detach
     * removes one occurrence.
     */
    private List<OperationObserver> mObservers;

    private Context mContext;

    public ObservableOperation(Context context) {
        mContext = context;

        mObservers = new ArrayList<OperationObserver>();
    }

    protected void addObserver(OperationObserver observer) {
        mObservers.add(observer);
    }

    protected void removeObserver(OperationObserver observer) {
        mObservers.remove(observer);
    }

    public void attach(OperationObserver observer) {
        addObserver(observer);
    }

    public void detach(OperationObserver observer) {
        removeObserver(observer);
    }

    public abstract void notifyObservers();

    /**
     * Returns a copy, so observers may attach or detach while notifyObservers iterates.
     */
    public List<OperationObserver> getObservers() {
        return new ArrayList<OperationObserver>(mObservers);
    }

    public Context getContext() {
        return mContext;
    }
}
