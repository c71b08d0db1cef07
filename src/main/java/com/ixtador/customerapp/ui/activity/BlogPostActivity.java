/*
 * Displays one news post passed in the intent as a parcelable. It sets up the toolbar with a title
 * and an up arrow, and fills the title, author, date and message views from the post. It loads the
 * post's image from the server only when the post has an image path.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.BlogPost;
import com.ixtador.customerapp.utils.URLImageLoader;

/**
 * Shows one news post, handed over by SchoolNewsFragment in the "extra_blog_post" extra.
 */
public class BlogPostActivity extends BaseActivity {

    public static final String EXTRA_BLOG_POST = "extra_blog_post";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_post);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_blog_post));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra gives null, which leaves every view as the layout defines it instead of
        // failing.
        BlogPost blogPost = getIntent().getParcelableExtra(EXTRA_BLOG_POST);
        if (blogPost != null) {
            ((TextView) findViewById(R.id.title)).setText(blogPost.title);
            ((TextView) findViewById(R.id.author)).setText(blogPost.author);
            ((TextView) findViewById(R.id.date)).setText(blogPost.date);
            ((TextView) findViewById(R.id.message)).setText(blogPost.content);
            // An empty or null path skips the load, so the image view keeps its laid-out content.
            if (!TextUtils.isEmpty(blogPost.imagePath)) {
                // The post's path is joined to the base URL by plain string concatenation, so the
                // two must fit together as one address.
                URLImageLoader.loadImage(Constants.getBaseUrl() + blogPost.imagePath,
                        (ImageView) findViewById(R.id.news_image));
            }
        }
    }
}
