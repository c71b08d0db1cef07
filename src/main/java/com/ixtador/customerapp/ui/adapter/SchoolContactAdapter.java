/*
 * Fills one row per school contact with four text fields. Rows are recycled, and each keeps its
 * text views in a holder stored as its tag. A recycled row gets only its text replaced, with no
 * new view lookups.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.SchoolContact;

import java.util.List;

/**
 * Lists a school's contacts: name, title, e-mail address and phone number.
 */
public class SchoolContactAdapter extends BaseAdapter {

    private Context mContext;
    private List<SchoolContact> mContacts;

    public SchoolContactAdapter(Context context, List<SchoolContact> contacts) {
        mContext = context;
        mContacts = contacts;
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public SchoolContact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the contact's own id, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SchoolContact contact = getItem(position);

        // Only new rows are inflated and searched for their views; the holder saves those lookups
        // when the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_school_contact, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.title = (TextView) convertView.findViewById(R.id.contact_title);
            holder.email = (TextView) convertView.findViewById(R.id.contact_email);
            holder.phone = (TextView) convertView.findViewById(R.id.contact_phone);
            convertView.setTag(holder);
        }

        // New and recycled rows both carry a holder by now, so the tag is always set here.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // All four fields are set on every call, so a reused row shows nothing of the contact it
        // held before.
        holder.name.setText(contact.getName());
        holder.title.setText(contact.getTitle());
        holder.email.setText(contact.getEmail());
        holder.phone.setText(contact.getPhone());

        return convertView;
    }

    /**
     * Caches a row's four text views so they are found once, when the row is inflated.
     */
    private static class ViewHolder {
        public TextView name;
        public TextView title;
        public TextView email;
        public TextView phone;
    }
}
