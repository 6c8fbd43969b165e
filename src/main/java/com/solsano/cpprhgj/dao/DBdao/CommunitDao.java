/*
 * Offers create, update and delete plus lookups on Community rows by room_id, mycommunity_id and
 * is_default, each returning every matching row. Its shared instance is separate from
 * CommunityDao's, though both get their DAO from DbUtils for the same entity class.
 */
package com.solsano.cpprhgj.dao.DBdao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.solsano.cpprhgj.Utils.DbUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Works on the Community class in this package, the same table CommunityDao uses.
 */
public class CommunitDao {

	private Dao<Community, Integer> dao;
	/**
	 * Set lazily by getInstance; later calls return it and ignore their context argument.
	 */
	private static CommunitDao cdao;
	private Context context;

	public synchronized static CommunitDao getInstance(Context context) {
		if (cdao == null) {
			cdao = new CommunitDao(context);
		}
		return cdao;
	}

	public CommunitDao(Context context) {
		this.context = context;
		try {
			dao = DbUtils.getInstance(context).getDao(Community.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public int add(Community community) throws SQLException {
		return dao.create(community);

	}

	public int remove(Community community) throws SQLException {
		return dao.delete(community);

	}

	public int update(Community community) throws SQLException {
		return dao.update(community);

	}

	public List<Community> queryAll() throws SQLException {
		
		return dao.queryForAll();

	}


	public List<Community> getCall(String address_id) throws SQLException {
		
		return dao.queryForEq("address_id", address_id);
		
	}
	public List<Community> getall(String room_id) throws SQLException {
		
		// Every Community whose room_id equals the argument; an empty list when none match.
		return dao.queryForEq("room_id", room_id);
		
	}
	public List<Community> getmycommunity_id(String mycommunity_id) throws SQLException {
		
		return dao.queryForEq("mycommunity_id", mycommunity_id);
		
	}
	public List<Community> getCalls() throws SQLException {
		
		// Selects rows whose is_default column holds exactly "Y"; rows with any other value or
		// null are not matched.
		return dao.queryForEq("is_default", "Y");
		
	}
	public int remove(List<Community> list) throws SQLException {
		return dao.delete(list);

	}


	public void clear() {
		try {
			// Reads all rows, then deletes that list, which empties the table; an SQLException is
			// printed, not thrown.
			dao.delete(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


}
