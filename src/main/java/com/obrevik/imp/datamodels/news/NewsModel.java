/*
 * Serializable news item holding ids, a date range, image links, search and venue text and int
 * flags, plus two string-keyed maps: one of translations and one of sized images.
 */
package com.obrevik.imp.datamodels.news;

import com.obrevik.imp.datamodels.media.ImageWithSizeModel;

import java.io.Serializable;
import java.util.Map;

public class NewsModel implements Serializable {
    public int News_Id;
    public int NetProgram_Id;
    public String Date_From;
    public String Date_To;
    public String type;
    public String Image;
    public String Image_Small;
    public String Image_Retina;
    public String search;
    public String venue;
    public String Link;
    public String ProgramPageChance;
    public int Visible;
    public int List;
    public int Approved;
    public int Position;
    public int ProgramType_Id;
    public int ProgramSubtype_Id;
    /**
     * Each TranslationModel also carries its own Lang; nothing here keeps that equal to the map
     * key.
     */
    public Map<String, TranslationModel> translations;
    public Map<String, ImageWithSizeModel> images;
}
