/*
 * Plain settings holder, filled field by field through setters and read by the API tasks;
 * ApiCallTaskXml builds its request URI from the scheme, host, port and path and sends the version
 * with every call.
 */
package com.obrevik.imp.communication.configurations;

import com.obrevik.imp.communication.common.ApiType;

/**
 * Address, interface type and timeouts of the API server, as ApiManager reads them from
 * network.xml. Timeouts are in milliseconds.
 */
public class ApiConfiguration {

    private String apiScheme;
    private String apiHost;
    /**
     * ApiCallTaskXml hands this to java.net.URI, where -1 leaves the port out of the address and
     * any other value, 0 included, is written after the host.
     */
    private int apiPort;
    /**
     * With a host present, java.net.URI accepts only an empty path or one that starts with '/'; a
     * path like "api" makes the URI constructor throw URISyntaxException.
     */
    private String apiPath;
    private ApiType apiType;
    /**
     * Sent unchanged as the version form field of each XML call.
     */
    private String apiVersion;
    private int socketTimeout;
    private int connectionTimeout;
    private String admissionServerName;

    public String getApiScheme() {
        return apiScheme;
    }

    public void setApiScheme(String apiScheme) {
        this.apiScheme = apiScheme;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public int getApiPort() {
        return apiPort;
    }

    public void setApiPort(int apiPort) {
        this.apiPort = apiPort;
    }

    public String getApiPath() {
        return apiPath;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public ApiType getApiType() {
        return apiType;
    }

    public void setApiType(ApiType apiType) {
        this.apiType = apiType;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * The admission server (aserver) the admission calls name; null until a login server's
     * settings give one.
     */
    public String getAdmissionServerName() {
        return admissionServerName;
    }

    public void setAdmissionServerName(String admissionServerName) {
        this.admissionServerName = admissionServerName;
    }
}
