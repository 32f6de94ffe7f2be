/*
 * Carries program request parameters: program id, price update and compact flags, event id, token
 * and source id, filled in through one of three constructors.
 */
package com.obrevik.imp.datamodels.program;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ProgramParamModel extends ParamModelBase {
    public int netprogram_id;
    public boolean update_prices;
    public int netevent_id;
    public boolean compact_prices;
    public String token;
    public int source_id;

    /**
     * Sets only the id; the booleans stay false, the ints stay zero and token stays null.
     */
    public ProgramParamModel(int netProgramId) {
        this.netprogram_id = netProgramId;
    }

    public ProgramParamModel(int netProgramId, boolean updatePrices, int netEventId, boolean compactPrices, String token, int source_id) {
        this.netprogram_id = netProgramId;
        this.update_prices = updatePrices;
        this.netevent_id = netEventId;
        this.compact_prices = compactPrices;
        this.token = token;
        this.source_id = source_id;
    }

    /**
     * Sets only the id and token, leaving every other field at its default.
     */
    public ProgramParamModel(int netprogram_id, String token) {
        this.token = token;
        this.netprogram_id = netprogram_id;
    }

    /**
     * Pipe-joins all six fields in declaration order, so new ProgramParamModel(5) gives
     * "5|false|0|false|null|0".
     */
    @Override
    public String toString() {
        return String.valueOf(netprogram_id) + "|" + update_prices + "|" + netevent_id + "|" + compact_prices + "|" + token + "|" + source_id;
    }
}
