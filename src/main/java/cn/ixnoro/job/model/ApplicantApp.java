/*
 * Serializable entry for an app on an applicant's record, holding its name, package, icon, date
 * range and intro. mId starts at 0.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class ApplicantApp implements Serializable {

	private static final long serialVersionUID = -1038262825711357912L;
	
	public int mId = 0;
	public int mAppInfoId;
	public String mAppName;
	public String mAppPackageName;
	public String mAppIconUrl;
	public String mAppIconExt;
	public String mStartDate;
	public String mEndDate;
	public String mIntro;
}
