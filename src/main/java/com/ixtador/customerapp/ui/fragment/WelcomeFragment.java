/*
 * Shows a large logo image decoded down-sampled for the screen width and a 68 dp height, instead
 * of decoding the full-size drawable. onCreateView only binds the ImageView; onStart decodes and
 * sets the bitmap again each time the fragment starts.
 */
package com.ixtador.customerapp.ui.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.utils.BitmapUtils;

import java.lang.ref.SoftReference;

public class WelcomeFragment extends Fragment {
    private ImageView mSageLogo;

    public WelcomeFragment() {}

    public static WelcomeFragment newInstance() {
        WelcomeFragment fragment = new WelcomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

        mSageLogo = (ImageView) rootView.findViewById(R.id.sagelogo_large);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        initialize();
    }

    private void initialize() {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final int requestedWidth = displayMetrics.widthPixels;
        // Converts 68 dp to pixels; for example, 68 dp at density 2.0 gives 136 px. The width used
        // is the full screen width in pixels.
        final int requestedHeight =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, displayMetrics);
        SoftReference<Bitmap> imageBitmap =
                new SoftReference<>(BitmapUtils.decodeSampledBitmapFromResource(resources,
                        R.drawable.sagelogo_large, requestedWidth, requestedHeight));

        // The ImageView keeps its own reference to the bitmap, so clearing the soft reference
        // below does not remove the image from the screen.
        mSageLogo.setImageBitmap(imageBitmap.get());

        imageBitmap.clear();
    }
}
