/*
 * Shows school news posts page by page in a list that loads more as it scrolls, and opens a post's
 * detail activity when one is tapped. A scroll listener requests a page when the list is empty,
 * and asks for the next page when the last row has been visible and scrolling stops. getBlogPosts
 * increments mPage and starts a GetNewsOperation observed by this fragment. update detaches the
 * operation, hides the progress bar and appends the returned posts on the main thread. Row bitmaps
 * go into an LRU memory cache that is shared with the adapter and emptied in onDestroy.
 */
package com.ixtador.customerapp.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.BlogPost;
import com.ixtador.customerapp.network.networkmodel.getnews.GetNewsResponse;
import com.ixtador.customerapp.operations.GetNewsOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.ui.activity.BlogPostActivity;
import com.ixtador.customerapp.ui.adapter.SchoolNewsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SchoolNewsFragment extends BaseFragment implements OperationObserver {
    private TextView mNoNews;
    private ListView mNewsListView;

    private SchoolNewsAdapter mAdapter;
    /**
     * Set by onScroll once the last row is visible, read when scrolling goes idle, and cleared
     * when a news response arrives.
     */
    private AtomicBoolean mLoadMore = new AtomicBoolean(false);
    /**
     * Non-null while a page request is in flight; getBlogPosts starts nothing while it is set.
     */
    private GetNewsOperation mGetNewsOperation;
    private List<BlogPost> mBlogPosts;
    /**
     * The last page requested. It starts at 0, so the first request asks for page 1.
     */
    private int mPage = 0;
    private LruCache<String, Bitmap> mMemoryCache;

    public SchoolNewsFragment() {

    }

    public static SchoolNewsFragment newInstance() {
        Bundle args = new Bundle();
        SchoolNewsFragment fragment = new SchoolNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_news, container, false);

        mNoNews = (TextView) rootView.findViewById(R.id.no_news);
        mNewsListView = (ListView) rootView.findViewById(R.id.school_news_list);
        mNewsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position is used as an index into mBlogPosts, the same list that
                        // setupList passes to the adapter.
                        BlogPost blogPost = mBlogPosts.get(position);
                        Intent intent = new Intent(getContext(), BlogPostActivity.class);
                        Bundle extras = new Bundle();
                        extras.putParcelable("extra_blog_post", blogPost);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                });
        // The list is created before initialize registers the scroll listener, because that
        // listener may request page 1 at once and the response appends to this list.
        mBlogPosts = new ArrayList<>();

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Worked example: with a 256 MB heap, maxMemory is 262144 KB and cacheSize is 32768 KB. A
        // 100 by 100 ARGB_8888 bitmap of 40000 bytes counts as 39 KB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
        initialize();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops every cached bitmap once the fragment is destroyed.
        mMemoryCache.evictAll();
    }

    @Override
    public void update(Object response) {
        // The operation is detached and cleared before anything else, so a later scroll can start
        // the next page.
        if (mGetNewsOperation != null) {
            mGetNewsOperation.detach(this);
            mGetNewsOperation = null;
        }

        // The progress bar is hidden for every response, including errors and responses of other
        // types.
        hideProgressBar();

        if (response instanceof GetNewsResponse) {
            final GetNewsResponse getNewsResponse = (GetNewsResponse) response;
            if (getNewsResponse.error) {
                showErrorAlert(getNewsResponse.reason);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // A null news list leaves the list untouched. An empty list still
                                // reaches setupList, which on the first response creates the
                                // adapter and hides the no-news text.
                                if (getNewsResponse.news != null) {
                                    mBlogPosts.addAll(getNewsResponse.news);
                                    setupList();
                                }
                            }
                        }
                );
            }

            // The flag is cleared only for news responses, so another page loads only after
            // onScroll sees the last row again.
            mLoadMore.set(false);
        }
    }

    private void initialize() {
        mNewsListView.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE && mLoadMore.get()) {
                            getBlogPosts();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        // A total of 0 means no posts are shown yet, so a page is requested;
                        // getBlogPosts ignores the call while a request is pending.
                        if (totalItemCount == 0) {
                            getBlogPosts();
                        } else if (firstVisibleItem + visibleItemCount == totalItemCount
                                && !mLoadMore.get()) {
                            mLoadMore.set(true);
                        }
                    }
                });
    }

    private void setupList() {
        // The first call creates the adapter over mBlogPosts and reveals the list. Later pages
        // only notify the adapter, because the posts were added to that same list.
        if (mAdapter == null) {
            mAdapter = new SchoolNewsAdapter(getContext(), mBlogPosts, mMemoryCache);
            mNewsListView.setAdapter(mAdapter);
            showList();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showList() {
        mNoNews.setVisibility(View.GONE);
        mNewsListView.setVisibility(View.VISIBLE);
    }

    private void getBlogPosts() {
        if (mGetNewsOperation == null) {
            // mPage is incremented only when a request actually starts, so a call ignored during a
            // pending request does not skip a page.
            mPage++;
            showProgressBar();

            mGetNewsOperation = new GetNewsOperation(getContext());
            mGetNewsOperation.attach(this);
            mGetNewsOperation.getNews(mPage);
        }
    }
}
