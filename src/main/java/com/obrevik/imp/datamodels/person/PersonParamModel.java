/*
 * Carries a person id, with an optional token and source id, as request parameters.
 */
package com.obrevik.imp.datamodels.person;

import com.obrevik.imp.datamodels.ParamModelBase;

public class PersonParamModel extends ParamModelBase {
    public int person_id;
    public String token;
    public int source_id;

    public PersonParamModel(int person_id, String token) {
        this.person_id = person_id;
        this.token = token;
    }

    public PersonParamModel(int person_id) {
        this.person_id = person_id;
    }

    /**
     * Pipe-joins all three fields; after the one-argument constructor, person 7 gives "7|null|0".
     */
    @Override
    public String toString() {
        return String.valueOf(person_id) + "|" + token + "|" + source_id;
    }
}
