package com.solsano.cpprhgj.lingling.bean;

/** One row of a record list: a key application (sde/my_apply_list) or a card (sde/get_sdkey_apply_list). */
public class YaoshiJiLu {
    private String time;
    private String zhuangtai;
    private String name;
    private String apkey_id;
    private String check_time;
    private String door_type;
    private String phone;
    private String remark;
    private String room_add;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setApkey_id(String apkey_id) {
        this.apkey_id = apkey_id;
    }

    public void setCheck_time(String check_time) {
        this.check_time = check_time;
    }

    public void setDoor_type(String door_type) {
        this.door_type = door_type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoom_add(String room_add) {
        this.room_add = room_add;
    }
}
