/*
 * A single process-wide store for download records, user action logs and job entries, built on the
 * DatabaseHelper that OrmLite's OpenHelperManager supplies. The one instance is created lazily
 * with the application context. Its constructor fetches the three DAOs once, then fills the job
 * table from string-array resources if the table is empty. Each public method catches every
 * exception, logs it and returns an empty, null or "" fallback, so a caller cannot tell a failure
 * from a missing row. Job rows are matched on job_code, and action logs on action_date or id.
 */
package cn.ixnoro.job.category;

import android.content.Context;

import cn.ixnoro.job.JobApplication;
import cn.ixnoro.job.R;
import cn.ixnoro.job.model.DownloadInfo;
import cn.ixnoro.job.model.Job;
import cn.ixnoro.job.statistics.ActionLog;
import cn.ixnoro.job.util.LogUtil;
import cn.ixnoro.job.util.Utils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据仓库
 */
public class JobRepository {

    private static final String TAG = JobRepository.class.getSimpleName();

    //下载信息
    private Dao<DownloadInfo, Integer> downloadDao;
    //用户行为记录
    private Dao<ActionLog, Integer> actionLogDao;

    //版本2新增，Job分类记录
    private Dao<Job, Integer> jobDao;

    //ORM SQLite
    private DatabaseHelper helper;

    /**
     * Needed to obtain the helper and to read the job string arrays when seeding.
     */
    private Context context;

    private static JobRepository instance = null;

    /**
     * The method is synchronized so that concurrent first calls build only one instance. The first
     * call also opens and may seed the database on the calling thread.
     */
    public static synchronized JobRepository getInstance() {
        if (instance == null) {
            instance = new JobRepository(JobApplication.getInstance());
        }
        return instance;
    }

    private JobRepository(Context context) {
        this.context = context;

        // The helper must exist before the DAO fields are read. If a getter returns null, later
        // calls on that DAO throw inside their try blocks and are only logged.
        initHelper();

        downloadDao = helper.getDownloadDao();
        actionLogDao = helper.getActionLogDao();
        jobDao = helper.getJobDao();
        // This must run after jobDao is assigned, because it counts and inserts rows through it.
        initDefaultJobs();
    }

    private void initHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }

    /**
     * 保存下载信息（只保留一条记录）
     *
     * @param downloadId   下载的id
     * @param downloadFile 下载的文件路径
     */
    public void saveDownloadInfo(String downloadId, String downloadFile) {
        // Keeps one row only: the first row from queryForAll is overwritten, or a new one is made
        // if the table is empty. createOrUpdate then inserts the row or updates it by id. If the
        // table holds several rows, only the first one returned is changed.
        try {
            List<DownloadInfo> downloadInfos = downloadDao.queryForAll();
            DownloadInfo downloadInfo;
            if (downloadInfos == null || downloadInfos.isEmpty()) {
                downloadInfo = new DownloadInfo();
            } else {
                downloadInfo = downloadInfos.get(0);
            }
            downloadInfo.downloadId = downloadId;
            downloadInfo.downloadFile = downloadFile;
            downloadDao.createOrUpdate(downloadInfo);
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
    }

    /**
     * 获取保存的下载信息，没有则返回null
     */
    public DownloadInfo getDownloadInfo() {
        try {
            // Uses the same first-row rule as saveDownloadInfo, so both methods agree on which row
            // is the saved record.
            List<DownloadInfo> downloadInfos = downloadDao.queryForAll();
            if (downloadInfos != null && !downloadInfos.isEmpty()) {
                return downloadInfos.get(0);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return null;
    }

    /**
     * 删除指定id的下载记录
     */
    public void deleteDownloadInfo(String downloadId) {
        try {
            DeleteBuilder<DownloadInfo, Integer> deleteBuilder = downloadDao.deleteBuilder();
            // Removes every row whose download_id equals the argument; if none match, nothing
            // changes.
            deleteBuilder.where().eq("download_id", downloadId);
            PreparedDelete<DownloadInfo> delete = deleteBuilder.prepare();
            downloadDao.delete(delete);
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
    }

    /**
     * 保存一条用户行为记录
     *
     * @param actionLog 一条用户行为记录
     */
    public void saveActionLog(ActionLog actionLog) {
        if (actionLog != null) {
            try {
                // createIfNotExists skips an entry whose id already exists in the table instead of
                // writing it twice.
                actionLogDao.createIfNotExists(actionLog);
            } catch (Exception e) {
                LogUtil.log(TAG, e.toString(), e);
            }
        }
    }

    /**
     * 根据日期获取用户行为记录
     *
     * @return 最多500条记录
     */
    public ArrayList<ActionLog> getActionLogs(String actionDate) {

        ArrayList<ActionLog> resultList = new ArrayList<>();
        try {
            QueryBuilder<ActionLog, Integer> queryBuilder = actionLogDao.queryBuilder();
            queryBuilder.where().eq("action_date", actionDate);
            // The result is capped at 500 rows. The query has no ordering, so on a day with more
            // rows SQLite decides which 500 come back.
            queryBuilder.limit(500l);
            PreparedQuery<ActionLog> query = queryBuilder.prepare();
            List<ActionLog> logs = actionLogDao.query(query);
            if (logs != null) {
                resultList.addAll(logs);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return resultList;
    }

    /**
     * 删除id小于等于指定值的所有记录
     */
    public void deleteActionLogsBefore(int id) {
        try {
            DeleteBuilder<ActionLog, Integer> deleteBuilder = actionLogDao.deleteBuilder();
            // le makes the bound inclusive: with id 42, rows 1 through 42 are removed and row 43
            // onward is kept.
            deleteBuilder.where().le("id", id);
            PreparedDelete<ActionLog> delete = deleteBuilder.prepare();
            actionLogDao.delete(delete);
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
    }

    /**
     * 按日期升序取第一条记录的日期，没有则返回null
     */
    public String getLatestAction() {
        try {
            QueryBuilder<ActionLog, Integer> queryBuilder = actionLogDao.queryBuilder();
            // The ascending sort with limit 1 returns the smallest action_date by the column's
            // ordering. This is the oldest entry only if dates are stored in a form that sorts
            // chronologically.
            queryBuilder.orderBy("action_date", true);
            queryBuilder.limit(1L);
            PreparedQuery<ActionLog> prepare = queryBuilder.prepare();
            List<ActionLog> actionLogList = actionLogDao.query(prepare);
            if (actionLogList != null && actionLogList.size() > 0) {
                ActionLog actionLog = actionLogList.get(0);
                return actionLog.actionDate;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return null;
    }

    /**
     * 根据code获取工作的名字，找不到返回空串
     */
    public String getJobName(String code) {
        try {
            QueryBuilder<Job, Integer> queryBuilder = jobDao.queryBuilder();
            // Only the first row with this job_code is read, so any duplicates of the code are
            // ignored. A missing code or a failure gives "" rather than null.
            queryBuilder.where().eq("job_code", code);
            queryBuilder.limit(1L);
            PreparedQuery<Job> prepare = queryBuilder.prepare();
            List<Job> jobs = jobDao.query(prepare);
            if (jobs != null && jobs.size() > 0) {
                Job job = jobs.get(0);
                return job.name;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return "";
    }

    /**
     * 根据code获取一段job描述文本，找不到返回空串
     */
    public String getJobTemplate(String code) {
        try {
            QueryBuilder<Job, Integer> queryBuilder = jobDao.queryBuilder();
            // This works like getJobName but returns the template, so a row stored with a null
            // template yields null rather than "".
            queryBuilder.where().eq("job_code", code);
            queryBuilder.limit(1L);
            PreparedQuery<Job> prepare = queryBuilder.prepare();
            List<Job> jobs = jobDao.query(prepare);
            if (jobs != null && jobs.size() > 0) {
                Job job = jobs.get(0);
                return job.jobTemplate;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return "";
    }

    /**
     * 获取全部工作
     */
    public ArrayList<Job> getAllJobs() {
        // A fresh list is returned, empty on failure, so callers can change it freely.
        ArrayList<Job> resultList = new ArrayList<>();
        try {
            List<Job> jobs = jobDao.queryForAll();
            if (jobs != null && jobs.size() > 0) {
                resultList.addAll(jobs);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
        return resultList;
    }

    /**
     * 保存一个工作
     */
    public void saveJob(String code, String name, int cateId, String jobTemplate) {
        try {
            // The code is not looked up first, whereas updateJob and deleteJob both match on
            // job_code. The new Job carries no id when createIfNotExists checks it.
            Job job = new Job();
            job.cateId = cateId;
            job.code = code;
            job.name = name;
            job.jobTemplate = jobTemplate;
            jobDao.createIfNotExists(job);
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
    }

    /**
     * 更新一个工作的名字和描述文本
     */
    public void updateJob(String code, String name, String jobTemplate) {
        try {
            UpdateBuilder<Job, Integer> updateBuilder = jobDao.updateBuilder();
            // These are column names, not Job field names. Every row with the code gets the new
            // name and template, and cateId is left unchanged.
            updateBuilder.updateColumnValue("job_name", name);
            updateBuilder.updateColumnValue("job_template", jobTemplate);
            updateBuilder.where().eq("job_code", code);
            PreparedUpdate<Job> prepareUpdate = updateBuilder.prepare();
            jobDao.update(prepareUpdate);
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
    }

    /**
     * 删除一个工作
     */
    public void deleteJob(String code) {
        try {
            DeleteBuilder<Job, Integer> deleteBuilder = jobDao.deleteBuilder();
            // Every row with the code is removed, so duplicates go together.
            deleteBuilder.where().eq("job_code", code);
            PreparedDelete<Job> prepareDelete = deleteBuilder.prepare();
            jobDao.delete(prepareDelete);
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
    }

    /**
     * 表为空时写入默认工作
     */
    public void initDefaultJobs() {
        try {
            // Seeding runs only when the table has no rows. A table emptied by deleteJob is
            // refilled the next time this method runs.
            if (jobDao.countOf() <= 0l) {
                // Each code array is paired by index with its name array. If a name array is
                // shorter, the loop throws, the outer catch logs it, and seeding stops partway
                // with the rows already inserted kept.
                String[] jobCodeList1 = context.getResources().getStringArray(R.array.job_code_1);
                String[] jobNameList1 = context.getResources().getStringArray(R.array.job_name_1);

                String[] jobCodeList2 = context.getResources().getStringArray(R.array.job_code_2);
                String[] jobNameList2 = context.getResources().getStringArray(R.array.job_name_2);

                String[] jobCodeList3 = context.getResources().getStringArray(R.array.job_code_3);
                String[] jobNameList3 = context.getResources().getStringArray(R.array.job_name_3);

                String[] jobCodeList4 = context.getResources().getStringArray(R.array.job_code_4);
                String[] jobNameList4 = context.getResources().getStringArray(R.array.job_name_4);

                // The four loops differ only in the resource pair they read and the cateId they
                // set (1 to 4). Each template comes from Utils.jobTemplateText for the row's code.
                for (int i = 0, size = jobCodeList1.length; i < size; i++) {
                    Job job = new Job();
                    String code = jobCodeList1[i];
                    String name = jobNameList1[i];
                    job.cateId = 1;
                    job.code = code;
                    job.name = name;
                    String jobTemplate = Utils.jobTemplateText(code);
                    job.jobTemplate = jobTemplate;
                    jobDao.createIfNotExists(job);
                }

                for (int i = 0, size = jobCodeList2.length; i < size; i++) {
                    Job job = new Job();
                    String code = jobCodeList2[i];
                    String name = jobNameList2[i];
                    job.cateId = 2;
                    job.code = code;
                    job.name = name;
                    String jobTemplate = Utils.jobTemplateText(code);
                    job.jobTemplate = jobTemplate;
                    jobDao.createIfNotExists(job);
                }

                for (int i = 0, size = jobCodeList3.length; i < size; i++) {
                    Job job = new Job();
                    String code = jobCodeList3[i];
                    String name = jobNameList3[i];
                    job.cateId = 3;
                    job.code = code;
                    job.name = name;
                    String jobTemplate = Utils.jobTemplateText(code);
                    job.jobTemplate = jobTemplate;
                    jobDao.createIfNotExists(job);
                }

                for (int i = 0, size = jobCodeList4.length; i < size; i++) {
                    Job job = new Job();
                    String code = jobCodeList4[i];
                    String name = jobNameList4[i];
                    job.cateId = 4;
                    job.code = code;
                    job.name = name;
                    String jobTemplate = Utils.jobTemplateText(code);
                    job.jobTemplate = jobTemplate;
                    jobDao.createIfNotExists(job);
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString(), e);
        }
    }
}
