/*
 * Holds a server reply whose return_data is a list of service orders, each with its time, type, id
 * and status as strings. Each order implements Parcelable so it can travel in an Intent or Bundle.
 * writeToParcel and CREATOR write and read the four strings in one fixed order.
 */
package com.solsano.cpprhgj.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** service/service_order_list's reply: a page of water, housekeeping or repair service orders. */
public class DeliverWaterBean {
    private List<ReturnDataBean> return_data;

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean implements Parcelable {
        private String order_times;
        private String service_type;
        private String service_id;
        private String status;

        public String getOrder_times() {
            return order_times;
        }

        public String getService_type() {
            return service_type;
        }

        public String getService_id() {
            return service_id;
        }

        public String getStatus() {
            return status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createFromParcel must read in exactly this order. Swapping two lines would put, for
         * example, the status into service_id without raising any error.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(order_times);
            dest.writeString(service_type);
            dest.writeString(service_id);
            dest.writeString(status);
        }

        public static final Creator<ReturnDataBean> CREATOR = new Creator<ReturnDataBean>() {
            @Override
            public ReturnDataBean createFromParcel(Parcel in) {
                // Fields are set directly because the class has no setters and only the default
                // constructor.
                ReturnDataBean bean = new ReturnDataBean();
                bean.order_times = in.readString();
                bean.service_type = in.readString();
                bean.service_id = in.readString();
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
