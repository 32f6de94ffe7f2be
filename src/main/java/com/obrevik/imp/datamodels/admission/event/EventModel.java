/*
 * Holds one admission event in a shape that does not depend on the wire format. The Stem4
 * converter builds it through the three-argument constructor and the Stem5 converter through the
 * six-argument one. Fields a constructor leaves out stay null, and selected starts false because
 * neither constructor sets it. The two string getters render startDate for display.
 */
package com.obrevik.imp.datamodels.admission.event;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class EventModel implements Serializable {

    protected int id;
    protected String programName;
    protected Date startDate;
    protected Date endDate;
    protected String eventGuid;
    protected String venueName;
    /**
     * No converter fills this flag; only setSelected changes it, so a freshly converted event is
     * never selected.
     */
    protected boolean selected;

    public EventModel(int id, String programName, Date startDate) {
        this.id = id;
        this.programName = programName;
        this.startDate = startDate;
    }

    public EventModel(int id, String programName, Date startDate, Date endDate, String eventGuid,
                      String venueName) {
        this.id = id;
        this.programName = programName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.eventGuid = eventGuid;
        this.venueName = venueName;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Uses the medium date style of the JVM default locale and time zone, so the same event can
     * read differently on devices with other settings. A new formatter is built on each call
     * rather than shared.
     */
    public String getEventDateString() {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return dateFormat.format(this.startDate);
    }

    /**
     * Same approach with the short time style, which shows only the clock time of startDate and
     * never endDate.
     */
    public String getEventTimeString() {
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        return dateFormat.format(this.startDate);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getEventGuid() {
        return eventGuid;
    }

    public void setEventGuid(String eventGuid) {
        this.eventGuid = eventGuid;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }
}
