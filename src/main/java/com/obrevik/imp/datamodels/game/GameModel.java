/*
 * Game payload: an item type, the two card ids in a GameCardId, and the two full cards in a
 * CardContainer.
 */
package com.obrevik.imp.datamodels.game;

public class GameModel {
    public String ItemType;
    public GameCardId ItemValues;
    public CardContainer ItemInfo;
}
