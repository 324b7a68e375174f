/*
 * Serializable conversation summary holding the group id, the latest message's text and time, the
 * unread count, the other user's id, name and icon, and that user's applicant or interviewer
 * profile.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class MessageGroup implements Serializable{

	private static final long serialVersionUID = 3427216773134589701L;
	
	/**
	 * Codes 1 to 4 for viewing an applicant, viewing an interviewer, an applicant sending an apply
	 * and an interviewer getting one. mRedType is a plain int, so it is not limited to these
	 * values.
	 */
	public static final int RED_TYPE_VIEW_APPLICANT = 1;
	public static final int RED_TYPE_VIEW_INTERIVEWER = 2;
	public static final int RED_TYPE_APPLICANT_SEND_APPLY = 3;
	public static final int RED_TYPE_INTERVIEWER_GET_APPLY = 4;
	
	public int mGroupId;//消息组ID
	public int mType;//用户类型
	public String mNewContent;//最新一条消息内容
	public long mNewTime;//最新一条消息时间
	public int mNewCount;//未读消息数目
	public int mRedNew;//更新标识
	public int mTargetUserId;//目标用户ID
	public String mTargetUserName;//目标用户名称
	public String mTargetUserIcon;//目标用户头像
	public String mTargetUserExt;//目标用户头像拓展信息
	public Applicant mTargetApplicant;//应聘方
	public Interviewer mTargetInterviewer;//招聘方
	public String mRedTip;//更新提示
	public int mTargetApplicantRecordId;
	public int mRedType;
}
