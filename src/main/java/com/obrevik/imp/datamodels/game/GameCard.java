/*
 * One card with an int Id and the strings Name and Image.
 */
package com.obrevik.imp.datamodels.game;

public class GameCard {
    public int Id;
    public String Name;
    public String Image;
}
