/*
 * Persists Province records through an ORMLite DAO from DbUtils, behind a lazily created shared
 * instance, and lists the provinces that share a region_id.
 */
package com.solsano.cpprhgj.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.solsano.cpprhgj.Utils.DbUtils;
import com.solsano.cpprhgj.entity.Province;

import java.sql.SQLException;
import java.util.List;

public class ProvinceDao {

	private Dao<Province, Integer> dao;
	/**
	 * Built once by getInstance with the first caller's context and returned unchanged after that.
	 */
	private static ProvinceDao cdao;
	private Context context;

	public synchronized static ProvinceDao getInstance(Context context) {
		if (cdao == null) {
			cdao = new ProvinceDao(context);
		}
		return cdao;
	}

	public ProvinceDao(Context context) {
		this.context = context;
		try {
			dao = DbUtils.getInstance(context).getDao(Province.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public int add(Province province) throws SQLException {
		return dao.create(province);

	}

	public int remove(Province province) throws SQLException {
		return dao.delete(province);

	}

	public int update(Province province) throws SQLException {
		return dao.update(province);

	}

	public List<Province> queryAll() throws SQLException {
		
		return dao.queryForAll();

	}


	public List<Province> getCalls(String region_id) throws SQLException {
		
		// Returns every Province whose region_id equals the argument, or an empty list.
		return dao.queryForEq("region_id", region_id);
		
	}
	
	public int remove(List<Province> list) throws SQLException {
		return dao.delete(list);

	}


	public void clear() {
		try {
			// Fetches all rows and deletes them as one list; an SQLException is printed, not
			// thrown.
			dao.delete(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


}
