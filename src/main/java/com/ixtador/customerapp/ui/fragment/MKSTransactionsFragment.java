/*
 * Shows the active child's MKS transactions in a pinned-header list grouped by date, loading one
 * page at a time. The first page is requested when the view is created. Scrolling to the end of
 * the list requests the next page while mPageNum is below the page count the server reports. Each
 * reply's transactions are appended to mTransactionMap, and the adapter reads that same map.
 * Replies are applied on the main looper. The progress bar's layout weight switches between a
 * full-area initial load, a bottom strip while paging, and hidden.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.MKSAccount;
import com.ixtador.customerapp.datamodel.MKSTransaction;
import com.ixtador.customerapp.network.handler.MKSTransactionsHandler;
import com.ixtador.customerapp.network.networkmodel.mkstransactions.MKSTransactionsRequest;
import com.ixtador.customerapp.network.networkmodel.mkstransactions.MKSTransactionsResponse;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.adapter.MKSTransactionsAdapter;
import com.ixtador.pinnedheaderlistview.PinnedHeaderListView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class MKSTransactionsFragment extends BaseFragment implements MKSTransactionsHandler.MKSTransactionsListener, AbsListView.OnScrollListener {

    private SageSharedPreferences mPrefs;
    private MKSAccount mAccount;
    private ProgressBar mProgressBar;
    private PinnedHeaderListView mTransactionsListView;

    private MKSTransactionsAdapter mAdapter;

    /**
     * The list end position at which a page load was last triggered. onScroll fires again and
     * again at the end of the list, and this stops it from requesting the same page twice.
     */
    private int mLastItem;
    /**
     * Total page count from the server, taken as 1 until the first reply; mPageNum is the
     * zero-based page to request next. With a page count of 3, pages 0, 1 and 2 are fetched, and
     * paging stops once mPageNum is 2.
     */
    private int mPageCount;
    private int mPageNum;

    /**
     * Insertion order keeps the date groups in the order their dates first arrive. The adapter
     * holds this same map, so it is appended to and never replaced.
     */
    private LinkedHashMap<String, LinkedList<MKSTransaction>> mTransactionMap;


    public static MKSTransactionsFragment newInstance() {
        Bundle args = new Bundle();

        MKSTransactionsFragment fragment = new MKSTransactionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreateView resets these again, because one fragment instance can create its view more than
     * once.
     */
    public MKSTransactionsFragment() {
        mPageCount = 1;
        mPageNum = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mks_transactions, container, false);

        mPrefs = getSharedPreferences();
        mAccount = MKSAccount.getAccountForStudentId(mPrefs.getCurrentActiveChildId());

        mTransactionsListView = (PinnedHeaderListView) view.findViewById(R.id.transactions_list);
        mTransactionsListView.setOnScrollListener(this);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        mTransactionMap = new LinkedHashMap<>();
        // Cleared so that the first reply for this new view builds an adapter and attaches it to
        // the new list.
        mAdapter = null;
        mPageCount = 1;
        mPageNum = 0;
        mLastItem = 0;

        showProgressBarInitialLoad();
        getRemoteTransactions(null, null);

        return view;
    }


    @Override
    public void onMKSTransactions(final MKSTransactionsResponse response) {
        // This runs off the main thread. The map is filled and the adapter notified in the
        // posted runnable.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Taken from every reply, so any page can change how far paging goes.
                mPageCount = response.pageCount;
                sortTransactionsByDate(response.transactions);

                // The first reply creates the adapter over the map. Later replies have already
                // been merged into the shared map, so a change notice is enough.
                if (mAdapter == null) {
                    mAdapter = new MKSTransactionsAdapter(getContext(), mTransactionMap);
                    mTransactionsListView.setAdapter(mAdapter);
                }
                else {
                    mAdapter.notifyDataSetChanged();
                }

                hideScrollProgressBar();
            }
        });
    }

    @Override
    public void onMKSTransactionsFailure(MKSTransactionsResponse response) {
        showToast("Failed to retrieve transactions", Toast.LENGTH_SHORT);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Rolled back so the failed page is requested again next time. Page 0 stays at 0,
                // since the initial load has no earlier page.
                if (mPageNum > 0) {
                    mPageNum--;
                }
                hideScrollProgressBar();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mTransactionsListView.onScrollStateChanged(view, scrollState);
        // After a failed load, the user's next drag lets the end of the list ask for the page again.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && mProgressBar.getVisibility() != View.VISIBLE) {
            // While a page is loading, the bar is visible and mLastItem is kept, so dragging
            // cannot trigger a duplicate request.
            mLastItem = 0;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        mTransactionsListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (view.getId() == R.id.transactions_list) {
            // For example, with 10 items above the view, 8 visible and 18 in total, lastItem is
            // 18, which equals the total, so the end has been reached. On the empty first load, 0
            // equals both the total and mLastItem, so nothing is requested.
            final int lastItem = firstVisibleItem + visibleItemCount;
            if(lastItem == totalItemCount && lastItem != mLastItem) {

                mLastItem = lastItem;

                // With a page count of 3 and mPageNum 1, mPageNum becomes 2 and that page is
                // requested. At 2 the condition fails and no more pages are asked for.
                if (mPageNum < mPageCount - 1) {
                    mPageNum++;
                    showScrollProgressBar();
                    getRemoteTransactions(null, null);
                }
            }
        }

    }


    /**
     * Every caller here passes null dates, so the page is chosen only by mPageNum. With no stored
     * account, no request is sent and no callback follows.
     */
    private void getRemoteTransactions(String fromDate, String toDate) {

        if (mAccount != null) {
            MKSTransactionsHandler handler = new MKSTransactionsHandler(getContext(), this);

            MKSTransactionsRequest request = new MKSTransactionsRequest();
            request.studentIdNum = mAccount.studentIdNum;
            request.studentLastName = mAccount.studentLastName;
            request.schoolId = mAccount.schoolId;
            request.pageNum = mPageNum;
            request.fromDate = fromDate;
            request.toDate = toDate;

            handler.getTransactions(request);
        }
    }

    /**
     * Transactions with equal date strings join one list in arrival order, across pages. A null
     * list adds nothing.
     */
    private void sortTransactionsByDate(List<MKSTransaction> transactions) {

        if (transactions == null)
            return;

        for (MKSTransaction transaction : transactions) {
            if (mTransactionMap.containsKey(transaction.date)) {
                mTransactionMap.get(transaction.date).add(transaction);
            }
            else {
                LinkedList<MKSTransaction> transactionList = new LinkedList<>();
                transactionList.add(transaction);
                mTransactionMap.put(transaction.date, transactionList);
            }
        }
    }


    private void showProgressBarInitialLoad() {
        // The list is hidden and the bar takes the whole weight, so the spinner fills the area on
        // first load.
        mProgressBar.setVisibility(View.VISIBLE);
        mTransactionsListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams transactionParams = (LinearLayout.LayoutParams) mTransactionsListView.getLayoutParams();
        transactionParams.weight = 0;
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
        progressParams.weight = 1;
    }

    private void showScrollProgressBar() {
        // The list keeps 0.9 of the weight and the bar shows as a 0.1 strip below it while the
        // next page loads.
        mProgressBar.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams transactionParams = (LinearLayout.LayoutParams) mTransactionsListView.getLayoutParams();
        transactionParams.weight = 0.9f;
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
        progressParams.weight = 0.1f;
    }

    private void hideScrollProgressBar() {
        // Restores the list to the full weight and hides the bar. It is used after both success
        // and failure.
        mProgressBar.setVisibility(View.GONE);
        mTransactionsListView.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams transactionParams = (LinearLayout.LayoutParams) mTransactionsListView.getLayoutParams();
        transactionParams.weight = 1;
        LinearLayout.LayoutParams progressParams = (LinearLayout.LayoutParams) mProgressBar.getLayoutParams();
        progressParams.weight = 0;
    }







}
