/*
 * Parses one task or a list of tasks with Gson and identifies each by itc_id alone. Hash-based
 * collections treat two entries with the same itc_id as one.
 */
package com.solsano.xunjian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** One patrol task (its number) of the separate patrol API. */
public class TaskNumBean {
    private String itc_id;
    private String task_no;

    public static TaskNumBean objectFromData(String str) {
        return new Gson().fromJson(str, TaskNumBean.class);
    }

    public static List<TaskNumBean> arrayTaskNumBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<List<TaskNumBean>>() {
        }.getType());
    }

    public String getItc_id() {
        return itc_id;
    }

    public String getTask_no() {
        return task_no;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null id into "null", so this bean matches another only if that
        // one's itc_id is the string "null". task_no takes no part in the comparison.
        return o instanceof TaskNumBean && String.valueOf(itc_id).equals(((TaskNumBean) o).itc_id);
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal beans land in one hash bucket.
        return String.valueOf(itc_id).hashCode();
    }
}
