/*
 * Public-field seat record: ids, price, label texts, shape, position, status, and a color held as
 * separate R, G and B ints.
 */
package com.obrevik.imp.datamodels.audit;

public class SeatModel {
    public int Ticket_Id;
    public int Price;
    public int Row_Id;
    public int Sector_Id;
    public int Seat_Id;
    public String NameText;
    public String RowNameText;
    public int Direction;
    public int Angle;
    public int Shape;
    public int AbsPosX;
    public int AbsPosY;
    public int Status_Id;
    public int ColorR;
    public int ColorG;
    public int ColorB;
}
