/*
 * Shows a picker listing menu names and reports the chosen Menu to a listener. The names are
 * trimmed for display only.
 */
package com.ixtador.customerapp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixtador.customerapp.datamodel.Menu;

import java.util.List;

public class SelectMenuDialog extends SageDialog {

    private OnSelectMenuListener mListener;
    private List<Menu> mMenus;

    public SelectMenuDialog(Context context, List<Menu> menus, OnSelectMenuListener listener) {
        super(context);
        mMenus = menus;
        mListener = listener;
        build();
    }

    private void build() {
        String[] menuNames = new String[mMenus.size()];
        // menuNames is filled index by index from mMenus, so a row position equals a list index.
        // The list must therefore stay unchanged from build until the click.
        for (int i = 0; i < mMenus.size(); i++) {
            menuNames[i] = mMenus.get(i).getName().trim();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Pick a menu")
                .setItems(menuNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row position, so tapping the third row passes
                        // mMenus.get(2).
                        mListener.onMenuSelected(mMenus.get(which));
                    }
                });

        setDialog(builder.create());
    }


    public interface OnSelectMenuListener {
        void onMenuSelected(Menu menu);
    }
}
