/*
 * Opens the app's SQLite database through ORMLite as one shared helper. On first open it creates a
 * table for every class in TABLES; on a version change it drops them all and recreates them.
 */
package com.solsano.cpprhgj.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solsano.cpprhgj.bean.ChatUser;
import com.solsano.cpprhgj.dao.DBdao.Community;
import com.solsano.cpprhgj.dao.OrderStateBean;
import com.solsano.cpprhgj.entity.Notify;
import com.solsano.cpprhgj.entity.Province;
import com.solsano.cpprhgj.entity.TingDan;

import java.sql.SQLException;

/** The app's local database: one table for each class the daos keep. */
public class DbUtils extends OrmLiteSqliteOpenHelper {
    /**
     * A class added here gets its table in onCreate on new installs, but existing databases only
     * get it when the version number passed in the constructor rises.
     */
    private static final Class<?>[] TABLES = {Community.class, Notify.class, OrderStateBean.class,
            Province.class, TingDan.class, ChatUser.class};
    private static DbUtils instance;

    private DbUtils(Context context) {
        super(context, "cpprhgj.db", null, 1);
    }

    public static synchronized DbUtils getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared helper never holds an activity alive.
            instance = new DbUtils(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> c : TABLES) {
                TableUtils.createTable(connectionSource, c);
            }
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so a failed create is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> c : TABLES) {
                // true ignores errors for tables that do not exist; every table's rows are lost on
                // upgrade.
                TableUtils.dropTable(connectionSource, c, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}
