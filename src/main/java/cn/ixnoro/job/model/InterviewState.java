/*
 * Serializable state entry in an interview's progress, reached only through plain getters and
 * setters. It holds an id, info text, an extra-info string, a long time, a stage number, an
 * operation string and a canJump int. None of the setters checks its input, so any value is stored
 * as given.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;

public class InterviewState implements Serializable {

	private static final long serialVersionUID = 4110072330252388531L;

	/**
	 * Key names for values that go with a state. This class keeps extInfo as one opaque string and
	 * never reads these keys itself.
	 */
	public static final String EXTINFO_KEY_MILLISECOND = "millisecond";
	public static final String EXTINFO_KEY_PHONE = "phone";
	public static final String EXTINFO_KEY_INTERVIEWER = "interviewer";
	public static final String EXTINFO_KEY_ENTERPRISE = "enterprise";
	public static final String EXTINFO_KEY_INVITE = "invite";

	/**
	 * Stage codes 1 to 5, ordered from applying for an interview through reserving, passing the
	 * interview and being invited, up to the offer. stateStage is a plain int, so it can also hold
	 * values outside this range.
	 */
	public static final int STAGE_APPLY_INTERVIEW = 1;
	public static final int STAGE_RESERVE_SUCCEED = 2;
	public static final int STAGE_INTERVIEW_SUCCEED = 3;
	public static final int STAGE_INVITATION = 4;
	public static final int STAGE_OFFER = 5;

	private int stateId;
	private String stateInfo;
	private String extInfo;
	private long stateTime;
	private int stateStage;
	private String operation;
	private int canJump;

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getStateInfo() {
		return stateInfo;
	}

	public void setStateInfo(String stateInfo) {
		this.stateInfo = stateInfo;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public long getStateTime() {
		return stateTime;
	}

	public void setStateTime(long stateTime) {
		this.stateTime = stateTime;
	}

	public int getStateStage() {
		return stateStage;
	}

	public void setStateStage(int stateStage) {
		this.stateStage = stateStage;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * canJump is an int, not a boolean, and its setter stores any number unchanged.
	 */
	public int getCanJump() {
		return canJump;
	}

	public void setCanJump(int canJump) {
		this.canJump = canJump;
	}

}
