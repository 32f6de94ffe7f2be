/*
 * Serializable single event of a program: id, date in several string formats, status, network and
 * ticket availability, remaining tickets and auditorium-related strings.
 */
package com.obrevik.imp.datamodels.program;

import java.io.Serializable;

public class ProgramEventModel implements Serializable {
    public int Event_Id;
    public String EventDate;
    public String EventDateFormat;
    public String EventDateShort1;
    public String EventDateShort2;
    public int EventStatus_Id;
    public int NetEvent_Id;
    public String NetAvailTextBefore;
    public String NetAvailTextAfter;
    public boolean NetworkAvailable;
    public int LastAvailableTickets;
    public boolean TicketAvailable;
    /**
     * A String here, while ProgramModel keeps NetAudit_Id as an int.
     */
    public String NetAudit_Id;
    public String ArrivalOrder;
    public String EnabledAuditViewMethods;
}
