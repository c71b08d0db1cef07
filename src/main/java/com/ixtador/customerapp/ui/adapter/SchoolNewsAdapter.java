/*
 * Fills one row per news post with its picture, title, date and summary. Rows are recycled through
 * a view holder kept as the row's tag. Each row's picture is cleared, then loaded from the backend
 * host through URLImageLoader with the cache that the caller passes in.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.BlogPost;
import com.ixtador.customerapp.utils.URLImageLoader;

import java.util.List;

/**
 * Lists news posts with their picture, title, date and summary. Pictures go through the
 * fragment's memory cache, so scrolling back does not fetch them again.
 */
public class SchoolNewsAdapter extends BaseAdapter {

    private Context mContext;
    private List<BlogPost> mBlogPosts;
    /**
     * Passed in by the caller and kept as given, so cached pictures outlive this adapter.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    public SchoolNewsAdapter(Context context, List<BlogPost> blogPosts, LruCache<String, Bitmap> memoryCache) {
        mContext = context;
        mBlogPosts = blogPosts;
        mMemoryCache = memoryCache;
    }

    @Override
    public int getCount() {
        return mBlogPosts.size();
    }

    @Override
    public BlogPost getItem(int position) {
        return mBlogPosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the post's own id, not its position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlogPost blogPost = getItem(position);

        // Only new rows are inflated and searched for their views; the holder saves those lookups
        // when the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_school_news, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.news_image);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.summary = (TextView) convertView.findViewById(R.id.message);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(blogPost.title);
        holder.date.setText(blogPost.date);
        holder.summary.setText(blogPost.summary);

        // A recycled row keeps no picture from the post it showed before.
        holder.image.setImageDrawable(null);
        // A null or empty image path loads nothing, so the row stays without a picture.
        if (!TextUtils.isEmpty(blogPost.imagePath)) {
            // The post stores a path only, so the base URL goes in front of it; the loader is
            // given the cache to check and fill.
            URLImageLoader.loadImage(mContext, Constants.getBaseUrl() + blogPost.imagePath, holder.image, mMemoryCache);
        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView date;
        public TextView summary;
    }
}
