/*
 * Holds the signed-in user's identity and profile as ten string fields: four are fixed once set
 * and six are editable through setters.
 */
package com.solsano.cpprhgj.entity;

/** The signed-in user as login stores it under "UserInfo" (login/do_lgoin's user_info). */
public class UserInfo {
    /**
     * user_id, session_rndid, mobile_phone and role_name have getters only, so once the object
     * exists the class offers no way to change them. Nick name, true name, birthday, sex,
     * department and avatar have setters.
     */
    private String user_id;
    private String session_rndid;
    private String mobile_phone;
    private String nick_name;
    private String ture_name;
    private String birthday;
    /**
     * birthday and sex are plain text; no format is checked here.
     */
    private String sex;
    private String department_id;
    private String role_name;
    private String avatar;

    public String getUser_id() {
        return user_id;
    }

    public String getSession_rndid() {
        return session_rndid;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getTure_name() {
        return ture_name;
    }

    public void setTure_name(String ture_name) {
        this.ture_name = ture_name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
