/*
 * ORMLite entity for the job_info table, describing a job by name, code, category id and template
 * text. The FIELD_NAME constants are the column names the annotations use, so queries built from
 * them match the schema.
 */
package cn.ixnoro.job.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 工作信息实体
 */
@DatabaseTable(tableName = "job_info")
public class Job implements Serializable {
		
    private static final long serialVersionUID = 2256882409137791219L;
    
    public static final String FIELD_NAME_JOB_ID = "job_id";
    public static final String FIELD_NAME_CATEID = "job_cateid";
    public static final String FIELD_NAME_CODE = "job_code";
    public static final String FIELD_NAME_NAME = "job_name";
    public static final String FIELD_NAME_TEMPLATE = "job_template";
    
    /**
     * The database generates this key on insert and stores it in the job_id column. Queries must
     * use that column name, not the Java field name id.
     */
    @DatabaseField(generatedId = true,columnName = FIELD_NAME_JOB_ID, dataType = DataType.INTEGER)
    public int id;
    
    @DatabaseField(columnName = FIELD_NAME_NAME, dataType = DataType.STRING)
    public String name;
    
    @DatabaseField(columnName = FIELD_NAME_CODE, dataType = DataType.STRING)
    public String code;
    
    @DatabaseField(columnName = FIELD_NAME_CATEID, dataType = DataType.INTEGER)
    public int cateId;
    
    @DatabaseField(columnName = FIELD_NAME_TEMPLATE, dataType = DataType.STRING)
    public String jobTemplate;
}
