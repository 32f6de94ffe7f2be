/*
 * Holds a venue id and a list of event ids, and toString() renders them as a CRLF-separated text
 * body.
 */
package com.obrevik.imp.datamodels.admission.ticket;

import com.obrevik.imp.datamodels.ParamModelBase;

import java.util.ArrayList;

public class TicketParamModel extends ParamModelBase {

    private int mVenueId;
    private ArrayList<Integer> mEventIdList;

    public TicketParamModel() {

    }

    public TicketParamModel(int mVenueId, ArrayList<Integer> mEventIdList) {
        this.mVenueId = mVenueId;
        this.mEventIdList = mEventIdList;
    }

    public int getmVenueId() {
        return mVenueId;
    }

    public void setmVenueId(int mVenueId) {
        this.mVenueId = mVenueId;
    }

    public ArrayList<Integer> getmEventIdList() {
        return mEventIdList;
    }

    public void setmEventIdList(ArrayList<Integer> mEventIdList) {
        this.mEventIdList = mEventIdList;
    }

    /**
     * Each id is followed by CRLF, so the list [3, 9] gives "3\r\n9\r\n" and an empty list gives
     * "". mEventIdList must be set, or size() throws.
     */
    private String convertEventsToString() {
        String result = "";
        for (int i = 0; i < mEventIdList.size(); i++) {
            result += String.valueOf(mEventIdList.get(i)) + "\r\n";
        }
        return result;
    }

    @Override
    public String toString() {
        // With venue 7 and events [3, 9], the result is "7\r\n3\r\n9\r\n".
        return mVenueId + "\r\n" + convertEventsToString();
    }

}
