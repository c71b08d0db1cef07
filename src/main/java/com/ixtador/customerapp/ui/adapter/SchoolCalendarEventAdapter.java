package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.UnitCalendarEvent;
import com.ixtador.customerapp.ui.CalendarEventView;

import java.util.List;

/**
 * Lists a school's calendar events as cards: the front shows the date, title and subtitle, and a
 * tap flips the card to its description.
 */
public class SchoolCalendarEventAdapter extends BaseAdapter {

    private Context mContext;
    private List<UnitCalendarEvent> mEvents;

    public SchoolCalendarEventAdapter(Context context, List<UnitCalendarEvent> events) {
        mContext = context;
        mEvents = events;
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public UnitCalendarEvent getItem(int position) {
        return mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the event's own id, not its position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UnitCalendarEvent event = getItem(position);

        // Rows are not recycled, so each card starts on its front.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_school_calendar_event, parent, false);

        ((TextView) view.findViewById(R.id.date)).setText(event.date);
        ((TextView) view.findViewById(R.id.title)).setText(event.title);
        ((TextView) view.findViewById(R.id.event_subtitle)).setText(event.subtitle);
        ((TextView) view.findViewById(R.id.event_desc)).setText(event.desc);

        // Created only for its effect on the row's views and not kept. Both card faces are inside
        // this row.
        new CalendarEventView(mContext, view, R.id.card_front, R.id.card_back, true);

        return view;
    }
}
