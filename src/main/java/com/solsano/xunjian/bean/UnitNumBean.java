/*
 * Holds one unit's ipu_id and title as Gson fills them from a JSON array via
 * arrayUnitNumBeanFromData.
 */
package com.solsano.xunjian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** One unit of a patrol task. */
public class UnitNumBean {
    private String ipu_id;
    private String title;

    /**
     * A JSON input of "null" gives null.
     */
    public static List<UnitNumBean> arrayUnitNumBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<List<UnitNumBean>>() {
        }.getType());
    }

    public String getIpu_id() {
        return ipu_id;
    }

    public String getTitle() {
        return title;
    }
}
