/*
 * Holds the reply to a login request, filled from XML by the Simple XML framework. Each annotated
 * field takes the element of the same name inside a tloginres root, and the getters read the
 * values back. Every element is optional, so a missing one leaves the Java default: 0 for an int,
 * null for a String or for the list. Nested loginticketissueritem entries become LoginTicketIssuer
 * objects, and convert hands back the same instance to callers working through IConverter.
 */
package com.obrevik.imp.datamodels.admission.user;

import com.obrevik.imp.datamodels.admission.IConverter;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, reply elements that match no field are skipped instead of failing the
 * whole read.
 */
@Root(name = "tloginres", strict = false)
public class LoginResponse implements IConverter<LoginResponse> {
    /**
     * The framework needs this no-argument constructor to create the object before it sets the
     * fields by reflection.
     */
    public LoginResponse() {
    }

    public int getAllRecordCount() {
        return allRecordCount;
    }

    @Element(name = "allrecordcount", required = false)
    int allRecordCount;

    public int getTicketIssuerId() {
        return ticketIssuerId;
    }

    @Element(name = "ticketissuerid", required = false)
    int ticketIssuerId;

    public int getLoginResult() {
        return loginResult;
    }

    @Element(name = "loginresult", required = false)
    int loginResult;

    public String getSessionId() {
        return sessionId;
    }

    @Element(name = "sessionid", required = false)
    String sessionId;

    public String getFullName() {
        return fullName;
    }

    @Element(name = "fullname", required = false)
    String fullName;

    public String getUserGuid() {
        return userGuid;
    }

    @Element(name = "userguid", required = false)
    String userGuid;

    public int getUserId() {
        return userId;
    }

    @Element(name = "userid", required = false)
    int userId;

    public String getDataBaseGuid() {
        return dataBaseGuid;
    }

    @Element(name = "databaseguid", required = false)
    String dataBaseGuid;

    public int getOwnerId() {
        return ownerId;
    }

    @Element(name = "ownerid", required = false)
    int ownerId;

    public String getOwnerName() {
        return ownerName;
    }

    @Element(name = "ownername", required = false)
    String ownerName;

    public int getUserGroupId() {
        return userGroupId;
    }

    @Element(name = "usergroupid", required = false)
    int userGroupId;

    public String getUserGroupName() {
        return userGroupName;
    }

    @Element(name = "usergroupname", required = false)
    String userGroupName;

    @Element(name = "currencyid", required = false)
    String currencyId;

    @Element(name = "currencyname", required = false)
    String currencyName;

    public int getVersion() {
        return version;
    }

    @Element(name = "version", required = false)
    int version;

    public int getLoginTicketIssuersListLength() {
        return loginTicketIssuersListLength;
    }

    /**
     * Read as its own element and never counted from loginTicketIssuerList; without that element
     * it stays 0.
     */
    @Element(name = "loginticketissuers_list_length", required = false)
    int loginTicketIssuersListLength;

    public int getResponseFlags() {
        return responseFlags;
    }

    @Element(name = "_responseflags_", required = false)
    int responseFlags;

    public int getResult() {
        return result;
    }

    @Element(name = "_result_", required = false)
    int result;

    public int getResultCode() {
        return resultCode;
    }

    @Element(name = "_resultcode_", required = false)
    int resultCode;

    public int getResponseVersion() {
        return responseVersion;
    }

    @Element(name = "_responseversion_", required = false)
    int responseVersion;

    public List<LoginTicketIssuer> getLoginTicketIssuerList() {
        return loginTicketIssuerList;
    }

    /**
     * A reply without this element leaves the field null rather than empty, so callers must check
     * it before iterating.
     */
    @ElementList(name = "loginticketissuers_list", required = false)
    List<LoginTicketIssuer> loginTicketIssuerList;

    /**
     * The parsed object is already the result type, so no conversion happens and the same instance
     * is returned.
     */
    @Override
    public LoginResponse convert() {
        return this;
    }
}
