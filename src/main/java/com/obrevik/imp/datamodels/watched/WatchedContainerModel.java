/*
 * Holds four public lists of WatchedModel records. None is created here, so each stays null until
 * assigned.
 */
package com.obrevik.imp.datamodels.watched;

import java.util.List;

public class WatchedContainerModel {
    public List<WatchedModel> Actor_Ids;
    public List<WatchedModel> NetProgram_Ids;
    public List<WatchedModel> ProgramType_Ids;
    public List<WatchedModel> Venue_Ids;

}
