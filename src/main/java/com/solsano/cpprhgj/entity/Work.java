/*
 * Carries one repair order as a flat set of string fields, plus an image list, a voice File and a
 * list of Acceptance records, with no logic of its own. Because the class is Serializable, the
 * whole object graph is written together, so every field and every element of both lists must
 * itself be serializable or writing fails. Amounts, times and statuses are all kept as text, so
 * anything that sums, compares or sorts them has to parse them first.
 */
package com.solsano.cpprhgj.entity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A repair order as the order lists show it; the detail screens get it as the "work" extra. */
public class Work implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class's members. Adding,
     * removing or retyping a field changes that value, and an instance serialized before such a
     * change fails to read back with InvalidClassException.
     */
    private String paid_time;
    private String sort_class;
    private String parent_class;
    private String serving_time;
    private String repair_id;
    /**
     * repair_status is a String, so callers must compare it with equals; == compares references
     * and can fail even when the text matches.
     */
    private String repair_status;
    private String repair_time;
    private String repair_no;
    private String pay_type;
    private String description;
    /**
     * paid_fee, service_charge, material_fee, owner_cost, total_cost and online_pay_cost are
     * separate texts. Nothing here checks that they add up, so any total shown is whatever was
     * stored in total_cost.
     */
    private String paid_fee;
    private String is_op;
    private String room_id;
    /**
     * is_paid and pay_type are strings, so checking whether an order is paid means comparing
     * strings, and neither field is tied to the fee fields.
     */
    private String is_paid;
    private String cancel_reason;
    private String voice;
    private String voice_time;
    private String video;
    private String video_img;
    private String come_in_time;
    private String come_out_time;
    private String service_charge;
    private String total_cost;
    private String repair_master_name;
    private String finished_time;
    private String material_fee;
    private String owner_cost;
    /**
     * Declaring the type as ArrayList<String> rather than List guarantees that the list object and
     * its String elements serialize, because every subclass of ArrayList is Serializable too.
     */
    private ArrayList<String> images;
    private String allot_type;
    private String autograph;
    private String avatar;
    private String building_area;
    private String community_id;
    private String community_name;
    /**
     * contents and description are two independent text fields; setting one leaves the other
     * unchanged.
     */
    private String contents;
    private String mobile_phone;
    private String nick_name;
    private String online_pay_cost;
    private String owner_name;
    private String position;
    private String post_time;
    private String property_full_name;
    private String property_id;
    private String property_telephone;
    private String remarks;
    private String repair_master_phone;
    private String repair_qrcode;
    private String repaird;
    private String room_address;
    private String satisfied;
    private String service_quality;
    private String true_name;
    /**
     * java.io.File serializes only its path, so a deserialized Work points at the same path and
     * the audio file must still exist there to be played.
     */
    private File voices;
    /**
     * acceptances is declared as a plain List, so serialization works only if the actual list
     * class and every Acceptance in it are serializable. An element that is not serializable
     * raises NotSerializableException when the order is written.
     */
    private List<Acceptance> acceptances;

    public void setPaid_time(String paid_time) {
        this.paid_time = paid_time;
    }

    public void setSort_class(String sort_class) {
        this.sort_class = sort_class;
    }

    public void setParent_class(String parent_class) {
        this.parent_class = parent_class;
    }

    public void setServing_time(String serving_time) {
        this.serving_time = serving_time;
    }

    public void setRepair_id(String repair_id) {
        this.repair_id = repair_id;
    }

    public void setRepair_status(String repair_status) {
        this.repair_status = repair_status;
    }

    public void setRepair_time(String repair_time) {
        this.repair_time = repair_time;
    }

    public void setRepair_no(String repair_no) {
        this.repair_no = repair_no;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPaid_fee(String paid_fee) {
        this.paid_fee = paid_fee;
    }

    public void setIs_op(String is_op) {
        this.is_op = is_op;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setIs_paid(String is_paid) {
        this.is_paid = is_paid;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * setVideo_img and setVideo_im both write video_img, and only getVideo_im reads it back. For
     * example, after setVideo_img("a.jpg"), a later getVideo_im() returns "a.jpg".
     */
    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    public void setCome_in_time(String come_in_time) {
        this.come_in_time = come_in_time;
    }

    public void setCome_out_time(String come_out_time) {
        this.come_out_time = come_out_time;
    }

    public void setService_charge(String service_charge) {
        this.service_charge = service_charge;
    }

    public void setTotal_cost(String total_cost) {
        this.total_cost = total_cost;
    }

    public void setRepair_master_name(String repair_master_name) {
        this.repair_master_name = repair_master_name;
    }

    public void setFinished_time(String finished_time) {
        this.finished_time = finished_time;
    }

    public void setMaterial_fee(String material_fee) {
        this.material_fee = material_fee;
    }

    public void setOwner_cost(String owner_cost) {
        this.owner_cost = owner_cost;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getServing_time() {
        return serving_time;
    }

    public String getRepair_id() {
        return repair_id;
    }

    public String getRepair_status() {
        return repair_status;
    }

    public String getRepair_time() {
        return repair_time;
    }

    public String getRepair_no() {
        return repair_no;
    }

    public String getDescription() {
        return description;
    }

    public String getIs_op() {
        return is_op;
    }

    public String getVoice() {
        return voice;
    }

    /**
     * voice_time is kept apart from voice as text, and nothing here ties it to the clip's real
     * length.
     */
    public String getVoice_time() {
        return voice_time;
    }

    public String getVideo() {
        return video;
    }

    /**
     * come_in_time and come_out_time are separate texts, so any duration between them has to be
     * computed by the caller after parsing both.
     */
    public String getCome_in_time() {
        return come_in_time;
    }

    public String getCome_out_time() {
        return come_out_time;
    }

    public String getService_charge() {
        return service_charge;
    }

    public String getRepair_master_name() {
        return repair_master_name;
    }

    public String getFinished_time() {
        return finished_time;
    }

    public String getMaterial_fee() {
        return material_fee;
    }

    public String getOwner_cost() {
        return owner_cost;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes images
     * changes this order's list.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    /** The video's thumbnail, as the detail screens name it. */
    public String getVideo_im() {
        return video_img;
    }

    public void setVideo_im(String video_img) {
        this.video_img = video_img;
    }

    public String getAllot_type() {
        return allot_type;
    }

    public void setAllot_type(String allot_type) {
        this.allot_type = allot_type;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBuilding_area() {
        return building_area;
    }

    public void setBuilding_area(String building_area) {
        this.building_area = building_area;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getOnline_pay_cost() {
        return online_pay_cost;
    }

    public void setOnline_pay_cost(String online_pay_cost) {
        this.online_pay_cost = online_pay_cost;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getProperty_full_name() {
        return property_full_name;
    }

    public void setProperty_full_name(String property_full_name) {
        this.property_full_name = property_full_name;
    }

    public String getProperty_id() {
        return property_id;
    }

    public void setProperty_id(String property_id) {
        this.property_id = property_id;
    }

    public String getProperty_telephone() {
        return property_telephone;
    }

    public void setProperty_telephone(String property_telephone) {
        this.property_telephone = property_telephone;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRepair_master_phone() {
        return repair_master_phone;
    }

    public void setRepair_master_phone(String repair_master_phone) {
        this.repair_master_phone = repair_master_phone;
    }

    public String getRepair_qrcode() {
        return repair_qrcode;
    }

    public void setRepair_qrcode(String repair_qrcode) {
        this.repair_qrcode = repair_qrcode;
    }

    public String getRepaird() {
        return repaird;
    }

    public void setRepaird(String repaird) {
        this.repaird = repaird;
    }

    public String getRoom_address() {
        return room_address;
    }

    public void setRoom_address(String room_address) {
        this.room_address = room_address;
    }

    public String getSatisfied() {
        return satisfied;
    }

    public void setSatisfied(String satisfied) {
        this.satisfied = satisfied;
    }

    public String getService_quality() {
        return service_quality;
    }

    public void setService_quality(String service_quality) {
        this.service_quality = service_quality;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    /**
     * voices is a File kept beside the voice string; getVoice() returns the string, not this File.
     */
    public void setVoices(File voices) {
        this.voices = voices;
    }

    public List<Acceptance> getAcceptances() {
        return acceptances;
    }

    /**
     * Stores the given list as it is. Pass a serializable list such as an ArrayList, because the
     * field's declared type List does not require one.
     */
    public void setAcceptances(List<Acceptance> acceptances) {
        this.acceptances = acceptances;
    }
}
