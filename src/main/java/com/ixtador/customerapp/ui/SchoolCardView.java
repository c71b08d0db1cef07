/*
 * Shows one school's details in a card that inflates its own layout. Each constructor calls init,
 * which inflates view_school_card into the card and looks up the logo, name and location views
 * once. The setters then write into those views. The School passed to setSchool is only held for
 * callers to read back and is never drawn.
 */
package com.ixtador.customerapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.utils.URLImageLoader;

/**
 * A card showing one school's logo, name and location, and holding the School it shows.
 */
public class SchoolCardView extends CardView {

    private ImageView mSchoolLogo;
    private TextView mSchoolName;
    private TextView mSchoolLocation;

    private School mSchool;

    public SchoolCardView(Context context) {
        super(context);
        init(context);
    }

    public SchoolCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SchoolCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot set to true the layout's views become children of this card, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_school_card, this, true);

        mSchoolLogo = (ImageView) findViewById(R.id.school_logo);
        mSchoolName = (TextView) findViewById(R.id.school_name);
        mSchoolLocation = (TextView) findViewById(R.id.school_location);
    }

    public School getSchool() {
        return mSchool;
    }

    public void setSchool(School school) {
        mSchool = school;
    }

    public void setSchoolLogo(String logoPath) {
        // Cleared first so a card reused for another school does not keep the old logo while the
        // new one loads or when the new school has none.
        mSchoolLogo.setImageDrawable(null);
        if (logoPath != null) {
            // logoPath is relative to the server's base URL from Constants and is joined to it by
            // plain string concatenation.
            URLImageLoader.loadImage(Constants.getBaseUrl() + logoPath, mSchoolLogo);
        }
    }

    public void setSchoolName(String name) {
        mSchoolName.setText(name);
    }

    public void setSchoolLocation(String location) {
        mSchoolLocation.setText(location);
    }
}
