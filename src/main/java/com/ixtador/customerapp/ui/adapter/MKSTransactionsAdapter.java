/*
 * Feeds a pinned-header list of transactions grouped under header strings, taken from the caller's
 * map whose insertion order sets the header order. Every header index is resolved by walking the
 * key set from its start, so each lookup costs time in proportion to the index. Header views show
 * the key text, and item views show the item name and a price with a dollar prefix.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.MKSTransaction;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class MKSTransactionsAdapter extends PinnedHeaderListAdapter {

    private Context mContext;
    /**
     * Keys are the header texts and each value list holds that header's rows in display order;
     * LinkedHashMap iterates in insertion order, which keeps index lookups repeatable.
     */
    private LinkedHashMap<String, LinkedList<MKSTransaction>> mTransactions;

    public MKSTransactionsAdapter(Context context, LinkedHashMap<String, LinkedList<MKSTransaction>> transactions) {
        mContext = context;
        mTransactions = transactions;
    }

    @Override
    public int getHeaderCount() {
        return mTransactions.size();
    }

    @Override
    public int getHeaderItemCount(int index) {
        // A null map gives zero rows for any header.
        if (mTransactions == null) return 0;
        Iterator<String> iterator = mTransactions.keySet().iterator();
        // Skips index keys, so index 2 skips two and the following next returns the third; an
        // index at or past the header count ends in NoSuchElementException from the iterator.
        for (int i = 0; i != index; i++) {
            iterator.next();
        }
        String key = iterator.next();
        return mTransactions.get(key).size();
    }

    @Override
    public long getHeaderId(int index) {
        // Every header id is 0, as is every item id below.
        return 0;
    }

    @Override
    public String getHeader(int index) {
        if (mTransactions == null) return null;
        Iterator<String> iterator = mTransactions.keySet().iterator();
        for (int i = 0; i != index; i++) {
            iterator.next();
        }
        return iterator.next();
    }

    @Override
    public MKSTransaction getHeaderItem(int headerIndex, int index) {
        if (mTransactions == null) return null;
        Iterator<String> iterator = mTransactions.keySet().iterator();
        for (int i = 0; i != headerIndex; i++) {
            iterator.next();
        }
        String key = iterator.next();
        // The list index is used directly, so it must be below getHeaderItemCount for the same
        // header.
        return mTransactions.get(key).get(index);
    }

    @Override
    public long getHeaderItemId(int headerIndex, int index) {
        return 0;
    }

    @Override
    public View getHeaderView(int index, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view = convertView;
        // Looked up before inflation so the text is ready for both fresh and recycled views.
        String headerText = getHeader(index);
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.group_transaction_header, parent, false);
            holder = new HeaderViewHolder();
            holder.itemDate = (TextView) view.findViewById(R.id.transaction_date);
            view.setTag(holder);
        }
        holder = (HeaderViewHolder) view.getTag();
        // An empty or null header leaves the view's existing text in place.
        if (!TextUtils.isEmpty(headerText)) {
            holder.itemDate.setText(headerText);
        }
        return view;
    }

    @Override
    public View getItemView(int headerIndex, int index, View convertView, ViewGroup parent) {
        HeaderItemViewHolder holder;
        View view = convertView;
        MKSTransaction transaction = getHeaderItem(headerIndex, index);
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_transaction, parent, false);
            holder = new HeaderItemViewHolder();
            holder.itemName = (TextView) view.findViewById(R.id.item_name);
            holder.itemPrice = (TextView) view.findViewById(R.id.item_price);
            view.setTag(holder);
        }
        holder = (HeaderItemViewHolder) view.getTag();
        holder.itemName.setText(transaction.item);

        // The prefix is written back into the transaction, so a later bind finds it and does not
        // add a second one; "4.50" is stored and shown as "$4.50".
        if (!transaction.price.startsWith("$")) transaction.price = "$" + transaction.price;
        holder.itemPrice.setText(transaction.price);

        return view;
    }

    private static class HeaderViewHolder {
        public TextView itemDate;
    }

    public static class HeaderItemViewHolder {
        public TextView itemName;
        public TextView itemPrice;
    }
}
