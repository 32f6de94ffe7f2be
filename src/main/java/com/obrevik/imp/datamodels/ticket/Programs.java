/*
 * Pairs one ProgramInfo with the list of tickets placed under it.
 */
package com.obrevik.imp.datamodels.ticket;

import java.util.List;

public class Programs {
    public ProgramInfo ProgramInfo;
    public List<com.obrevik.imp.datamodels.ticket.Tickets> Tickets;
}
