package com.obrevik.imp.datamodels.news;

import java.util.LinkedHashMap;

/**
 * Result of the news calls: the news keyed by their id, in the server's order.
 */
public class NewsContainerModel extends LinkedHashMap<String, NewsModel> {
}
