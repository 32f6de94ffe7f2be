/*
 * Serializable link from a person to a program: program id, name, connection type and comment.
 */
package com.obrevik.imp.datamodels.person;

import java.io.Serializable;

public class PersonProgramModel implements Serializable {
    public int NetProgram_Id;
    public String Name;
    public String ConnType;
    public String ConnectionComment;

}
