/*
 * Collects a star rating, a frequency choice, a comment and an optional photo for one menu item,
 * and sends them with MenuItemFeedbackOperation. onCreate reads the item id and display name from
 * the intent extras, and init() wires the views and spinner. The photo comes back through
 * onActivityResult, either as a bitmap extra or as a content Uri decoded with downsampling. It is
 * kept in mAttachedPhoto and previewed on the attach button. submitFeedback() checks credentials
 * and validate(), shows progress and starts the operation with this activity as observer. update()
 * then receives the result, reports it, and closes the screen only on success.
 */
package com.ixtador.customerapp.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.network.networkmodel.menuitemfeedback.MenuItemFeedbackResponse;
import com.ixtador.customerapp.operations.MenuItemFeedbackOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;
import com.ixtador.customerapp.utils.ViewUtils;

import java.io.FileNotFoundException;

public class MenuItemFeedbackActivity extends BaseActivity implements OperationObserver {

    /** Menu item we're giving feedback for */
    public static final String MENU_ITEM_ID = "menu_item_id";
    /**
     * Extra key for the item's display name; the value may hold HTML and is reduced to plain text
     * in onCreate.
     */
    public static final String ITEM_NAME = "item_name";

    /**
     * Stays 0 when the intent carries no MENU_ITEM_ID extra.
     */
    private long mMenuItemId;
    private String mItemName;

    /**
     * Set only while a submission is in flight; update() detaches it and sets it to null.
     */
    private MenuItemFeedbackOperation mOperation;

    private RatingBar mRating;
    private Spinner mFrequency;
    private ImageView mFrequencyDropDown;
    private EditText mComments;
    private ImageView mAttachPhotoButton;
    private Button mSubmit;

    /**
     * Null until a photo is picked, and passed to the operation as it is, so null means the
     * feedback has no photo.
     */
    private Bitmap mAttachedPhoto;

    /**
     * Index 0 is a placeholder that validate() rejects; the other labels are sent as the frequency
     * text.
     */
    private static final String[] mFrequencySpinnerData = new String[] {"Select One", "Often", "Occasionally", "Never"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_item_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            if(extras.containsKey(MENU_ITEM_ID)) {
                mMenuItemId = extras.getLong(MENU_ITEM_ID);
            }
            if(extras.containsKey(ITEM_NAME)) {
                mItemName = extras.getString(ITEM_NAME);
                // Markup is dropped and entities are decoded, e.g. "Mac &amp; Cheese" becomes "Mac
                // & Cheese".
                mItemName = Html.fromHtml(mItemName).toString();
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mItemName);
        }

        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code matches the one used in attachPhoto().
        if (requestCode == Constants.REQUEST_CODE_PICTURE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }

            try {
                Bundle extras = data.getExtras();
                // A camera capture with no output target returns a small bitmap in the "data"
                // extra, while a gallery pick returns a content Uri.
                if (extras != null && extras.containsKey("data")) {
                    // If "data" holds something other than a Bitmap, nothing is assigned and any
                    // earlier photo stays attached.
                    if (extras.get("data") instanceof Bitmap) {
                        mAttachedPhoto = (Bitmap)extras.get("data");
                    }
                }
                else if (data.getData() != null && data.getData() instanceof Uri) {
                    Uri dataUri = data.getData();
                    ContentResolver resolver = getContentResolver();
                    // The image is decoded downsampled to about the screen size and kept for
                    // upload; the preview below is scaled further.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass reads only the image dimensions into options.outWidth and
                    // outHeight and allocates no pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(resolver.openInputStream(dataUri), null, options);
                    int target = Math.min(getResources().getDisplayMetrics().widthPixels,
                            getResources().getDisplayMetrics().heightPixels);
                    // The sample size doubles while both sides would still be at least the
                    // screen's shorter side. For example, with a 4000x3000 image and a 1080-pixel
                    // target it stops at 2, because 4000/4 = 1000 falls below 1080, giving about
                    // 2000x1500.
                    int sampleSize = 1;
                    while (options.outWidth / (sampleSize * 2) >= target
                            && options.outHeight / (sampleSize * 2) >= target) {
                        sampleSize *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize;
                    // The stream is opened again because the bounds pass consumed the first one;
                    // decodeStream returns null if decoding fails, and then no preview is shown.
                    mAttachedPhoto = BitmapFactory.decodeStream(resolver.openInputStream(dataUri), null, options);
                }

                if (mAttachedPhoto != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The preview is a fixed 100x100 dp square that ignores the aspect
                            // ratio; only this scaled copy is displayed, and mAttachedPhoto keeps
                            // the larger bitmap for upload.
                            int height = (int) ViewUtils.dpToPx(getResources(), 100);
                            int width = (int) ViewUtils.dpToPx(getResources(), 100);
                            mAttachPhotoButton.getLayoutParams().height = height;
                            mAttachPhotoButton.getLayoutParams().width = width;
                            Bitmap resized = Bitmap.createScaledBitmap(mAttachedPhoto, width, height, true);
                            mAttachPhotoButton.setImageBitmap(resized);
                        }
                    });
                }
            }
            catch (FileNotFoundException ex) {
                SageLog.e(ex.getMessage());
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow closes the screen the same way as leaving without submitting.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void update(Object subject) {

        // Each operation serves a single submission, so it is detached and dropped before the
        // result is examined in any branch.
        mOperation.detach(this);
        mOperation = null;

        // CASE: Network call failed
        if (subject == null) {
            hideProgressBar();
            showErrorAlert("Failed to send feedback");
            return;
        }

        // CASE: We got a response from the server
        if (subject instanceof MenuItemFeedbackResponse) {
            hideProgressBar();
            MenuItemFeedbackResponse response = (MenuItemFeedbackResponse)subject;
            // On a server-reported error the screen stays open with the entered values, so the
            // user can submit again.
            if (response.error == true) {
                showErrorAlert("Failed to send menu item feedback");
            }
            else {
                showToast("Feedback successfully sent", Toast.LENGTH_LONG);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    }

    // Private methods

    private void init() {
        // Without an ITEM_NAME extra the name view keeps its layout text.
        if (mItemName != null) {
            ((TextView) findViewById(R.id.menu_item_name)).setText(mItemName);
        }

        this.mRating = (RatingBar) findViewById(R.id.your_rating);
        this.mFrequency = (Spinner) findViewById(R.id.frequency_spinner);
        this.mFrequencyDropDown = (ImageView) findViewById(R.id.frequency_drop_down_btn);
        this.mComments = (EditText) findViewById(R.id.comments);
        this.mAttachPhotoButton = (ImageView) findViewById(R.id.take_photo);
        this.mSubmit = (Button) findViewById(R.id.submit_button);
        this.mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        this.mFrequencyDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The separate drop-down icon opens the spinner as if the spinner itself were
                // tapped.
                mFrequency.performClick();
            }
        });

        this.mAttachPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachPhoto();
            }
        });

        LinearLayout layout = findViewById(R.id.layout);
        // Initial focus is asked for on the container instead of on the comments field.
        layout.requestFocus();
        setupTypefaces();
        setupFrequencySpinner();
    }

    private void setupTypefaces() {
        TextView tv;
        // One Lato Regular typeface is applied to every label and to the comments field.
        Typeface tf = TypefaceFactory.getTypeface(this, TypefaceFactory.TypefaceOption.LATO_REGULAR);
        tv = (TextView) findViewById(R.id.menu_item_label);
        tv.setTypeface(tf);
        tv = (TextView) findViewById(R.id.menu_item_name);
        tv.setTypeface(tf);
        tv = (TextView) findViewById(R.id.your_rating_label);
        tv.setTypeface(tf);
        tv = (TextView) findViewById(R.id.frequency_label);
        tv.setTypeface(tf);
        tv = (TextView) findViewById(R.id.comments_label);
        tv.setTypeface(tf);
        // EditText extends TextView, so the same variable and setTypeface call work for the
        // comments field.
        tv = (EditText) findViewById(R.id.comments);
        tv.setTypeface(tf);
    }

    private void setupFrequencySpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mFrequencySpinnerData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFrequency.setAdapter(adapter);
    }

    private void attachPhoto() {
        // The gallery picker is the chooser's main intent and the camera is added as an extra
        // choice; both return to onActivityResult with REQUEST_CODE_PICTURE.
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Take or select a photo");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
        startActivityForResult(chooserIntent, Constants.REQUEST_CODE_PICTURE);
    }

    private void submitFeedback() {
        // The login check runs before validation, so a logged-out user sees only the login error.
        Credentials credentials = Credentials.getCredentials();

        if (credentials == null) {
            showErrorAlert("Not logged in!");
            return;
        }

        if(!validate()) {
            return;
        }

        // The float rating is truncated, e.g. 3.5 stars is sent as 3.
        int rating = (int)mRating.getRating();
        String frequency = (String)mFrequency.getSelectedItem();
        String comments = mComments.getText().toString();

        showProgressBar();

        // A new operation is made for each submission, and this activity is attached so that
        // update() receives its result.
        mOperation = new MenuItemFeedbackOperation(this);
        mOperation.attach(this);
        mOperation.setMenuItemFeedback(credentials.getPartyId(), mMenuItemId, rating, frequency, comments, mAttachedPhoto);
    }
    /**
     * Validate input fields
     * @return true if a frequency and a star rating were selected
     */
    private boolean validate() {
        // Check frequency spinner
        String frequency = (String)mFrequency.getSelectedItem();

        // The check compares the label text, so the placeholder must stay at index 0 of
        // mFrequencySpinnerData.
        if (frequency.equals(mFrequencySpinnerData[0])) {
            showErrorAlert("Please select how often you would like to see this on the menu.");
            return false;
        }

        // Check rating
        int rating = (int)mRating.getRating();

        // Because of the int cast, any rating below one star, such as 0.5, also counts as no
        // rating.
        if (rating == 0) {
            showErrorAlert("Please select a star rating for this item.");
            return false;
        }

        return true;
    }
}
