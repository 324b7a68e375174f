/*
 * Serializable applicant profile kept as public fields that callers read and write directly, with
 * one helper that hides the real name when it is shown.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class Applicant implements Serializable{

	private static final long serialVersionUID = -2364678608249529157L;
	
	public int mUserId;
	public String mPhone;
	public String mAccount;
	public String mSelfIntro;
	public String mSelfIntroTitle;
	public String mRealName;
	public int mGender;
	public int mAge;
	public int mEducation;
	public int mWorkYear;
	public int mCity;
	public String mTag;
	public String mIconUrl;
	public String mIconExt;
	public String mVideoUrl;
	public String mVideoSnapImage;
	public String mJobCode;
	public int mJobCate;
	public int mApplyJobCate;
	public String mSkpeAccount;
	public String mApplyJobCode;
	public String mExcludeEmail;
	public String mApplySalary;
	public String mSTime;
	public String mETime;
	public String mWeek;
	
	/**
	 * Keeps only the first char of mRealName and appends " * * ". For example, a three-letter name
	 * gives its first letter followed by " * * ". A null, empty or one-char name gives an empty
	 * string, so no part of a short name is exposed.
	 */
	public String getFakeName(){
		String fakeName = "";
		if (mRealName!=null&&mRealName.length()>1){
			fakeName = mRealName.substring(0, 1)+" * * ";
		}
		return fakeName;
	}
}
