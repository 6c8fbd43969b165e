package com.solsano.cpprhgj.entity;

/** service/auto_qrc for an order code (qr_type R): the order's status. */
public class QrOrderInfoBean {
    private ReturnDataBean return_data;

    public ReturnDataBean getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        private String repair_status;

        public String getRepair_status() {
            return repair_status;
        }
    }
}
