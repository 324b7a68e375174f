/*
 * One user action, stored as a row of the ORMLite table "action_log". ActionLogger fills a row for
 * each page view, and later serializes the rows of a chosen date into a JSON batch for upload. The
 * class is Serializable and its fields are public, with no behavior of its own.
 */
package cn.ixnoro.job.statistics;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 动作日志。
 * 
 */
@DatabaseTable(tableName = "action_log")
public class ActionLog implements Serializable {

	/**
	 * The database assigns this id on insert. ActionLogger uses the largest id in an uploaded
	 * batch to decide which rows to delete.
	 */
	@DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true)
	public int recordId; // 记录Id

	@DatabaseField(columnName = "user_token", dataType = DataType.STRING)
	public String userToken; // 用户标识

	@DatabaseField(columnName = "user_name", dataType = DataType.STRING)
	public String userName; // 用户名

	@DatabaseField(columnName = "version_name", dataType = DataType.STRING)
	public String versionName; // 版本名

	@DatabaseField(columnName = "action_type", dataType = DataType.STRING)
	public String actionType; // 动作类型

	@DatabaseField(columnName = "action_name", dataType = DataType.STRING)
	public String actionName; // 动作名称

	@DatabaseField(columnName = "action_value", dataType = DataType.STRING)
	public String actionValue; // 动作值

	/**
	 * A "yyyy-MM-dd" string derived from actionTime. Upload batches are selected by this value.
	 */
	@DatabaseField(columnName = "action_date", dataType = DataType.STRING)
	public String actionDate; // 动作日期

	/**
	 * Epoch milliseconds from System.currentTimeMillis().
	 */
	@DatabaseField(columnName = "action_time", dataType = DataType.LONG)
	public long actionTime; // 动作时间

}
