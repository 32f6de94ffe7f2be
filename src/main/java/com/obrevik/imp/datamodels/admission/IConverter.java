package com.obrevik.imp.datamodels.admission;

/**
 * Interface for stem model to OIB model. convert() method tries to convert stem 
 * model to OIB model.
 */
public interface IConverter<S> {
    /**
     * Builds the OIB-side model from this stem model's current field values.
     */
    S convert();
}
