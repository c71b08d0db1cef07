/*
 * Confirms that a menu item recommendation was sent, naming the student and the item inside a
 * custom inflated layout with its own OK button. Both names are stored before build runs, because
 * build reads them to compose the body text.
 */
package com.ixtador.customerapp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtador.customerapp.R;

public class RecommendedItemDialog extends SageDialog {

    private String mStudentFirstName;
    private String mMenuItemName;

    public RecommendedItemDialog(Context context, String studentFirstName, String menuItemName) {
        super(context);

        mStudentFirstName = studentFirstName;
        mMenuItemName = menuItemName;
        build();
    }

    protected void build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The layout is inflated with a null parent because the AlertDialog supplies the real
        // container once setView is called.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_recommended_item, null);

        TextView alertBody = (TextView) dialogView.findViewById(R.id.alert_body);
        Button okButton = (Button) dialogView.findViewById(R.id.ok_btn);

        // With the names S and P this reads: S will see a thumbs up icon next to "P" any time it
        // appears on the menu.
        alertBody.setText("Your recommendation has been sent. "+mStudentFirstName+" will see a thumbs up icon next to \""+mMenuItemName+"\" any time it appears on the menu when using the mobile app.");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's own button replaces the builder's buttons, so it must dismiss the
                // dialog explicitly through the base class.
                unShowDialog();
            }
        });

        builder.setView(dialogView);
        // The dialog is only created here; it stays hidden until a caller invokes showDialog.
        setDialog(builder.create());
    }

}
