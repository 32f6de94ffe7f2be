/*
 * Two outcomes, RETURN or PROCEED, with no data attached.
 */
package com.obrevik.imp.datamodels.admission.user.loginserver;

public enum  LoginServerAction {
    RETURN,
    PROCEED;
}
