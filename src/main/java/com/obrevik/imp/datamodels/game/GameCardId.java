/*
 * The ids of two cards as ints, ItemA and ItemB.
 */
package com.obrevik.imp.datamodels.game;

public class GameCardId {
    public int ItemA;
    public int ItemB;

}
