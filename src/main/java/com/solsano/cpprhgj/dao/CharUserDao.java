/*
 * Wraps an ORMLite Dao for ChatUser rows, taken from DbUtils, so callers can add, delete, update
 * and query chat users; getInstance hands out one lazily created shared instance.
 */
package com.solsano.cpprhgj.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.solsano.cpprhgj.Utils.DbUtils;
import com.solsano.cpprhgj.bean.ChatUser;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class CharUserDao {

	private Dao<ChatUser, Integer> dao;
	/**
	 * Cached by getInstance, so only the context of the first call is used to build it.
	 */
	private static CharUserDao Ndao;
	private Context mContext;

	public synchronized static CharUserDao getInstance(Context context) {
		if (Ndao == null) {
			Ndao = new CharUserDao(context);
		}
		return Ndao;
	}

	public CharUserDao(Context context) {
		mContext = context;
		try {
			// An SQLException here is printed and swallowed, which leaves dao null.
			dao = DbUtils.getInstance(context).getDao(ChatUser.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public int add(ChatUser chatUser) throws SQLException {
		return dao.create(chatUser);

	}

	public int remove(ChatUser chatUser) throws SQLException {
		return dao.delete(chatUser);

	}

	public int update(ChatUser chatUser) throws SQLException {
		return dao.update(chatUser);

	}

	public LinkedList<ChatUser> queryAll() throws SQLException {
		List<ChatUser> list = dao.queryForAll();
		// Copies the ORMLite result into a LinkedList, the type callers receive.
		return new LinkedList<ChatUser>(list);

	}

	public List<ChatUser> getByChatAccount(String chat_account)
			throws SQLException {

		// Returns every row whose chat_account column equals the argument, or an empty list when
		// none match.
		return dao.queryForEq("chat_account", chat_account);

	}

}
