/*
 * Holds two flags, confirmation and activation, both false until assigned.
 */
package com.obrevik.imp.datamodels.client;

public class RegisterModel {
    public boolean confirmation, activation;
}
