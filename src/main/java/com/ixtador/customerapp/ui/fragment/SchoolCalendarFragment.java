/*
 * Loads the calendar events of the user's current school and lists them, leaving a no-events
 * message visible until at least one event arrives. onCreateView binds the views and calls
 * initialize, which resolves the school id and, if there is a school, starts a
 * GetUnitCalendarEventsOperation with this fragment attached as its observer. The operation
 * reports back through update, which detaches and clears the operation. It then either shows the
 * error reason or, for a non-empty list, posts the list setup to the main thread. A non-null
 * mOperation marks a request in flight and blocks a second one.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.UnitCalendarEvent;
import com.ixtador.customerapp.network.networkmodel.getunitcalendarevents.GetUnitCalendarEventsResponse;
import com.ixtador.customerapp.operations.GetUnitCalendarEventsOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.ui.adapter.SchoolCalendarEventAdapter;

import java.util.List;

public class SchoolCalendarFragment extends BaseFragment implements OperationObserver {
    private TextView mNoEvents;
    private ListView mCalendarList;

    /**
     * Events from the latest successful response; the posted setupUnitCalendarEventListView reads
     * this field, so it is assigned before the post.
     */
    private List<UnitCalendarEvent> mUnitCalendarEvents;
    private GetUnitCalendarEventsOperation mOperation;

    public SchoolCalendarFragment() {

    }

    public static SchoolCalendarFragment newInstance() {
        Bundle args = new Bundle();
        SchoolCalendarFragment fragment = new SchoolCalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_calendar, container, false);

        mNoEvents = (TextView) rootView.findViewById(R.id.no_events);
        mCalendarList = (ListView) rootView.findViewById(R.id.school_calendar_list);

        initialize();

        return rootView;
    }

    @Override
    public void update(Object response) {
        // Clearing the field lets getUnitCalendarEvents start a new request later.
        mOperation.detach(this);
        mOperation = null;

        if (response instanceof GetUnitCalendarEventsResponse) {
            GetUnitCalendarEventsResponse getUnitCalendarEventsResponse =
                    (GetUnitCalendarEventsResponse) response;
            if (getUnitCalendarEventsResponse.error) {
                showErrorAlert(getUnitCalendarEventsResponse.reason);
            } else {
                mUnitCalendarEvents = getUnitCalendarEventsResponse.events;
                // A null or empty list changes no view; for example, a response with 0 events
                // leaves the no-events text showing and the list hidden.
                if (mUnitCalendarEvents != null && mUnitCalendarEvents.size() > 0) {
                    // The view changes are posted to the main looper, so they run on the UI thread
                    // whichever thread calls update.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    setupUnitCalendarEventListView();
                                }
                            }
                    );
                }
            }
        }
    }

    private void initialize() {
        getUnitCalendarEvents(getCurrentActiveUnitId());
    }

    /**
     * Swaps the no-events text for the list and builds an adapter over the event list from the
     * latest response.
     */
    private void setupUnitCalendarEventListView() {
        mNoEvents.setVisibility(View.GONE);
        mCalendarList.setVisibility(View.VISIBLE);

        SchoolCalendarEventAdapter adapter =
                new SchoolCalendarEventAdapter(getContext(), mUnitCalendarEvents);
        mCalendarList.setAdapter(adapter);
    }

    /**
     * Returns -1 when the user controller has no school; getUnitCalendarEvents treats -1 as no
     * school and skips the request.
     */
    private long getCurrentActiveUnitId() {
        long result = -1;
        School school = getUserController().getSchool();
        if (school != null) {
            result = school.getId();
        }

        return result;
    }

    private void getUnitCalendarEvents(long id) {
        // The request is skipped when there is no school or when one is already pending, so at
        // most one request is outstanding at a time.
        if (id != -1 && mOperation == null) {
            mOperation = new GetUnitCalendarEventsOperation(getContext());
            mOperation.attach(this);
            mOperation.getUnitCalendarEvents(id);
        }
    }
}
