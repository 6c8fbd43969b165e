/*
 * Persists OrderStateBean rows with an ORMLite DAO from DbUtils, handed out as one lazily built
 * shared instance. Besides create, update and delete, it finds rows by repaird_id or order_state,
 * counts rows whose order_state is "0", and reads a phone number from the first stored row.
 */
package com.solsano.cpprhgj.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.solsano.cpprhgj.Utils.DbUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderStateDao {

	private Dao<OrderStateBean, Integer> dao;
	private static OrderStateDao Ndao;
	private Context context;

	public synchronized static OrderStateDao getInstance(Context context) {
		if (Ndao == null) {
			Ndao = new OrderStateDao(context);
		}
		return Ndao;
	}

	public OrderStateDao(Context context) {
		this.context = context;
		try {
			dao = DbUtils.getInstance(context).getDao(OrderStateBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public int add(OrderStateBean orderBean) throws SQLException {
		return dao.create(orderBean);

	}

	public int remove(OrderStateBean orderBean) throws SQLException {
		return dao.delete(orderBean);

	}

	public int update(OrderStateBean orderBean) throws SQLException {
		return dao.update(orderBean);

	}

	public LinkedList<OrderStateBean> queryAll() throws SQLException {

		List<OrderStateBean> list = dao.queryForAll();
		return new LinkedList<OrderStateBean>(list);

	}

	public List<OrderStateBean> getByRepairdid(String repairId)
			throws SQLException {

		// Matches the repaird_id column exactly as spelled here; returns an empty list when no row
		// matches.
		return dao.queryForEq("repaird_id", repairId);

	}

	public List<OrderStateBean> getByorderState(String repairState) throws SQLException {
		
		// Returns every row whose order_state equals the given text.
		return dao.queryForEq("order_state", repairState);
		
	}

	public int remove(List<OrderStateBean> list) throws SQLException {
		return dao.delete(list);

	}

	public int getCount() {
		List<OrderStateBean> list = new ArrayList<OrderStateBean>();
		try {
			// Counts rows whose order_state is "0"; an SQLException leaves the empty list in place
			// and gives 0.
			list = dao.queryForEq("order_state", "0");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list.size();
	}

	/**
	 * Returns the phone of the first row in queryForAll order. An SQLException or an empty table
	 * yields null.
	 */
	public String getMobilePhone(){

		List<OrderStateBean> list = new ArrayList<OrderStateBean>();
			try {
				list = dao.queryForAll();
			    // Logs how many rows were read, under the tag "this is phone", before the empty
			    // check.
			    Log.d("this is phone", list.size()+"");
				if (list.isEmpty()) {
					return null;
				}
				return list.get(0).getMobile_phone();
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		
		
	}
	
	public void clear() {
		try {
			// Empties the table by deleting every row that queryForAll returns.
			dao.delete(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
