/*
 * Maps one row of the Community table for ORMLite, and each annotated field becomes a column of
 * the same name. The DAOs' queryForEq calls look columns up by these names, so renaming a field
 * changes the name they must use. Every column except the id holds text that may be null, even
 * flags such as is_default. The implicit no-argument constructor lets ORMLite build instances when
 * it reads rows.
 */
package com.solsano.cpprhgj.dao.DBdao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Community")
public class Community {
	/**
	 * Filled in by the database on insert and written back to the object by ORMLite after create.
	 * It is the Integer key the DAOs declare, and the class has no getter or setter for it.
	 */
	@DatabaseField(generatedId = true)
	int id;
	/**
	 * Searched by CommunitDao.getmycommunity_id.
	 */
	@DatabaseField(canBeNull = true)
	String mycommunity_id;
	@DatabaseField(canBeNull = true)
	String property_id;
	@DatabaseField(canBeNull = true)
	String property_full_name;
	@DatabaseField(canBeNull = true)
	String city_id;
	@DatabaseField(canBeNull = true)
	String city_name;
	@DatabaseField(canBeNull = true)
	String community_id;
	@DatabaseField(canBeNull = true)
	String community_name;
	/**
	 * Searched by CommunitDao.getall, which returns every row with a given room_id.
	 */
	@DatabaseField(canBeNull = true)
	String room_id;
	@DatabaseField(canBeNull = true)
	String room_address;
	/**
	 * CommunitDao.getCalls picks rows where this text equals "Y".
	 */
	@DatabaseField(canBeNull = true)
	String is_default;
	@DatabaseField(canBeNull = true)
	String is_real;
	@DatabaseField(canBeNull = true)
	String verify_type;

	

	public String getProperty_id() {
		return property_id;
	}

	public void setProperty_id(String property_id) {
		this.property_id = property_id;
	}

	public String getProperty_full_name() {
		return property_full_name;
	}

	public void setProperty_full_name(String property_full_name) {
		this.property_full_name = property_full_name;
	}

	public String getMycommunity_id() {
		return mycommunity_id;
	}

	public void setMycommunity_id(String mycommunity_id) {
		this.mycommunity_id = mycommunity_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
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

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getRoom_address() {
		return room_address;
	}

	public void setRoom_address(String room_address) {
		this.room_address = room_address;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getIs_real() {
		return is_real;
	}

	public void setIs_real(String is_real) {
		this.is_real = is_real;
	}

	public String getVerify_type() {
		return verify_type;
	}

	public void setVerify_type(String verify_type) {
		this.verify_type = verify_type;
	}

	@Override
	public String toString() {
		// Builds a one-line summary of the id and most fields; property_id and property_full_name
		// are not included.
		return "Community [id=" + id + ", mycommunity_id=" + mycommunity_id
				+ ", city_id=" + city_id + ", city_name=" + city_name
				+ ", community_id=" + community_id + ", community_name="
				+ community_name + ", room_id=" + room_id + ", room_address="
				+ room_address + ", is_default=" + is_default + ", is_real="
				+ is_real + ", verify_type=" + verify_type + "]";
	}

	

}
