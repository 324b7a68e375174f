/*
 * Serializable comment entry with content, the author's name, job and icon, a praise count, a long
 * date and a praise flag.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 4062542303739739442L;
	public int mCmtId;
	public int mPraiseCount;
	public String mContent;
	public String mIconUrl;
	public String mJob;
	public String mUserName;
	public long mDate;
	public boolean mHasPraise;
}
