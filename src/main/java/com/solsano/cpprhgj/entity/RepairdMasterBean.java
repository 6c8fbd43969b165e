/*
 * Holds the worker list. The outer class only wraps return_data, while each ReturnDataBean is
 * Parcelable, so one worker or an ArrayList of workers can be written to a Parcel and rebuilt from
 * it.
 */
package com.solsano.cpprhgj.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** repair/repair_who's reply: the community's repair workers, passed to the detail screens as "return_data". */
public class RepairdMasterBean {
    private List<ReturnDataBean> return_data;

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean implements Parcelable {
        private String user_id;
        private String ture_name;

        public String getUser_id() {
            return user_id;
        }

        public String getTure_name() {
            return ture_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order, user_id then ture_name, must match the read order in
            // createFromParcel; swapping either side would put each worker's id into the name
            // field and the name into the id.
            dest.writeString(user_id);
            dest.writeString(ture_name);
        }

        /**
         * Android finds this public static final CREATOR field by its name when rebuilding
         * instances. It creates each bean with the implicit no-argument constructor and then sets
         * the private fields directly.
         */
        public static final Creator<ReturnDataBean> CREATOR = new Creator<ReturnDataBean>() {
            @Override
            public ReturnDataBean createFromParcel(Parcel in) {
                ReturnDataBean bean = new ReturnDataBean();
                bean.user_id = in.readString();
                bean.ture_name = in.readString();
                return bean;
            }

            @Override
            public ReturnDataBean[] newArray(int size) {
                return new ReturnDataBean[size];
            }
        };
    }
}
