package com.obrevik.imp.ui;

/**
 * An action a view hands its values to, e.g. FixedRatioImageView's new size.
 */
public interface IAction {
    void doAction(Object... args);
}
