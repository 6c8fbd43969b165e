package com.solsano.cpprhgj.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** An order the worker chose to skip in the live order list. */
@DatabaseTable(tableName = "TingDan")
public class TingDan {
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String repair_id;

    public void setRepair_id(String repair_id) {
        this.repair_id = repair_id;
    }
}
