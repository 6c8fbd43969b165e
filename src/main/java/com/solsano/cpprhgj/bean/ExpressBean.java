/*
 * Holds a reply whose return_data lists express orders, each with its order time, type, fee and
 * status as strings. Each order is Parcelable so it can be put into an Intent or Bundle.
 * writeToParcel and CREATOR handle the four fields in the same order.
 */
package com.solsano.cpprhgj.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** service/dsservice_list's reply: a page of express orders. */
public class ExpressBean {
    private List<ReturnDataBean> return_data;

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean implements Parcelable {
        private String ordered_time;
        private String express_type;
        private String express_fee;
        private String status;

        public String getOrdered_time() {
            return ordered_time;
        }

        public String getExpress_type() {
            return express_type;
        }

        /**
         * The fee is a String, so any arithmetic on it needs parsing first.
         */
        public String getExpress_fee() {
            return express_fee;
        }

        public String getStatus() {
            return status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ordered_time);
            dest.writeString(express_type);
            dest.writeString(express_fee);
            dest.writeString(status);
        }

        public static final Creator<ReturnDataBean> CREATOR = new Creator<ReturnDataBean>() {
            @Override
            public ReturnDataBean createFromParcel(Parcel in) {
                // Reads in the same order writeToParcel wrote. Changing one method without the
                // other shifts every later field.
                ReturnDataBean bean = new ReturnDataBean();
                bean.ordered_time = in.readString();
                bean.express_type = in.readString();
                bean.express_fee = in.readString();
                bean.status = in.readString();
                return bean;
            }

            @Override
            public ReturnDataBean[] newArray(int size) {
                return new ReturnDataBean[size];
            }
        };
    }
}
