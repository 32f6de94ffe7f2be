/*
 * Collects a login server's settings: address, name, port, API type, venue id, endpoints, a result
 * code and displayed programs. Callers fill it through the full constructor or through setters.
 * setAsDisplayedPrograms splits a pipe-separated string into list entries. First, fixEncoding
 * repairs text whose UTF-8 bytes were read as ISO-8859-1, using validUTF8 to decide.
 */
package com.obrevik.imp.datamodels.admission.user.loginserver;

import com.obrevik.imp.communication.common.ApiType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ServerSettingsResult {
    /**
     * Named result codes; nothing in this class compares resultCode with them.
     */
    public static final int LS_OK = 0;
    public static final int LS_MULTIPLE_ENDPOINTS = 10;

    /**
     * -1 means no venue, which is what hasVenue tests. The full constructor stores venueId as
     * given, so passing -1 there has the same meaning.
     */
    public ServerSettingsResult() {
        venueId = -1;
    };

    public ServerSettingsResult(String serverAddress, String serverName, String serverPort, ApiType serverType, int venueId, ArrayList<Endpoint> endpoints, int resultCode) {
        this.serverAddress = serverAddress;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.serverType = serverType;
        this.venueId = venueId;
        this.endpoints = endpoints;
        this.resultCode = resultCode;
    }

    public String getAsUserId() {
        return asUserId;
    }

    public void setAsUserId(String asUserId) {
        this.asUserId = asUserId;
    }

    public boolean hasVenue(){
        return venueId != -1;
    }

    private String asUserId;

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public ApiType getServerType() {
        return serverType;
    }

    public void setServerType(ApiType serverType) {
        this.serverType = serverType;
    }

    public int getVenueId() {
        return venueId;
    }

    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }

    public ArrayList<Endpoint> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(ArrayList<Endpoint> endpoints) {
        this.endpoints = endpoints;
    }

    private String serverAddress;
    private String serverName;
    private String serverPort;
    private ApiType serverType;
    private int venueId;
    private ArrayList<Endpoint> endpoints;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    private int resultCode;

    public ArrayList<String> getEndpointDisplayNames() {
        ArrayList<String> endpointDisplayNames = new ArrayList<>();

        // Needs endpoints to be set first, because the default constructor leaves it null. The
        // labels come back one per endpoint, in list order.
        for (int i = 0; i < endpoints.size(); i++) {
            endpointDisplayNames.add(endpoints.get(i).getEndpointDisplayName());
        }

        return endpointDisplayNames;
    }

    /**
     * Appends to the current list instead of replacing it, so two calls with "A|B" leave four
     * entries. split drops trailing empty pieces, so "A||B|" adds "A", "" and "B".
     */
    public void setAsDisplayedPrograms(String asDisplayedPrograms) {
        String encFixed = fixEncoding(asDisplayedPrograms);

        if (encFixed != null && encFixed.length() > 0) {
            String[] displayedProgramsArray;
            // The pipe is escaped because split takes a regular expression, and a bare | would
            // split between every character.
            displayedProgramsArray = encFixed.split("\\|");

            if (displayedProgramsArray != null && displayedProgramsArray.length > 0) {
                for (int i = 0; i < displayedProgramsArray.length; i++) {
                    this.asDisplayedProgramsList.add(displayedProgramsArray[i]);
                }
            }
        }
    }

    public ArrayList<String> getAsDisplayedProgramsList() {
        return asDisplayedProgramsList;
    }

    public void setAsDisplayedProgramsList(ArrayList<String> asDisplayedProgramsList) {
        this.asDisplayedProgramsList = asDisplayedProgramsList;
    }

    private ArrayList<String> asDisplayedProgramsList = new ArrayList<>();

    /**
     * If the chars are all ISO-8859-1 and, read back as bytes, form valid UTF-8, they are decoded
     * again; "Ã©" (C3 A9) becomes "é". Otherwise the input is returned unchanged, and pure ASCII
     * is returned as is.
     */
    public static String fixEncoding(String latin1) {
        try {
            byte[] bytes = latin1.getBytes("ISO-8859-1");
            // The round trip catches characters outside ISO-8859-1. getBytes turns them into '?',
            // so the rebuilt string differs from the input and the input is returned as it was.
            if (validUTF8(bytes) && new String(bytes, "ISO-8859-1").equals(latin1))
                return new String(bytes, "UTF-8");
            else
                return latin1;
        } catch (UnsupportedEncodingException e) {
            // Impossible, throw unchecked
            throw new IllegalStateException("No Latin1 or UTF-8: " + e.getMessage());
        }
    }

    public static boolean validUTF8(byte[] input) {
        int i = 0;
        // Check for BOM
        if (input.length >= 3 && (input[0] & 0xFF) == 0xEF
            && (input[1] & 0xFF) == 0xBB & (input[2] & 0xFF) == 0xBF) {
            // A leading byte order mark EF BB BF is skipped, so the scan starts at the fourth
            // byte.
            i = 3;
        }

        int end;
        for (int j = input.length; i < j; ++i) {
            // The byte is sign-extended to an int, but every test below masks only the low bits,
            // so a byte such as 0xC3 still matches its pattern.
            int octet = input[i];
            if ((octet & 0x80) == 0) {
                continue; // ASCII
            }

            // Check for UTF-8 leading byte
            if ((octet & 0xE0) == 0xC0) {
                end = i + 1;
            } else if ((octet & 0xF0) == 0xE0) {
                end = i + 2;
            } else if ((octet & 0xF8) == 0xF0) {
                end = i + 3;
            } else {
                // Any other lead byte rejects the whole input, including a stray continuation byte
                // 80 to BF or a byte of F8 and above.
                return false;
            }

            // Consumes the continuation bytes that the lead byte announced. For E2 82 AC, E2 &
            // 0xF0 is 0xE0, so end is i + 2. Both 82 and AC pass the 10xxxxxx test, so the
            // sequence is accepted.
            while (i < end) {
                i++;
                if (i >= input.length) {
                    // Truncated multi-byte sequence
                    return false;
                }
                octet = input[i];
                if ((octet & 0xC0) != 0x80) {
                    // Not a valid trailing byte
                    return false;
                }
            }
        }
        // Reached only when every byte was ASCII or part of a complete sequence; an empty array
        // also returns true.
        return true;
    }
}
