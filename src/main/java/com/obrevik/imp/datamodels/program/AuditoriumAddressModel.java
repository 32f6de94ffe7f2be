/*
 * Serializable postal address of country, zip code, city and street.
 */
package com.obrevik.imp.datamodels.program;

import java.io.Serializable;

public class AuditoriumAddressModel implements Serializable {
    public String Country;
    public String ZipCode;
    public String City;
    public String Street;

   /**
    * Space-joins the parts in country, zip, city, street order; any unset part prints as "null".
    */
   public String toString() {
       return Country + " " + ZipCode + " " + City + " " + Street;
   }

}
