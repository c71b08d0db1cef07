// Stand-in for the com.theartofdev.edmodo.cropper image cropping library, not served by any registry: the crop screen (centre crop, no XML).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source image (read through the ContentResolver) with the area outside the crop window
 * dimmed. "Crop" cuts the centred window of the requested aspect ratio (the whole image when the
 * ratio is not fixed), resizes it as requested, writes a JPEG to the cache dir and finishes with
 * RESULT_OK and its file Uri; failures finish with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error.
 */
public class CropImageActivity extends Activity {

    private Bitmap source;
    private Rect window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            source = load(getIntent().getData());
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }
        // The crop window is fixed in the centre in this stub, while the library's crop screen
        // lets the user move and resize the window, and rotate or flip the image, before pressing
        // Crop.
        window = cropWindow(source.getWidth(), source.getHeight());

        Bitmap preview = source.copy(Bitmap.Config.ARGB_8888, true);
        Path outside = new Path();
        if (CropImageView.CropShape.OVAL.name().equals(getIntent().getStringExtra(CropImage.EXTRA_SHAPE))) {
            outside.addOval(new RectF(window), Path.Direction.CW);
        } else {
            outside.addRect(new RectF(window), Path.Direction.CW);
        }
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
        dim.setColor(Color.argb(160, 0, 0, 0));
        new Canvas(preview).drawPath(outside, dim);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(preview);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void crop() {
        try {
            Bitmap out = Bitmap.createBitmap(source, window.left, window.top, window.width(), window.height());
            Intent in = getIntent();
            int reqW = in.getIntExtra(CropImage.EXTRA_REQ_WIDTH, 0);
            int reqH = in.getIntExtra(CropImage.EXTRA_REQ_HEIGHT, 0);
            // Only RESIZE_FIT changes the size here. The library also offers RESIZE_INSIDE,
            // RESIZE_EXACT and SAMPLING, which this stub has no values for, so any other option
            // keeps the cropped size.
            if (CropImageView.RequestSizeOptions.RESIZE_FIT.name().equals(in.getStringExtra(CropImage.EXTRA_REQ_OPTIONS)) && reqW > 0 && reqH > 0) {
                float scale = Math.min(reqW / (float) out.getWidth(), reqH / (float) out.getHeight());
                out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(out.getWidth() * scale)),
                        Math.max(1, Math.round(out.getHeight() * scale)), true);
            }
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream os = new FileOutputStream(file)) {
                if (!out.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                    throw new IOException("Could not write " + file);
                }
            }
            finishWith(RESULT_OK, Uri.fromFile(file), null);
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    /** The centred window of the requested ratio, or the whole image when the ratio is not fixed. */
    private Rect cropWindow(int w, int h) {
        Intent in = getIntent();
        int ax = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int ay = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        if (!in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
            return new Rect(0, 0, w, h);
        }
        int cw = w;
        int ch = (int) ((long) w * ay / ax);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * ax / ay);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    /** Reads the image once, then decodes it, sampled down to at most about 2048 px a side. */
    private Bitmap load(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image to crop");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            if (is == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        // The image is decoded as stored. This stub ignores the EXIF orientation that the library
        // applies, so a photo saved sideways is shown and cropped sideways.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode the image at " + uri);
        }
        return bitmap;
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        Intent data = new Intent();
        if (uri != null) {
            data.putExtra(CropImage.EXTRA_RESULT_URI, uri);
        }
        if (error != null) {
            data.putExtra(CropImage.EXTRA_ERROR, error);
        }
        setResult(resultCode, data);
        finish();
    }
}
