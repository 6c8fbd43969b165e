/*
 * Stores and reads Notify records through an ORMLite DAO taken from DbUtils, and getInstance hands
 * out one shared instance. getCount reports how many rows still have a readed value of "0".
 */
package com.solsano.cpprhgj.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.solsano.cpprhgj.Utils.DbUtils;
import com.solsano.cpprhgj.entity.Notify;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NotifyDao {

	private Dao<Notify, Integer> dao;
	private static NotifyDao Ndao;
	private Context context;

	public synchronized static NotifyDao getInstance(Context context) {
		if (Ndao == null) {
			Ndao = new NotifyDao(context);
		}
		return Ndao;
	}

	public NotifyDao(Context context) {
		this.context = context;
		try {
			dao = DbUtils.getInstance(context).getDao(Notify.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public int add(Notify notify) throws SQLException {
		return dao.create(notify);

	}

	public int remove(Notify notify) throws SQLException {
		return dao.delete(notify);

	}

	public int update(Notify notify) throws SQLException {
		return dao.update(notify);

	}

	public LinkedList<Notify> queryAll() throws SQLException {

		List<Notify> list = dao.queryForAll();
		// Copied into a LinkedList, the type callers receive.
		return new LinkedList<Notify>(list);

	}

	public int remove(List<Notify> list) throws SQLException {
		return dao.delete(list);

	}

	public int getCount() {
		List<Notify> list = new ArrayList<Notify>();
		try {
			// Compares readed with the text "0". On an SQLException the initial empty list stays
			// in place, so the count is 0 and no exception is thrown.
			list = dao.queryForEq("readed", "0");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list.size();
	}

	public void clear() {
		try {
			// Removes all rows by fetching them and deleting the fetched list.
			dao.delete(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
