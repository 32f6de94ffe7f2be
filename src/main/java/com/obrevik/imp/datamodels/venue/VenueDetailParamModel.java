/*
 * Request parameters for loading one venue by name with a token.
 */
package com.obrevik.imp.datamodels.venue;

import com.obrevik.imp.datamodels.ParamModelBase;

public class VenueDetailParamModel extends ParamModelBase {
    public String venue_name;
    public int source_id;
    public String token;

    public VenueDetailParamModel(String venue_name, String token) {
        this.venue_name = venue_name;
        this.token = token;
    }

    @Override
    public String toString() {
        // The constructor never sets source_id, so it prints as 0 unless assigned later; for
        // example, "Hall|abc|0".
        return venue_name + "|" + token + "|" + source_id;
    }
}
