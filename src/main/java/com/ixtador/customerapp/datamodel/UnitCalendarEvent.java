package com.ixtador.customerapp.datamodel;

/**
 * An event of a school's (unit's) calendar as the server sends it; the date is kept as the
 * "yyyy-MM-dd" text it arrives in. It is not persisted.
 */
public class UnitCalendarEvent {
    public long id;
    public long unitId;
    /**
     * In yyyy-MM-dd form, string order equals date order.
     */
    public String date;
    public String eventType;
    public String title;
    public String subtitle;
    public String desc;
    public String imagePath;
    public String content;

    public UnitCalendarEvent() {}
}
