/*
 * Carries one task content row parsed by Gson. task_id and task_cid tie a device's name, number
 * and model to its task.
 */
package com.solsano.xunjian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** One content item (a device to inspect) of a task. */
public class TaskConBean {
    /**
     * Field names double as JSON keys, so renaming a field stops that value from being filled.
     */
    private String task_cid;
    private String task_id;
    private String task_no;
    private String device_name;
    private String device_number;
    private String device_model;
    private String state;

    /**
     * Parses a JSON array into a list of rows. Malformed JSON throws Gson's JsonSyntaxException
     * instead of giving an empty list.
     */
    public static List<TaskConBean> arrayTaskConBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<List<TaskConBean>>() {
        }.getType());
    }

    public String getTask_cid() {
        return task_cid;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getTask_no() {
        return task_no;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_number() {
        return device_number;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getState() {
        return state;
    }
}
