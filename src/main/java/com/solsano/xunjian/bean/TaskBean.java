/*
 * Holds one task row as Gson fills it from JSON whose keys match the field names.
 * arrayTaskBeanFromData parses a JSON array of such rows into a list.
 */
package com.solsano.xunjian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** One row of the task, history and abnormal lists. */
public class TaskBean {
    /**
     * Every field is a string, ids and state included, and is left null when the JSON lacks that
     * key.
     */
    private String task_id;
    private String task_cid;
    private String task_name;
    private String name;
    private String position;
    private String post_time;
    private String state;

    /**
     * The anonymous TypeToken keeps the List's element type for Gson. An input of "null" gives
     * null, not an empty list.
     */
    public static List<TaskBean> arrayTaskBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<List<TaskBean>>() {
        }.getType());
    }

    public String getTask_id() {
        return task_id;
    }

    public String getTask_cid() {
        return task_cid;
    }

    public String getTask_name() {
        return task_name;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getPost_time() {
        return post_time;
    }

    public String getState() {
        return state;
    }
}
