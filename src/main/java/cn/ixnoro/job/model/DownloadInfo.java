/*
 * ORMLite-mapped row of the download table that links a download id to a file path. Queries can
 * use the column-name constants to refer to the same names the annotations declare.
 */
package cn.ixnoro.job.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "download")
public class DownloadInfo implements Serializable{

	private static final long serialVersionUID = -2080069984941939324L;

	public static final String FIELD_NAME_DOWNLOAD_ID = "download_id";
	public static final String FIELD_NAME_DOWNLOAD_FILE = "download_file";

	/**
	 * The database generates this key on insert, so new rows are saved without setting it.
	 */
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(columnName = FIELD_NAME_DOWNLOAD_ID,dataType = DataType.STRING)
	public String downloadId;//下载ID
	
	@DatabaseField(columnName = FIELD_NAME_DOWNLOAD_FILE,dataType = DataType.STRING)
	public String downloadFile;//下载路径
}
