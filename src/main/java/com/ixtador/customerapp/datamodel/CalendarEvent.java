/*
 * A stored calendar entry whose date, type and display text are all kept as plain strings.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;

public class CalendarEvent extends SugarRecord {
    public String date;
    public String eventType;
    public String title;
    public String subtitle;
    public String desc;
    public String imagePath;
    public String content;
}
