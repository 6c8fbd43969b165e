/*
 * Gives create, update, delete and query access to Community rows, using the Community entity from
 * the DBdao package and a DAO from DbUtils. A synchronized getInstance keeps one shared instance.
 */
package com.solsano.cpprhgj.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.solsano.cpprhgj.Utils.DbUtils;
import com.solsano.cpprhgj.dao.DBdao.Community;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommunityDao {

	private Dao<Community, Integer> dao;
	private static CommunityDao Ndao;
	private Context context;

	/**
	 * Synchronized so that two threads cannot both see null and each build an instance.
	 */
	public synchronized static CommunityDao getInstance(Context context) {
		if (Ndao == null) {
			Ndao = new CommunityDao(context);
		}
		return Ndao;
	}

	public CommunityDao(Context context) {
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

	public int remove(List<Community> list) throws SQLException {
		// Deletes each listed row by its generated id and returns how many rows were removed; an
		// empty list removes nothing.
		return dao.delete(list);

	}

	public int getCount() {
		List<Community> list = new ArrayList<Community>();
		try {
			list = dao.queryForEq("readed", "0");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list.size();
	}

	public void clear() {
		try {
			// Loads every row first and passes that whole list to delete, so all rows go; an
			// SQLException is only printed.
			dao.delete(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


}
