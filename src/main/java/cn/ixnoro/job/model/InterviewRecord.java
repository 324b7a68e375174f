/*
 * Serializable interview record that pairs the applicant side and the interviewer side of one
 * interview. For each side it keeps a record id, a status code, a 0/1 over flag, status text, a
 * red-tip flag and a feedback id. It also holds the applicant and interviewer objects, the job
 * code and category, the enterprise address and the interview time. Each side's status constants
 * run from 0 to 5, and several share a value: AGREE and OVER are both 1, and CANCEL and FEEDBACK
 * are both 2. Testing a status against either name in a pair therefore gives the same result.
 * Lists of apps, careers and education travel with the record.
 */
package cn.ixnoro.job.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 面试反馈记录实体
 */
public class InterviewRecord implements Serializable {

	private static final long serialVersionUID = 281013239463574053L;

	// --------------------面试中间状态：面试方状态-------------------------//
	/**
	 * 面试方状态：初始化状态（等待反馈）
	 */
	public static final int STATUS_INTERVIEWER_INIT = 0;
	/**
	 * 面试方状态1：面试通过
	 */
	public static final int STATUS_INTERVIEWER_AGREE = 1;
	/**
	 * 面试方状态1：面试通过
	 */
	public static final int STATUS_INTERVIEWER_OVER = 1;
	/**
	 * 面试方状态2：面试不通过
	 */
	public static final int STATUS_INTERVIEWER_CANCEL = 2;
	/**
	 * 面试方状态2：反馈
	 */
	public static final int STATUS_INTERVIEWER_FEEDBACK = 2;
	/**
	 * 面试方状态3：面试推荐
	 */
	public static final int STATUS_INTERVIEWER_RECOMMEND = 3;
	/**
	 * 面试方状态4：发出面试邀约
	 */
	public static final int STATUS_INTERVIEWER_INVITE = 4;
	/**
	 * 面试方状态5：发出offer
	 */
	public static final int STATUS_INTERVIEWER_SEND_OFFER = 5;

	// -------------------面试中间状态：应聘方状态--------------------------//
	/**
	 * 应聘方状态：初始化状态（等待反馈）
	 */
	public static final int STATUS_APPLICANT_INIT = 0;
	/**
	 * 应聘方状态1：面试通过
	 */
	public static final int STATUS_APPLICANT_AGREE = 1;
	/**
	 * 应聘方状态1：面试通过
	 */
	public static final int STATUS_APPLICANT_OVER = 1;
	/**
	 * 应聘方状态2：面试不通过
	 */
	public static final int STATUS_APPLICANT_CANCEL = 2;
	/**
	 * 应聘方状态2：反馈
	 */
	public static final int STATUS_APPLICANT_FEEDBACK = 2;
	/**
	 * 应聘方状态3：面试推荐
	 */
	public static final int STATUS_APPLICANT_RECOMMEND = 3;
	/**
	 * 应聘方状态4：接收offer
	 */
	public static final int STATUS_APPLICANT_ACCEPT_OFFER = 4;
	/**
	 * 应聘方状态5：拒绝offer
	 */
	public static final int STATUS_APPLICANT_REFUSE_OFFER = 5;

	/**
	 * 反馈记录ID
	 */
	public int mRecordId;

	/**
	 * 应聘方反馈记录ID
	 */
	public int mApplicantRecId;

	/**
	 * 应聘方反馈状态
	 */
	public int mApplicantStatus;

	/**
	 * 应聘方最后一次报名时间
	 */
	public long mApplicantLastApplyDate;

	/**
	 * 应聘方是否进入下一个反馈状态，为0则表示继续等待， 为1则表示结束等待
	 */
	public int mApplicantOver;

	/**
	 * 应聘方反馈状态文本
	 */
	public String mApplicantStateContent;

	/**
	 * 应聘方反馈是否显示红色提示标识
	 */
	public boolean mApplicantRed;

	/**
	 * 应聘方反馈ID
	 */
	public int mApplicantFeedbackId;

	/**
	 * 应聘者信息
	 */
	public Applicant mApplicant;

	/**
	 * 求职意岗位对应工作分类
	 */
	public int mJobCate;
	/**
	 * 求职意向职位(code)
	 */
	public String mJobCode;

	/**
	 * 面试方反馈记录ID
	 */
	public int mInterviewerRecId;

	/**
	 * 面试方反馈状态
	 */
	public int mInterviewerStatus;

	/**
	 * 面试方是否进入下一个反馈状态，为0则表示继续等待，为1则表示结束等待
	 */
	public int mInterviewerOver;

	/**
	 * 面试方反馈状态文本
	 */
	public String mInterviewerStateContent;

	/**
	 * 面试方反馈是否显示红色提示标识
	 */
	public boolean mInterviewerRed;

	/**
	 * 面试方反馈ID
	 */
	public int mInterviewerFeedbackId;

	/**
	 * 面试方信息
	 */
	public Interviewer mInterviewer;

	/**
	 * 企业地址
	 */
	public String mEnterpriseAddress;

	/**
	 * 面试时间
	 */
	public long mInterviewDate;
	/**
	 * ----------------辅助信息--------------------
	 */
	public ArrayList<ApplicantApp> mApplicantAppList = new ArrayList<ApplicantApp>();
	/**
	 * mApplicantAppList starts as an empty list, but this field and mEducationList stay null until
	 * assigned, so readers must check them first.
	 */
	public ArrayList<ApplicantCareer> mCareerList;
	public ArrayList<Education> mEducationList;
	public boolean mInterviewDateTimeOut;

	/**
	 * Creates empty Applicant and Interviewer objects, so a new record's mApplicant and
	 * mInterviewer can be read or filled without null checks. A later assignment replaces them.
	 */
	public InterviewRecord() {
		mApplicant = new Applicant();
		mInterviewer = new Interviewer();
	}
}
