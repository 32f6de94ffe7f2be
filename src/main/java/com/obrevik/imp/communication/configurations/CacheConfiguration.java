package com.obrevik.imp.communication.configurations;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class for handling cache configuration.
 */
public class CacheConfiguration {

    private int expirationTime;
    private int cacheSize;
    private Element config;
    
    private Set<String> forceRefreshSet = new HashSet<String>();

    /**
     * Constructor.
     * 
     * @param expirationTime - Time in minute units. Defines the cache memory.
     * @param cacheSize - Defines the maximum size of the cache.
     * @param config - XML configuration file used by the cache memory.
     * @throws Exception 
     */
    public CacheConfiguration(int expirationTime, int cacheSize, InputStream config) throws Exception {
        this.expirationTime = expirationTime;
        this.cacheSize = cacheSize;
        // The stream is parsed here, so malformed XML fails when the object is constructed, not
        // later at lookup time.
        this.config = buildElement(config);
    }

    /**
     * Method for get the defined elements expiration time.
     * 
     * @param tagName - The type of the element.
     * @return Returns the value defined for the element type.
     */
    public int getExpiryForElement(String tagName) {
        // Uses the first element with this tag name and multiplies its text by 60, so a value of 5
        // becomes 300. A missing tag or non-numeric text throws; there is no fallback to the
        // default expiration time.
        return Integer.parseInt(config.getElementsByTagName(tagName).item(0).getTextContent()) * 60;
    }

    /**
     * Returns the default cache element expiration time.
     * 
     * @return Default expiration time for the cache elements.
     */
    public int getExpirationTime() {
        return expirationTime;
    }

    /**
     * Returns the cache maximum size.
     * 
     * @return Cache maximum size.
     */
    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * Method for build an element.
     * 
     * @param input - Configuration data, closed once parsed
     * @return Returns the built element.
     * @throws Exception 
     */
    public Element buildElement(InputStream input) throws Exception {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc;
        try {
            doc = dBuilder.parse(input);
        } finally {
            input.close();
        }
        doc.getDocumentElement().normalize();
        return doc.getDocumentElement();
    }
    
    /**
     * Marking the same name twice still gives only one true result, because the set holds no
     * duplicates.
     */
    public void setForceRefresh(String functionName) {
    	forceRefreshSet.add(functionName);
    }
    
    /**
     * This is a one-shot flag. A marked name returns true once and is cleared, so the next check
     * returns false until the name is marked again.
     */
    public boolean isForceRefreshNeed(String functionName) {
    	boolean needed = false;
    	if (forceRefreshSet.contains(functionName)) {
    		needed = true;
    		forceRefreshSet.remove(functionName);
    	} 
    	return needed;
    }

}
