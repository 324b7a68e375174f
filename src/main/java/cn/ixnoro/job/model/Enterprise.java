/*
 * Serializable company profile made of display fields plus the list of the company's job postings.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Enterprise implements Serializable{

	private static final long serialVersionUID = 7850462314419101602L;
	public int mEnterpriseId = 0;//企业ID
	public String mName;//企业名称
	public String mShortName;//企业简称(冗余,方便显示)
	public String mAddress;//地址(冗余,方便显示)
	public int mPeopleCount;//企业人数,
	public String mLogo;//企业logo
	public String mDesc;//企业简介
	public String mWebsite;//公司网站：冗余显示
	public int mCity;//城市:用于消息里显示公司地址
	/**
	 * Created empty rather than null, so callers can add to it or iterate it before any postings
	 * are set.
	 */
	public ArrayList<JobInfo> mJobInfos = new ArrayList<JobInfo>();//企业招聘记录
}
