/*
 * Plugs into the IConverter contract with TicketResultModel as its target; it has no parsed fields
 * to map.
 */
package com.obrevik.imp.datamodels.admission.ticket.stems;

import com.obrevik.imp.datamodels.admission.IConverter;
import com.obrevik.imp.datamodels.admission.ticket.TicketResultModel;

public class Stem4TicketResultModel implements IConverter<TicketResultModel> {

    @Override
    public TicketResultModel convert() {
        return null;
    }

}
