/*
 * Builds the date-range request body. convertFromEventParamModel takes dateFrom and dateTo from an
 * EventParamModel, and the constructor renders each as a UTC timestamp string with the shared
 * static formatter.
 */
package com.obrevik.imp.datamodels.admission.event.stems;

import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.admission.event.EventParamModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.simpleframework.xml.Element;

public class Stem5EventParamModel extends ParamModelBase {

    @Element(name = "eventdatefrom")
    private String dateFrom;
    @Element(name = "eventdateto")
    private String dateTo;
    /**
     * These are static constants, so every instance carries the same values; no constructor or
     * setter changes them.
     */
    @Element(name = "firstrownumber")
    private final static int firstRowNumber = 1;
    @Element(name = "rowcount")
    private final static int rowCount = 1000;
    /**
     * Writes a literal ".000Z" suffix, so milliseconds always read 000. Clock fields are UTC, as
     * the 'Z' says.
     */
    private static SimpleDateFormat stem5AdmissionDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
    static {
        // Without this the formatter would use the JVM default zone, and the 'Z' suffix would
        // label local clock time as UTC.
        stem5AdmissionDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public Stem5EventParamModel() {

    }

    /**
     * Both dates must be non-null. A Date 1500 ms past a whole second is written with that second
     * and the literal .000, so the sub-second part is truncated.
     */
    public Stem5EventParamModel(Date dateFrom, Date dateTo) {
        this.dateFrom = stem5AdmissionDateFormat.format(dateFrom);
        this.dateTo = stem5AdmissionDateFormat.format(dateTo);
    }

    public static Stem5EventParamModel convertFromEventParamModel(EventParamModel eventParamModel) {
        return new Stem5EventParamModel(eventParamModel.getDateFrom(), eventParamModel.getDateTo());
    }

}
