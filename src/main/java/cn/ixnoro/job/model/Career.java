/*
 * Serializable career entry with company and job, and with start and end years kept as strings.
 * mCareerId starts at 0.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class Career implements Serializable {

	private static final long serialVersionUID = -816962454113295272L;
	public int mCareerId = 0;
	public String mCompany;
	public String mStartYear;
	public String mEndYear;
	public String mJob;
}
