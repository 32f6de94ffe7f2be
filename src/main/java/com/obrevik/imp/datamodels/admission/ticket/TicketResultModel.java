/*
 * Empty result type, used as the target type of the ticket converter.
 */
package com.obrevik.imp.datamodels.admission.ticket;

public class TicketResultModel {
}
