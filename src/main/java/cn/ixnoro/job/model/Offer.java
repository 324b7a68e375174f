/*
 * Serializable offer holding its own id and the applicant's id, pattern and content text, the
 * applicant and enterprise names, a long date and a status code.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class Offer implements Serializable{

	private static final long serialVersionUID = 5975437533351714203L;
	
	/**
	 * A new Offer's mStatus is 0, which equals STATUS_DEFAULT. It becomes 1 for a denied offer or
	 * 2 for an accepted one.
	 */
	public static final int STATUS_DEFAULT = 0;
	/**
	 * 状态值:1 拒绝Offer
	 */
	public static final int STATUS_DENY = 1;
	/**
	 * 状态值:2 接受Offer
	 */
	public static final int STATUS_ACCEPT = 2;
	
	public int mOfferId;
	public int mApplicantId;
	public String mPattern;
	public String mContent;
	public String mApplicantName;
	public String mEnterpriseName;
	public long mOfferDate;
	public int mStatus;
}
