/*
 * Return addresses for each payment outcome. success comes preset, while fail, trylater and error
 * start as empty strings.
 */
package com.obrevik.imp.datamodels.transaction;

public class ReturnUrl {

    public String success = "http://www.tickets.example/articles/mobile-app";
    public String fail = "";
    public String trylater = "";
    public String error = "";
}
