/*
 * Serializable chat message holding its id, text, type, extension and operation info, and record
 * and group ids. It also carries the local user's and the other user's id, type and icon, helper
 * tip texts and a long date. Optional attachments are apps, job postings and the other side's
 * applicant or interviewer profile.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Message implements Serializable{

	private static final long serialVersionUID = -8594234059667483663L;
	
	/**
	 * These are values for mType, from 0 to 2. The EXT_ constants below reuse the same numbers, so
	 * EXT_APPOINT and TYPE_RECOMMEND are both 2, and a value must be compared only against the set
	 * its own field uses.
	 */
	public static final int TYPE_TALK = 0;
	public static final int TYPE_EXT = 1;
	public static final int TYPE_RECOMMEND = 2;
	/**
	 * 消息拓展内容-约面试
	 */
	public static final int EXT_APPOINT = 2;
	/**
	 * 消息拓展内容-报名
	 */
	public static final int EXT_APPLY = 1;
	
	/**
	 * ----------------基础信息--------------------*
	 */
	public boolean mCanOperation;
	/**
	 * 消息表ID
	 */
	public int mMsgId;
	/**
	 * 消息文本内容
	 */
	public String mContent;
	/**
	 * 是否是自己的消息
	 */
	public boolean mIsSender;
	/**
	 * 消息类型
	 */
	public int mType;
	/**
	 * 消息拓展内容
	 */
	public String mExtInfo;
	/**
	 * 消息操作内容
	 */
	public String mOperationExtInfo;
	/**
	 * 记录ID
	 */
	public int mTargetRecordId;
	public int mGroupId;

	/**
	 * ----------------我的信息--------------------*
	 */
	/**
	 * 我的编号
	 */
	public int mMyUserId;
	/**
	 * 我的用户类型
	 */
	public int mMyUserType;
	/**
	 * 我的头像
	 */
	public String mMyUserIconUrl;
	/**
	 * 我的头像扩展信息
	 */
	public String mMyUserIconExt;
	
	/**
	 * ----------------对方信息--------------------*
	 */
	/**
	 * 对方编号
	 */
	public int mTargetUserId;
	/**
	 * 对方用户类型
	 */
	public int mTargetUserType;
	/**
	 * 对方用户头像
	 */
	public String mTargetUserIconUrl;
	/**
	 * 对方用户头像扩展信息
	 */
	public String mTargetUserIconExt;
	
	/**
	 * ----------------辅助信息--------------------*
	 */
	/**
	 * 帮助文本
	 */
	public String mApplcantTip;
	/**
	 * 帮助文本
	 */
	public String mInterviewerTip;
	/**
	 * 消息时间
	 */
	public long mDate;
	
	/**
	 * These four references start null and must be checked before use, unlike
	 * Enterprise.mJobInfos, which is created up front.
	 */
	public ArrayList<ApplicantApp> mApplicantApp;
	public ArrayList<JobInfo> mJobInfos;
	public Applicant mTargetApplicant;
	public Interviewer mTargetInterviewer;
}
