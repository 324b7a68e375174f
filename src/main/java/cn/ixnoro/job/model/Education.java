/*
 * Serializable education entry with school, major, school-year text and an int level. mEducationId
 * starts at 0.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class Education implements Serializable {

	private static final long serialVersionUID = -2112449972633818818L;

	public int mEducationId = 0;
	public int mEducationLevel;
	public String mMajor;
	public String mSchool;
	public String mSchoolYear;
}
