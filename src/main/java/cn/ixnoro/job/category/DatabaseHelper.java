/*
 * Opens the SQLite file "job.db" at schema version 2 through OrmLite and keeps one cached DAO each
 * for DownloadInfo, ActionLog and Job. onCreate builds all three tables on a fresh install, while
 * onUpgrade adds only the tables that the old version lacked. Each getter fills its cache on first
 * call, and close empties the caches so later calls fetch the DAOs again. SQL errors are logged
 * and swallowed, so a getter can return null.
 */
package cn.ixnoro.job.category;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.ixnoro.job.model.DownloadInfo;
import cn.ixnoro.job.model.Job;
import cn.ixnoro.job.statistics.ActionLog;
import cn.ixnoro.job.util.LogUtil;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private Dao<DownloadInfo, Integer> downloadDao = null;
    private Dao<ActionLog, Integer> actionLogDao = null;
    private Dao<Job, Integer> jobDao = null;

    public DatabaseHelper(Context context) {
        // Raising this version number makes OrmLite call onUpgrade on devices with an older
        // database, so each bump needs a matching branch there.
        super(context, "job.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Errors are logged, not rethrown, so a failed create leaves the database open without
        // that table.
        try {
            TableUtils.createTableIfNotExists(connectionSource, DownloadInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ActionLog.class);
            TableUtils.createTableIfNotExists(connectionSource, Job.class);
        } catch (SQLException e) {
            LogUtil.log(TAG, e.toString(), e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Each branch adds the tables introduced after that version. An upgrade from 1 to 2
            // therefore creates only the Job table, and createTableIfNotExists makes a repeated
            // run harmless.
            if (oldVersion < 1) {
                TableUtils.createTableIfNotExists(connectionSource, DownloadInfo.class);
                TableUtils.createTableIfNotExists(connectionSource, ActionLog.class);
            }
            if (oldVersion < 2) {
                TableUtils.createTableIfNotExists(connectionSource, Job.class);
            }
        } catch (SQLException e) {
            LogUtil.log(TAG, e.toString(), e);
        }
    }

    @Override
    public void close() {
        super.close();
        // Clearing the caches makes each getter call getDao again after the helper is closed.
        downloadDao = null;
        actionLogDao = null;
        jobDao = null;
    }

    /**
     * Caches the DAO on first success and returns null if getDao throws; JobRepository stores
     * whatever comes back without checking it.
     */
    public Dao<DownloadInfo, Integer> getDownloadDao() {
        try {
            if (downloadDao == null) {
                downloadDao = getDao(DownloadInfo.class);
            }
            return downloadDao;
        } catch (SQLException e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return null;
    }

    public Dao<ActionLog, Integer> getActionLogDao() {
        try {
            if (actionLogDao == null) {
                actionLogDao = getDao(ActionLog.class);
            }
            return actionLogDao;
        } catch (SQLException e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return null;
    }

    public Dao<Job, Integer> getJobDao() {
        try {
            if (jobDao == null) {
                jobDao = getDao(Job.class);
            }
            return jobDao;
        } catch (SQLException e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return null;
    }
}
