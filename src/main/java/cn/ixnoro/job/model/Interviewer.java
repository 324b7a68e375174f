package cn.ixnoro.job.model;

import java.io.Serializable;

public class Interviewer implements Serializable{

	private static final long serialVersionUID = -5673613224654325767L;

	public int mUserId;//用户ID
	public String mIconUrl;//用户头像
	public String mIconExt;//用户头像
	public String mShortIntro;//简单介绍
	/**
	 * The three category slots follow the notes: slot 1 is best known and slot 3 least.
	 */
	public int mJobCate1;//擅长
	public int mJobCate2;//熟悉
	public int mJobCate3;//不熟悉
	public String mJob1;//工作
	public String mJob2;//工作2
	public String mJob3;//工作3
	public String mCompany;//公司
	public String mJob;//职位名称
	public String mIntro;//简介
	public String mEmail;//用户邮箱：仅用于聊天显示
	public String mWechat;//用户微信：仅用于聊天显示
	public String mWeibo;//用户微博：仅用于聊天显示
	public String mSkypeAccount;//skype帐号
	/**
	 * mVip, mLevel and mStar are plain ints with no constants defined for them here.
	 */
	public int mVip;//是否官方认证
	public int mLevel;//认证等级
	public int mStar;//用户评分
	public String mName;// 用户称谓= 真实姓名 || 昵称(简单信息)
	public String mTag;//标签
}
