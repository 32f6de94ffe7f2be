/*
 * Holds one call's outcome: error text, numeric error code and payload.
 */
package com.obrevik.imp.communication.network;

public class ApiCallResult<T> {

	public String error;
    public int error_code;
    public T payload;
    
}
