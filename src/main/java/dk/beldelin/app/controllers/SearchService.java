/*
 * Keeps saved searches per site in memory and persists them with Java serialization to a private
 * file named searches. The constructor loads the whole map once. Callers read sorted lists through
 * getStoredSearches, change storedSearches directly, and call storeChanges to write the full map
 * back.
 */
package dk.beldelin.app.controllers;

import android.content.Context;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.model.local.ui.Search;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The SearchService maintains stored searches per site and makes them available for usage.
 * The Search Service is a singleton
 *
 */
public class SearchService {
    public static SearchService instance = null;
    public static synchronized SearchService getInstance() {
        if (instance == null) {
            instance = new SearchService();
        }
        return instance;
    }

    /**
     * The outer key is the site id and the inner map holds that site's searches by a string key;
     * Search objects must be serializable for storeChanges to succeed.
     */
    public HashMap<Integer, HashMap<String,Search>> storedSearches;

    /**
     * Any read failure, such as a missing file or an incompatible stored class, is swallowed and
     * leaves an empty map. Needs BeldelinApplication.instance to be set first.
     */
    public SearchService()  {
        Serializable storedObject = null;
        Context context = BeldelinApplication.instance;
        try (FileInputStream fileStream = context.openFileInput("searches")) {
            ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(fileStream));
            storedObject = (Serializable) inputStream.readObject();
            inputStream.close();
        } catch (Exception e) {}
        storedSearches = (HashMap<Integer, HashMap<String,Search>>) storedObject;
        if (storedSearches == null) storedSearches = new HashMap<>();
    }

    public List<Search> getStoredSearches(int siteId)  {
        HashMap<String,Search> siteSearches = storedSearches.get(siteId);
        // A site with no saved searches yields an empty list rather than null.
        if (siteSearches == null) siteSearches = new HashMap<>();

        ArrayList<Search> searchList = new ArrayList<>(siteSearches.values());

        // Newest searches first
        Collections.sort(searchList,new Comparator() {
            public int compare(Object o1, Object o2) {

                Search s1 = (Search)o1;
                Search s2 = (Search)o2;

                if(s1.timeStamp == s2.timeStamp)
                    return 0;
                // Returning 1 when s1 is older places it later; timestamps 100, 300 and 200 come
                // out as 300, 200, 100.
                if(s1.timeStamp < s2.timeStamp)
                    return 1;
                return -1;
            }
        });

        return searchList;
    }

    public final void storeChanges()
    {
        Context context = BeldelinApplication.instance;
        try {
            // MODE_PRIVATE replaces the file's content, so each call writes the full current map;
            // failures are ignored and leave memory unchanged.
            FileOutputStream fileStream = context.openFileOutput("searches", Context.MODE_PRIVATE);
            ObjectOutputStream outputStream = new ObjectOutputStream(new BufferedOutputStream(fileStream));
            outputStream.writeObject(storedSearches);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {}
    }
}
