/*
 * Serializable feedback entry holding its own id, a record id, the author's name, icon and user
 * type, a creation time and the content.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class UserInterviewFeedback implements Serializable{

	private static final long serialVersionUID = -6706624249796934534L;

	public int mFeedbackId;
	public int mRecordId;
	public String mUserName;
	public String mIconUrl;
	public String mIconExt;
	public int mUserType;
	public long mCreateDate;
	public String mContent;
}
