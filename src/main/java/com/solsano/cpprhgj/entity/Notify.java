/*
 * Maps one stored notice to the ORMLite table "Notify", where each annotated field becomes a
 * column named after the field. Implementing Serializable lets an instance also be written out as
 * a single object.
 */
package com.solsano.cpprhgj.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Notify")
public class Notify implements Serializable {
    /**
     * ORMLite assigns id when a row is inserted, and no getter or setter exposes it. Because no
     * constructor is declared, ORMLite builds rows through the implicit no-argument constructor.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String msg_id;
    @DatabaseField
    String msg_name;
    @DatabaseField
    String msg_content;
    @DatabaseField
    String post_time;
    @DatabaseField
    String hits;
    @DatabaseField
    String h5_url;
    /**
     * readed and hits are stored as text columns, so the read flag and the count are compared and
     * updated as strings.
     */
    @DatabaseField
    String readed;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_name() {
        return msg_name;
    }

    public void setMsg_name(String msg_name) {
        this.msg_name = msg_name;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public String getReaded() {
        return readed;
    }

    public void setReaded(String readed) {
        this.readed = readed;
    }
}
