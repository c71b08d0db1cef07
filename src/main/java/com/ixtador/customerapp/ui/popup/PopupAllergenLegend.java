/*
 * Shows a centered, fixed-size white popup that lists a school's allergen legend. newInstance
 * inflates the layout and stores the school in the static mSchool. It then builds the popup, whose
 * constructor finds the title and list views and calls initialize. initialize sizes the window,
 * sets the elevations and binds an AllergenLegendAdapter built from mSchool. The school must
 * therefore be assigned before construction, and calling the constructor directly reuses whichever
 * school the last newInstance call stored.
 */
package com.ixtador.customerapp.ui.popup;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.ui.adapter.AllergenLegendAdapter;

public class PopupAllergenLegend extends PopupWindow {

    /**
     * Static, so every instance shares it; initialize reads it during construction.
     */
    private static School mSchool;

    private ListView mAllergenLegend;

    private TextView mTitle;


    public static void newInstance(Context context, School school) {

        // Inflate view from layout resource
        View view = LayoutInflater.from(context)
                .inflate(R.layout.popup_allergen_legend, null, false);

        mSchool = school;

        PopupAllergenLegend popupAllergenLegend = new PopupAllergenLegend(
                context,
                view);

        popupAllergenLegend.showAtLocation(view, Gravity.CENTER, 0, 0);

    }


    private Context mContext;

    public PopupAllergenLegend(Context context, View view) {
        // The final true makes the window focusable; initialize then replaces the wrap-content
        // sizes with fixed ones.
        super(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mContext = context;
        mTitle = (TextView) view.findViewById(R.id.title);
        mAllergenLegend = (ListView) view.findViewById(R.id.allergen_legend_lv);

        initialize();
    }

    private void initialize() {
        Resources resources = mContext.getResources();
        // applyDimension multiplies dp by screen density: at density 2.0, 250dp gives 500px wide
        // and 300dp gives 600px high, and the int cast drops any fraction.
        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                250,
                resources.getDisplayMetrics());

        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                300,
                resources.getDisplayMetrics());

        setWidth(width);
        setHeight(height);

        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.white));

        float elevation = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24,
                resources.getDisplayMetrics()
        );
        // PopupWindow.setElevation exists only from API 21, so older devices show no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(elevation);
        }

        elevation = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2,
                resources.getDisplayMetrics()
        );
        ViewCompat.setElevation(mTitle, elevation);

        AllergenLegendAdapter allergenLegendAdapter = new AllergenLegendAdapter(mContext, mSchool);
        mAllergenLegend.setAdapter(allergenLegendAdapter);

    }
}
