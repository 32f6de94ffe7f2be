/*
 * Program header for grouped ticket lists, naming the program, its venue, its audit and an image.
 */
package com.obrevik.imp.datamodels.ticket;

public class ProgramInfo {
    public int NetProgram_Id;
    public String ProgramName;
    public int Venue_Id;
    public String VenueName;
    public int Audit_Id;
    public String AuditName;
    public String Image;
}
