package cn.ixnoro.job.model;

import java.io.Serializable;

public class JobInfo implements Serializable{

	private static final long serialVersionUID = 2741260684916336687L;
	/**
	 * Zero is the int default, so this initializer changes nothing.
	 */
	public int mJobInfoId = 0;//职位ID
	public int mJobCate;//职业分类
	public String mJobCode;//职业code
	public String mCustomJobName;//自定义职位名称
	/**
	 * Held as an int here, while Applicant keeps mApplySalary as a String.
	 */
	public int mSalary;//薪资
	public int mEducation;//学历要求
	public int mWorkYear;//经验年份
	public String mTag;//标签
	public String mAddress;//工作地址
	public String mDesc;//职位描述
}
