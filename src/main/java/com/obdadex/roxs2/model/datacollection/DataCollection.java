/*
 * Packs DataItem records into a DataCollection, with its email field set from
 * RoxsUtils.getStoredKey(), and serialises it with JsonParser. One overload wraps a single record;
 * the other first rebuilds records of one class from JSON strings.
 */
package com.obdadex.roxs2.model.datacollection;

import app.collection.CollectionUtils;

import app.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger3;

import app.util3.RoxsUtils;

public class DataCollection {
    public String email;
    public ArrayList<DataItem> data;

    public DataCollection(String email, ArrayList<DataItem> data) {
        this.email = email;
        this.data = data;
    }

    /**
     * Wraps the one item in a one-element list, so the output always carries a data list.
     */
    public static String toJson(DataItem d) {
        ArrayList<DataItem> data = new ArrayList<>();
        data.add(d);
        String key = RoxsUtils.getStoredKey();
        DataCollection dc = new DataCollection(key, data);
        return JsonParser.INSTANCE.toJson(dc);
    }

    public static <T extends DataItem> String toJson(List<String> list, Class<T> clz) {
        ArrayList<DataItem> data = new ArrayList<>();
        // A single try spans the whole loop, so the first string that fails to parse, or a null
        // list, is logged and ends parsing; records read before it are kept.
        try {
            for (String json : list) {
                T bean = JsonParser.INSTANCE.fromJson(clz, json);
                data.add(bean);
            }
        } catch (Exception e) {
            Logger3.error("DataCollection#toJson", e);
        }
        // Returns an empty string rather than JSON when no record was parsed, for example for an
        // empty list or a bad first string.
        if (CollectionUtils.isEmpty(data)) {
            return "";
        }
        String key = RoxsUtils.getStoredKey();
        DataCollection dc = new DataCollection(key, data);
        return JsonParser.INSTANCE.toJson(dc);
    }
}
