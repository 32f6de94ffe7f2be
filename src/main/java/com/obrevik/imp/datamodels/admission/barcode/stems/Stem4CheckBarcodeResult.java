/*
 * Reads stem4's ASCheckBarcodeResponse XML and turns it into the common CheckBarcodeResultModel
 * through convert(). Result is the only required element. Every other field stays at zero or null
 * when its element is absent and is passed through unchanged. The numeric Result code is the one
 * value that is translated, into a CheckBarcodeResultType.
 */
package com.obrevik.imp.datamodels.admission.barcode.stems;

import com.obrevik.imp.datamodels.admission.IConverter;
import com.obrevik.imp.datamodels.admission.barcode.CheckBarcodeResultModel;
import com.obrevik.imp.datamodels.admission.barcode.CheckBarcodeResultType;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Returned stem model. This model should be convert to OIB's global model.
 */
@Root(name = "ASCheckBarcodeResponse")
public class Stem4CheckBarcodeResult implements IConverter<CheckBarcodeResultModel> {
    
    /**
     * Stem4 result codes. The switch below translates each of these eight into a
     * CheckBarcodeResultType, and both 3 and 20 become EVENT_NOT_FOUND.
     */
    public static final int RESULT_ENTRY_OK = 0;
    public static final int RESULT_ENTRY_INVALID_TICKET = 10;
    public static final int RESULT_ENTRY_INVALID_EVENT = 20;
    public static final int RESULT_ENTRY_INVALID_VENUE = 21;
    public static final int RESULT_EVENT_NOT_FOUND = 3;
    public static final int RESULT_ENTRY_REENTER = 6;
    public static final int RESULT_ENTRY_OUT_OF_DATE = 9;
    public static final int RESULT_ENTRY_UNSOLD_TICKET = 12;
    
    @Element(name = "Result")
    int  result;
   
   @Element(name = "ResultText", required = false)
    String resultText;
   
   @Element(name = "RatePrice", required = false)
    int ratePrice;
   
   @Element(name = "Price", required = false)
    int price;
   
   @Element(name = "SectorName", required = false)
    String sectorName;
   
   @Element(name = "WavFileName", required = false)
    String wavFileName;
   
   @Element(name = "Color", required = false)
    int color;
   
   @Element(name = "ProgramName", required = false)
    String programName;
   
   @Element(name = "EventDate", required = false)
    Date  eventDate;
   
   @Element(name = "LastMoveTime", required = false)
    Date  lastMoveTime;
   
   @Element(name = "TicketCnt", required = false)
    int ticketCount;
   
   /**
    * Read as an int, so the Rebat_Str text must be numeric for the response to parse.
    */
   @Element(name = "Rebat_Str", required = false)
    int rebatString;
   
   @Element(name = "Rebat_Id", required = false)
    int rebatId;

    /**
     * A code outside the listed constants, for example 15 or a negative value, maps to
     * UNKNOWN_ERROR. A code needs its own case here to be reported as anything else.
     */
    public CheckBarcodeResultModel convertToCheckBarcodeResultModel() {

        CheckBarcodeResultType resultType;
        switch (result) {
            case RESULT_ENTRY_OK:
                resultType = CheckBarcodeResultType.OK;
                break;
            case RESULT_ENTRY_REENTER:
                resultType = CheckBarcodeResultType.REENTER;
                break;
            case RESULT_ENTRY_OUT_OF_DATE:
                resultType = CheckBarcodeResultType.OUT_OF_DATE;
                break;
            case RESULT_ENTRY_UNSOLD_TICKET:
                resultType = CheckBarcodeResultType.UNSOLD_TICKET;
                break;
            case RESULT_EVENT_NOT_FOUND:
                resultType = CheckBarcodeResultType.EVENT_NOT_FOUND;
                break;
            case RESULT_ENTRY_INVALID_TICKET:
                resultType = CheckBarcodeResultType.TICKET_NOT_FOUND;
                break;
            case RESULT_ENTRY_INVALID_EVENT:
                resultType = CheckBarcodeResultType.EVENT_NOT_FOUND;
                break;
            case RESULT_ENTRY_INVALID_VENUE:
                resultType = CheckBarcodeResultType.VENUE_NOT_FOUND;
                break;
            default:
                resultType = CheckBarcodeResultType.UNKNOWN_ERROR;
                break;
        }
        // Argument order must match this CheckBarcodeResultModel constructor exactly. rebatId,
        // rebatString, ticketCount, color, price and ratePrice are all ints, so swapping any two
        // of them still compiles.
        return new CheckBarcodeResultModel(resultType, rebatId,rebatString,ticketCount,
                lastMoveTime, eventDate, programName, color, wavFileName, sectorName, price, ratePrice,resultText);
    }

    /**
     * Delegates to the conversion above, so this class can be used wherever an
     * IConverter<CheckBarcodeResultModel> is expected.
     */
    @Override
    public CheckBarcodeResultModel convert() {
        return this.convertToCheckBarcodeResultModel();
    }
    
}
