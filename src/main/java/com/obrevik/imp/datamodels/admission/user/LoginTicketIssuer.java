/*
 * One entry of a login reply's issuer list, read from a loginticketissueritem element. Simple XML
 * treats each of the five elements as required by default, so a missing one makes the read fail.
 */
package com.obrevik.imp.datamodels.admission.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "loginticketissueritem")
public class LoginTicketIssuer {
    public LoginTicketIssuer() {
    }

    @Element(name = "ticketissuerguid")
    String ticketIssuerGuid;

    @Element(name = "ticketissuername")
    String ticketIssuerName;

    @Element(name = "databaseguid")
    String databaseGuid;

    @Element(name = "databasename")
    String databaseName;

    @Element(name = "version")
    int version;
}
