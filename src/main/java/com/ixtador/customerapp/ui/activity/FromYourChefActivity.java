/*
 * Lists the chef messages stored in the local Sugar ORM table, newest post date first, and opens a
 * detail fragment for a tapped message. The detail fragment replaces the fragment container's
 * contents and goes on the back stack. The NavController gets each back press first; otherwise the
 * default handling pops that fragment and returns to the list.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.orm.query.Select;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.FromYourChef;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.adapter.FromYourChefAdapter;
import com.ixtador.customerapp.ui.fragment.FromYourChefFragment;

import java.util.List;

/**
 * The drawer's From Your Chef screen: the stored messages from the chef, newest first; tapping one
 * shows it in full, and back returns to the list.
 */
public class FromYourChefActivity extends BaseActivity {

    private NavController mNavController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from_your_chef);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_from_your_chef));
        }
        // Kept in a field because onBackPressed consults it on every back press.
        mNavController = new NavController(this, toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        ListView listView = (ListView) findViewById(R.id.list_view);
        TextView noItems = (TextView) findViewById(R.id.no_items);

        // The newest-first order comes from SQL ordering on the POST_DATE column.
        List<FromYourChef> messages = Select.from(FromYourChef.class).orderBy("POST_DATE DESC").list();
        // The no-items text is shown or hidden only here; the list is not reloaded while the
        // screen stays open.
        noItems.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new FromYourChefAdapter(this, messages));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's adapter id is passed to the fragment to pick the message.
                // addToBackStack lets back undo the replace.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, FromYourChefFragment.newInstance(id))
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // False means the controller did not handle the press, so the default handling pops the
        // detail fragment or leaves the screen.
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
