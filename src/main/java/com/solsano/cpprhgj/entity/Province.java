/*
 * Maps a region row of the ORMLite table "Province" with a generated id, region_id and
 * region_name; only region_name has a getter.
 */
package com.solsano.cpprhgj.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Province")
public class Province {
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String region_id;
    @DatabaseField
    String region_name;

    public String getRegion_name() {
        return region_name;
    }
}
