/*
 * Status reply for a transaction in progress: its id, status text, redirect URL and flags.
 */
package com.obrevik.imp.datamodels.transaction;

public class TransactionInProgressModel {
    public String Transaction_Id;
    public String Status;
    public String RedirectURL;
    public String Flags;
}
