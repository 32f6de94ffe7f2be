/*
 * Serializable event record made of public fields with no logic. Most fields are strings, even
 * ones that look numeric, such as the ids and ProgramEventCount.
 */
package com.obrevik.imp.datamodels.event;

import java.io.Serializable;

public class EventModel implements Serializable {
    public String Event_Id;
    public String NetProgram_Id;
    public String Program_Id;
    public String Audit_Id;
    public String AuditName;
    public String AuditNameExt;
    public String NetAudit_Id;
    public String NetEvent_Id;
    public String NetworkAvailable;
    public String Venue_Id;
    public String NameDisplay;
    public String Name;
    public String NameURL;
    public String ProgramName;
    public String ProgramGUID;
    public String ProgramType_Id;
    public String ProgramSubtype_Id;
    public String EventStatus_Id;
    public String ArrivalOrder;
    public int FavoriteCount;
    public boolean IsFavorite;
    public String EventDate;
    public String EventDateShort1;
    public String EventDateShort2;
    /**
     * EventDateTS is the only date held as a number, a long. The other date fields are strings.
     */
    public long EventDateTS;
    public String EventDateFrom;
    public String EventDateTo;
    public String EventDateFormat;
    public String EventDateAttr;
    public String ShortDescription;
    public String VenueName;
    public String VenueNameExt;
    public String VenueNameURL;
    public String City;
    /**
     * Coordinates are floats here, while CityModel keeps lat and lng as strings, so comparing the
     * two needs parsing.
     */
    public float Lat;
    public float Lng;
    public String Image_Id;
    public String Image;
    public String ThumbURL;
    public String ImagePath;
    public String TicketAvailable;
    public int MultipleCount;
    public String TicketAvailableProgram;
    public String EnabledAuditViewMethods;
    public String NetAvailTextBefore;
    public String NetAvailTextAfter;
    public String ForForeigners;
    public String LastAvailableTickets;
    public String Rating;
    public boolean IsWatched;
    public int WatchedCount;
    /**
     * Distance is an int, so it cannot hold a fractional part.
     */
    public int Distance;
    public String LMRateInfo;
    public String ProgramEventCount;
    public String Step;
    public String SystemType;
    public int sortOrder;




}
