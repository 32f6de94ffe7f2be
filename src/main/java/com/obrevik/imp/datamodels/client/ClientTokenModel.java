/*
 * Serializable pair of a token string and its integer token_life.
 */
package com.obrevik.imp.datamodels.client;

import java.io.Serializable;

public class ClientTokenModel implements Serializable {
    public String token;
    public int token_life;
}
