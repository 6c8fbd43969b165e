/*
 * ORMLite maps this class to the "OrderState" table, one row per stored order state with a repair
 * id, a state and a phone number.
 */
package com.solsano.cpprhgj.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "OrderState")
public class OrderStateBean {
    /**
     * ORMLite assigns the id on insert. There is no accessor for it, so rows are told apart by
     * repaird_id and the other fields.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String repaird_id;
    @DatabaseField
    String order_state;
    @DatabaseField
    String mobile_phone;

    public String getRepaird_id() {
        return repaird_id;
    }

    public void setRepaird_id(String repaird_id) {
        this.repaird_id = repaird_id;
    }

    public String getOrder_state() {
        return order_state;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }
}
