/*
 * Serializable work-history entry holding a career id, company, job, year text and job
 * description.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class ApplicantCareer implements Serializable {

	private static final long serialVersionUID = -7547589650854991101L;

	public int mCareerId;
	public String mCompany;
	public String mJob;
	public String mYear;
	public String mJobDesc;
}
