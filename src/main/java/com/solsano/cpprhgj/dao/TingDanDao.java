/*
 * Persists TingDan records through an ORMLite DAO from DbUtils, behind a lazily created shared
 * instance, and looks records up by repair_id.
 */
package com.solsano.cpprhgj.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.solsano.cpprhgj.Utils.DbUtils;
import com.solsano.cpprhgj.entity.TingDan;

import java.sql.SQLException;
import java.util.List;

public class TingDanDao {

	private Dao<TingDan, Integer> dao;
	private static TingDanDao cdao;
	private Context context;

	/**
	 * Synchronized so that the null check and the creation happen as one step when threads race.
	 */
	public synchronized static TingDanDao getInstance(Context context) {
		if (cdao == null) {
			cdao = new TingDanDao(context);
		}
		return cdao;
	}

	public TingDanDao(Context context) {
		this.context = context;
		try {
			dao = DbUtils.getInstance(context).getDao(TingDan.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public int add(TingDan tingDan) throws SQLException {
		return dao.create(tingDan);

	}

	public int remove(TingDan tingDan) throws SQLException {
		return dao.delete(tingDan);

	}

	public int update(TingDan tingDan) throws SQLException {
		return dao.update(tingDan);

	}

	public List<TingDan> queryAll() throws SQLException {
		
		return dao.queryForAll();

	}


	public List<TingDan> getCallByRepairId(String repair_id) throws SQLException {
		
		// Returns all TingDan rows whose repair_id equals the argument; no match gives an empty
		// list.
		return dao.queryForEq("repair_id", repair_id);
		
	}
	
	public int remove(List<TingDan> list) throws SQLException {
		return dao.delete(list);

	}


	public void clear() {
		try {
			// Deletes every row by passing the full query result to delete; an SQLException is
			// printed and the method returns normally.
			dao.delete(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


}
