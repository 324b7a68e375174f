/*
 * Serializable topic entry with id, count, icon, job, name and content. It keeps the date both as
 * a long and as a separate text field.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class Topic implements Serializable{

	private static final long serialVersionUID = -4133834568816804281L;
	
	public int mTopicId;
	public int mCount;
	public String mIconUrl;
	public String mJob;
	public String mName;
	public String mContent;
	public String mDateText;
	public long mDate;
}
