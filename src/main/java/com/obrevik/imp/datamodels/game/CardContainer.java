/*
 * Holds two GameCard objects, ItemA and ItemB.
 */
package com.obrevik.imp.datamodels.game;

public class CardContainer {
    public GameCard ItemA;
    public GameCard ItemB;

}
