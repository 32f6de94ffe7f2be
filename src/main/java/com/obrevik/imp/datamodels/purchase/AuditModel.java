/*
 * Holds map URLs for an audit and the list of sectors it contains.
 */
package com.obrevik.imp.datamodels.purchase;

import java.util.List;

public class AuditModel {
    public String SeatMapURL;
    public String SectorMapURL;
    public List<SectorModel> Sectors;
}
