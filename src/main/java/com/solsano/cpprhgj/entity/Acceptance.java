/*
 * Holds one acceptance record: its status, satisfaction and quality ratings, stars, comment text,
 * time and images, plus the staff reply and its time. It is filled through setters and is
 * Serializable, so it can travel as a whole in an Intent or Bundle.
 */
package com.solsano.cpprhgj.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** A resident's acceptance of a finished order: the rating, the comment and the staff's reply. */
public class Acceptance implements Serializable {
    private String acceptance_id;
    private String accrepair_status;
    private String satisfied;
    private String service_quality;
    private String contents;
    private String stars;
    private String post_time;
    private String reply_content;
    private String reply_time;
    /**
     * ArrayList is itself Serializable, so the image list is serialized along with the object.
     */
    private ArrayList<String> images;

    public void setAcceptance_id(String acceptance_id) {
        this.acceptance_id = acceptance_id;
    }

    public void setAccrepair_status(String accrepair_status) {
        this.accrepair_status = accrepair_status;
    }

    public void setSatisfied(String satisfied) {
        this.satisfied = satisfied;
    }

    public void setService_quality(String service_quality) {
        this.service_quality = service_quality;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    /**
     * This is the class's only getter, so the reply text is the only value that can be read back
     * through this class.
     */
    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
