/*
 * Converts JSON objects received from the server into the app's model objects, and in one case
 * stores a user's profile in Preferences instead of returning it. Every field is read through
 * JsonHelper's typed getters by key name, so each key here must match the server's field name
 * exactly. Each plural parse method walks its list in order and hands every element to its
 * single-object counterpart. Composite parsers such as parseInterviewRecord, parseMessageGroup and
 * parseEnterprise reuse the simpler parsers for nested objects and arrays. All methods are static
 * and share no state, and saveUserInfo is the only one that writes anywhere beyond the objects it
 * creates.
 */
package cn.ixnoro.job.api;

import cn.ixnoro.job.event.Preferences;
import cn.ixnoro.job.model.Applicant;
import cn.ixnoro.job.model.ApplicantApp;
import cn.ixnoro.job.model.ApplicantCareer;
import cn.ixnoro.job.model.Career;
import cn.ixnoro.job.model.Comment;
import cn.ixnoro.job.model.Education;
import cn.ixnoro.job.model.Enterprise;
import cn.ixnoro.job.model.InterviewRecord;
import cn.ixnoro.job.model.InterviewState;
import cn.ixnoro.job.model.Interviewer;
import cn.ixnoro.job.model.Job;
import cn.ixnoro.job.model.JobInfo;
import cn.ixnoro.job.model.Message;
import cn.ixnoro.job.model.MessageGroup;
import cn.ixnoro.job.model.Offer;
import cn.ixnoro.job.model.Topic;
import cn.ixnoro.job.model.UserInterviewFeedback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so callers use it without creating an instance.
 */
public class JsonModelMapper {

    /**
     * Builds one InterviewState per element in the input order and skips any null result; an empty
     * input list gives an empty result list.
     */
    public static ArrayList<InterviewState> parseInterviewStates(List<JSONObject> array) {
        ArrayList<InterviewState> result = new ArrayList<InterviewState>();
        for (JSONObject json : array) {
            InterviewState is = parseInterviewState(json);
            if (is != null) {
                result.add(is);
            }
        }
        return result;
    }

    /**
     * Copies the state fields one to one, keeping the stage and the canJump flag as raw ints and
     * stateTime as whatever Date JsonHelper.getDate produces.
     */
    public static InterviewState parseInterviewState(JSONObject json) {
        InterviewState state = new InterviewState();
        state.setStateId(JsonHelper.getInt(json, "id"));
        state.setStateStage(JsonHelper.getInt(json, "stateStage"));
        state.setStateInfo(JsonHelper.getString(json, "stateInfo"));
        state.setExtInfo(JsonHelper.getString(json, "extInfo"));
        state.setStateTime(JsonHelper.getDate(json, "stateTime"));
        state.setOperation(JsonHelper.getString(json, "operation"));
        state.setCanJump(JsonHelper.getInt(json, "canJump"));
        return state;
    }

    /**
     * Reads the logged-in user's profile from the JSON and writes it into Preferences rather than
     * returning a model object, so calling it replaces whatever user was stored before.
     */
    public static void saveUserInfo(JSONObject json) {
        int userId = JsonHelper.getInt(json, "id");
        String userName = JsonHelper.getString(json, "realName");
        int userType = JsonHelper.getInt(json, "userType");
        String iconUrl = JsonHelper.getString(json, "iconUrl");
        String extName = JsonHelper.getString(json, "iconExt");
        String skypeAccount = JsonHelper.getString(json, "skypeAccount");
        String fakeName = JsonHelper.getString(json, "fakeName");
        String fakeIconUrl = JsonHelper.getString(json, "fakeIconUrl");
        String fakeIconExt = JsonHelper.getString(json, "fakeIconExt");
        // The real icon URL and its extension are stored as two separate preferences, while the
        // fake icon further down is stored already joined.
        Preferences.setUserId(userId);
        Preferences.setUserName(userName);
        Preferences.setUserType(userType);
        Preferences.setIconUrl(iconUrl);
        Preferences.setIconExtName(extName);
        Preferences.setSkypeAccount(skypeAccount);

        Preferences.setFakeUserName(fakeName);
        // Joins the URL and the extension into one string, so a URL of "a/b" and an extension of
        // ".png" are stored as "a/b.png".
        Preferences.setFakeIconUrl(fakeIconUrl + fakeIconExt);

        // userType 1 is an applicant
        if (userType == 1) {
            // The job category and the interview flag are only written for applicants that also
            // carry userExtInfo; otherwise those preferences keep their previous values.
            JSONObject userExtInfo = JsonHelper.getObject(json, "userExtInfo");
            if (userExtInfo != null) {
                // The job category is taken from the applyJobCate key inside userExtInfo, not from
                // a top-level field.
                int jobCate = JsonHelper.getInt(userExtInfo, "applyJobCate");
                Preferences.setJobCate(jobCate);

                int acceptInterview = JsonHelper.getInt(userExtInfo, "accecptInterview");
                // Only an exact value of 1 turns the flag on, so 0, 2 or any other number stores
                // false.
                Preferences.setAcceptInterview(acceptInterview == 1 ? true : false);
            }
        }
    }

    /**
     * Produces one Topic per element in the same order, with no filtering.
     */
    public static ArrayList<Topic> parseTopics(List<JSONObject> array) {
        ArrayList<Topic> result = new ArrayList<Topic>();
        for (JSONObject json : array) {
            Topic topic = parseTopic(json);
            result.add(topic);
        }
        return result;
    }

    /**
     * The poster's name comes from the userName key, and the date is kept both as a parsed Date
     * and as the server's preformatted dateText.
     */
    public static Topic parseTopic(JSONObject json) {
        Topic topic = new Topic();
        topic.mTopicId = JsonHelper.getInt(json, "id");
        topic.mName = JsonHelper.getString(json, "userName");
        topic.mIconUrl = JsonHelper.getString(json, "iconUrl");
        topic.mJob = JsonHelper.getString(json, "job");
        topic.mContent = JsonHelper.getString(json, "content");
        topic.mCount = JsonHelper.getInt(json, "takeCount");
        topic.mDate = JsonHelper.getDate(json, "createDate");
        topic.mDateText = JsonHelper.getString(json, "dateText");
        return topic;
    }

    /**
     * Produces one Comment per element in the same order; an empty list gives an empty result.
     */
    public static ArrayList<Comment> parseComments(List<JSONObject> array) {
        ArrayList<Comment> result = new ArrayList<Comment>();
        for (JSONObject json : array) {
            Comment cmt = parseComment(json);
            result.add(cmt);
        }
        return result;
    }

    /**
     * hasPraise is read as a boolean, and praiseCount is kept as an int count from the server.
     */
    public static Comment parseComment(JSONObject json) {
        Comment cmt = new Comment();
        cmt.mCmtId = JsonHelper.getInt(json, "id");
        cmt.mUserName = JsonHelper.getString(json, "userName");
        cmt.mIconUrl = JsonHelper.getString(json, "iconUrl");
        cmt.mJob = JsonHelper.getString(json, "job");
        cmt.mContent = JsonHelper.getString(json, "content");
        cmt.mDate = JsonHelper.getDate(json, "createDate");
        cmt.mPraiseCount = JsonHelper.getInt(json, "praiseCount");
        cmt.mHasPraise = JsonHelper.getBoolean(json, "hasPraise");
        return cmt;
    }

    /**
     * A null argument returns null, which lets callers pass nested objects that may be absent,
     * such as baseUser in parseInterviewRecord.
     */
    public static Applicant parseApplicant(JSONObject json) {
        if (json == null)
            return null;
        Applicant applicant = new Applicant();
        // Account-level fields are read from the top-level object, and profile details come from
        // the nested userExtInfo below.
        applicant.mUserId = JsonHelper.getInt(json, "id");
        applicant.mAccount = JsonHelper.getString(json, "account");
        applicant.mRealName = JsonHelper.getString(json, "realName");
        applicant.mGender = JsonHelper.getInt(json, "gender");
        applicant.mIconUrl = JsonHelper.getString(json, "iconUrl");
        applicant.mIconExt = JsonHelper.getString(json, "iconExt");
        applicant.mSkpeAccount = JsonHelper.getString(json, "skypeAccount");
        applicant.mPhone = JsonHelper.getString(json, "phone");

        // userExtInfo is handed to the getters without its own null check, so a missing block
        // gives whatever JsonHelper returns for a null object.
        JSONObject extInfo = JsonHelper.getObject(json, "userExtInfo");
        applicant.mAge = JsonHelper.getInt(extInfo, "age");
        applicant.mJobCode = JsonHelper.getString(extInfo, "jobCode");
        applicant.mJobCate = JsonHelper.getInt(extInfo, "jobCate");
        applicant.mWorkYear = JsonHelper.getInt(extInfo, "workYear");
        applicant.mCity = JsonHelper.getInt(extInfo, "city");
        applicant.mEducation = JsonHelper.getInt(extInfo, "education");
        applicant.mExcludeEmail = JsonHelper.getString(extInfo, "excludeEmail");
        applicant.mTag = JsonHelper.getString(extInfo, "tag");

        applicant.mVideoUrl = JsonHelper.getString(extInfo, "videoUrl");
        applicant.mVideoSnapImage = JsonHelper.getString(extInfo, "videoSnapImage");
        // The availability window fields applySTime, applyETime and applyWeek are kept as raw
        // strings, with no parsing or range checks.
        applicant.mSTime = JsonHelper.getString(extInfo, "applySTime");
        applicant.mETime = JsonHelper.getString(extInfo, "applyETime");
        applicant.mWeek = JsonHelper.getString(extInfo, "applyWeek");
        // The applied-for job code and category are kept apart from jobCode and jobCate read
        // above, so an applicant can carry both pairs.
        applicant.mApplyJobCode = JsonHelper.getString(extInfo, "applyJobCode");
        applicant.mApplyJobCate = JsonHelper.getInt(extInfo, "applyJobCate");
        applicant.mSelfIntro = JsonHelper.getString(extInfo, "selfIntro");
        applicant.mSelfIntroTitle = JsonHelper.getString(extInfo, "selfIntroTitle");
        applicant.mApplySalary = JsonHelper.getString(extInfo, "applySalary");

        return applicant;
    }

    /**
     * Accepts two shapes: an entry with a nested appInfo object, or a flat entry that names the
     * app directly.
     */
    public static ApplicantApp parseApplicantApp(JSONObject json) {
        ApplicantApp aapp = new ApplicantApp();
        aapp.mId = JsonHelper.getInt(json, "id");
        aapp.mStartDate = JsonHelper.getString(json, "startDate");
        aapp.mEndDate = JsonHelper.getString(json, "endDate");
        JSONObject appInfo = JsonHelper.getObject(json, "appInfo");
        // With no appInfo, only the name and the package name are read from top-level keys, and
        // the info id, icon and intro fields keep their defaults.
        if (appInfo == null) {
            aapp.mAppName = JsonHelper.getString(json, "appName");
            aapp.mAppPackageName = JsonHelper.getString(json, "appPackageName");
        } else {
            // With appInfo, every app detail is taken from the nested object, whose keys name and
            // packageName differ from the flat appName and appPackageName.
            aapp.mAppInfoId = JsonHelper.getInt(appInfo, "id");
            aapp.mAppName = JsonHelper.getString(appInfo, "name");
            aapp.mAppPackageName = JsonHelper.getString(appInfo, "packageName");
            aapp.mAppIconUrl = JsonHelper.getString(appInfo, "iconUrl");
            aapp.mAppIconExt = JsonHelper.getString(appInfo, "iconExtName");
            aapp.mIntro = JsonHelper.getString(appInfo, "intro");
        }
        return aapp;
    }

    /**
     * Produces one ApplicantApp per element in the same order; parseInterviewRecord feeds it the
     * applicantAppList array.
     */
    public static ArrayList<ApplicantApp> parseApplicantApps(List<JSONObject> list) {
        ArrayList<ApplicantApp> result = new ArrayList<ApplicantApp>();
        for (JSONObject json : list) {
            ApplicantApp aapp = parseApplicantApp(json);
            result.add(aapp);
        }
        return result;
    }

    /**
     * The education level is read from the level key as an int, while schoolYear stays a free-form
     * string.
     */
    public static Education parseEducation(JSONObject json) {
        Education education = new Education();
        education.mEducationId = JsonHelper.getInt(json, "id");
        education.mSchool = JsonHelper.getString(json, "school");
        education.mMajor = JsonHelper.getString(json, "major");
        education.mSchoolYear = JsonHelper.getString(json, "schoolYear");
        education.mEducationLevel = JsonHelper.getInt(json, "level");
        return education;
    }

    /**
     * Produces one Education per element in the same order; parseInterviewRecord uses it for
     * educationList.
     */
    public static ArrayList<Education> parseEducations(List<JSONObject> list) {
        ArrayList<Education> result = new ArrayList<Education>();
        for (JSONObject json : list) {
            Education education = parseEducation(json);
            result.add(education);
        }
        return result;
    }

    /**
     * Reads the applicant's own career shape, with a single year string and a job description,
     * unlike parseCareer, which reads start and end years.
     */
    public static ApplicantCareer parseApplicantCareer(JSONObject json) {
        ApplicantCareer career = new ApplicantCareer();
        career.mCareerId = JsonHelper.getInt(json, "id");
        career.mCompany = JsonHelper.getString(json, "company");
        career.mJob = JsonHelper.getString(json, "job");
        career.mYear = JsonHelper.getString(json, "year");
        career.mJobDesc = JsonHelper.getString(json, "jobDesc");
        return career;
    }

    /**
     * Produces one ApplicantCareer per element in the same order; parseInterviewRecord uses it for
     * careerList.
     */
    public static ArrayList<ApplicantCareer> parseApplicantCareers(List<JSONObject> list) {
        ArrayList<ApplicantCareer> result = new ArrayList<ApplicantCareer>();
        for (JSONObject json : list) {
            ApplicantCareer career = parseApplicantCareer(json);
            result.add(career);
        }
        return result;
    }

    /**
     * Produces one MessageGroup per element in the same order.
     */
    public static ArrayList<MessageGroup> parseMessageGroups(List<JSONObject> list) {
        ArrayList<MessageGroup> result = new ArrayList<MessageGroup>();
        for (JSONObject json : list) {
            MessageGroup group = parseMessageGroup(json);
            result.add(group);
        }
        return result;
    }

    /**
     * Reads the group's summary fields from the top level, then fills the other party's details
     * from the nested targetUser object.
     */
    public static MessageGroup parseMessageGroup(JSONObject json) {
        MessageGroup group = new MessageGroup();
        group.mGroupId = JsonHelper.getInt(json, "id");
        group.mType = JsonHelper.getInt(json, "type");
        group.mNewContent = JsonHelper.getString(json, "newContent");
        group.mNewTime = JsonHelper.getDate(json, "newTime");
        group.mNewCount = JsonHelper.getInt(json, "newCount");
        group.mRedTip = JsonHelper.getString(json, "redTip");
        group.mRedNew = JsonHelper.getInt(json, "redNew");
        group.mRedType = JsonHelper.getInt(json, "redType");

        // targetUser is not checked for null before its id, name and icon fields are read.
        JSONObject targetUser = JsonHelper.getObject(json, "targetUser");
        group.mTargetUserId = JsonHelper.getInt(targetUser, "id");
        group.mTargetUserName = JsonHelper.getString(targetUser, "realName");
        group.mTargetUserIcon = JsonHelper.getString(targetUser, "iconUrl");
        group.mTargetUserExt = JsonHelper.getString(targetUser, "iconExt");

        // The full applicant or interviewer profile is only built when targetUser carries
        // userExtInfo; without it both profile fields stay unset.
        JSONObject extInfo = JsonHelper.getObject(targetUser, "userExtInfo");
        if (extInfo != null) {
            // A userType of 1 selects the applicant profile, and every other value, including 0,
            // is treated as an interviewer.
            if (JsonHelper.getInt(targetUser, "userType") == 1) {
                // parseApplicant receives the whole targetUser, not extInfo, because it looks up
                // userExtInfo itself; the record id comes from the outer group object.
                group.mTargetApplicant = parseApplicant(targetUser);
                group.mTargetApplicantRecordId = JsonHelper.getInt(json, "targetRecordId");
            } else
                group.mTargetInterviewer = parseInterviewer(targetUser);
        }
        return group;
    }

    /**
     * Produces one Message per element in the same order.
     */
    public static ArrayList<Message> parseMessages(List<JSONObject> list) {
        ArrayList<Message> result = new ArrayList<Message>();
        for (JSONObject json : list) {
            Message msg = parseMessage(json);
            result.add(msg);
        }
        return result;
    }

    /**
     * Each message carries both participants' ids, types and icons, named target and my, along
     * with sender, which says which side wrote it.
     */
    public static Message parseMessage(JSONObject json) {
        Message msg = new Message();
        msg.mMsgId = JsonHelper.getInt(json, "id");
        msg.mGroupId = JsonHelper.getInt(json, "groupId");
        msg.mContent = JsonHelper.getString(json, "content");
        msg.mDate = JsonHelper.getDate(json, "createDate");
        msg.mIsSender = JsonHelper.getBoolean(json, "sender");
        msg.mType = JsonHelper.getInt(json, "type");
        msg.mExtInfo = JsonHelper.getString(json, "extInfo");

        msg.mTargetUserId = JsonHelper.getInt(json, "targetUserId");
        msg.mTargetUserType = JsonHelper.getInt(json, "targetUserType");
        msg.mTargetUserIconUrl = JsonHelper.getString(json, "targetUserIconUrl");
        msg.mTargetUserIconExt = JsonHelper.getString(json, "targetUserIconExt");
        msg.mMyUserId = JsonHelper.getInt(json, "myUserId");
        msg.mMyUserType = JsonHelper.getInt(json, "myUserType");
        msg.mMyUserIconUrl = JsonHelper.getString(json, "myUserIconUrl");
        msg.mMyUserIconExt = JsonHelper.getString(json, "myUserIconExt");

        // canOperation and operationExtInfo travel together: the boolean says whether an action is
        // offered, and the string holds its extra data uninterpreted.
        msg.mCanOperation = JsonHelper.getBoolean(json, "canOperation");
        msg.mOperationExtInfo = JsonHelper.getString(json, "operationExtInfo");

        return msg;
    }

    /**
     * Produces one Interviewer per element in the same order; a null element gives a null entry,
     * since parseInterviewer returns null for null.
     */
    public static ArrayList<Interviewer> parseInterviewers(List<JSONObject> list) {
        ArrayList<Interviewer> result = new ArrayList<Interviewer>();

        for (JSONObject json : list) {
            Interviewer interviewer = parseInterviewer(json);
            result.add(interviewer);
        }
        return result;
    }

    /**
     * A null argument returns null, so callers can pass an absent interviewer object directly.
     */
    public static Interviewer parseInterviewer(JSONObject json) {
        if (json == null)
            return null;
        Interviewer interviewer = new Interviewer();
        interviewer.mUserId = JsonHelper.getInt(json, "id");
        interviewer.mName = JsonHelper.getString(json, "realName");
        interviewer.mIconUrl = JsonHelper.getString(json, "iconUrl");
        interviewer.mIconExt = JsonHelper.getString(json, "iconExt");
        interviewer.mSkypeAccount = JsonHelper.getString(json, "skypeAccount");

        // As in parseApplicant, the nested userExtInfo is read without a null check, so a missing
        // block depends on JsonHelper's handling of a null object.
        JSONObject userExtInfo = JsonHelper.getObject(json, "userExtInfo");
        interviewer.mCompany = JsonHelper.getString(userExtInfo, "company");
        interviewer.mJob = JsonHelper.getString(userExtInfo, "job");
        // The intro is read from the key spelled introdution exactly, so it must match the server
        // field as written.
        interviewer.mIntro = JsonHelper.getString(userExtInfo, "introdution");
        interviewer.mJob1 = JsonHelper.getString(userExtInfo, "jobOne");
        interviewer.mJob2 = JsonHelper.getString(userExtInfo, "jobTwo");
        interviewer.mJob3 = JsonHelper.getString(userExtInfo, "jobThree");

        // The three category ints pair up by position with the jobOne, jobTwo and jobThree strings
        // above.
        interviewer.mJobCate1 = JsonHelper.getInt(userExtInfo, "jobCate1");
        interviewer.mJobCate2 = JsonHelper.getInt(userExtInfo, "jobCate2");
        interviewer.mJobCate3 = JsonHelper.getInt(userExtInfo, "jobCate3");

        interviewer.mTag = JsonHelper.getString(userExtInfo, "tag");
        interviewer.mWeibo = JsonHelper.getString(userExtInfo, "weibo");
        interviewer.mWechat = JsonHelper.getString(userExtInfo, "wechat");
        // vip, level and star are kept as raw ints with no range checks here.
        interviewer.mVip = JsonHelper.getInt(userExtInfo, "vip");
        interviewer.mLevel = JsonHelper.getInt(userExtInfo, "level");
        interviewer.mStar = JsonHelper.getInt(userExtInfo, "star");
        interviewer.mEmail = JsonHelper.getString(userExtInfo, "email");
        interviewer.mShortIntro = JsonHelper.getString(userExtInfo, "shortIntro");
        return interviewer;
    }


    /**
     * Produces one Career per element in the same order.
     */
    public static ArrayList<Career> parseCareers(List<JSONObject> list) {
        ArrayList<Career> result = new ArrayList<Career>();

        for (JSONObject json : list) {
            Career career = parseCareer(json);
            result.add(career);
        }
        return result;
    }

    /**
     * Start and end years are kept as strings, so blank or open-ended values pass through
     * unchanged.
     */
    public static Career parseCareer(JSONObject json) {
        Career career = new Career();
        career.mCareerId = JsonHelper.getInt(json, "id");
        career.mStartYear = JsonHelper.getString(json, "startYear");
        career.mEndYear = JsonHelper.getString(json, "endYear");
        career.mCompany = JsonHelper.getString(json, "company");
        career.mJob = JsonHelper.getString(json, "job");
        return career;
    }

    /**
     * Produces one InterviewRecord per element in the same order.
     */
    public static ArrayList<InterviewRecord> parseInterviewRecords(List<JSONObject> list) {
        ArrayList<InterviewRecord> result = new ArrayList<InterviewRecord>();

        for (JSONObject json : list) {
            InterviewRecord record = parseInterviewRecord(json);
            result.add(record);
        }
        return result;
    }

    /**
     * Assembles a full interview record: the base status fields, the applicant with all their
     * sub-lists, the interviewer, then the state fields of each side.
     */
    public static InterviewRecord parseInterviewRecord(JSONObject json) {
        InterviewRecord record = new InterviewRecord();
        // The record id comes from the recordId key rather than id, unlike most other parsers
        // here.
        record.mRecordId = JsonHelper.getInt(json, "recordId");
        record.mApplicantStatus = JsonHelper.getInt(json, "applicantStatus");
        record.mInterviewerStatus = JsonHelper.getInt(json, "interviewerStatus");
        record.mInterviewDate = JsonHelper.getDate(json, "interviewDate");
        record.mJobCate = JsonHelper.getInt(json, "jobCate");
        record.mJobCode = JsonHelper.getString(json, "jobCode");

        // baseUser may be absent, in which case parseApplicant returns null and mApplicant stays
        // null.
        record.mApplicant = parseApplicant(JsonHelper.getObject(json, "baseUser"));
        // These list parsers loop over their argument directly, so they rely on getObjectList
        // returning a list, possibly empty, for each array key.
        record.mApplicantAppList = parseApplicantApps(JsonHelper.getObjectList(json, "applicantAppList"));
        record.mEducationList = parseEducations(JsonHelper.getObjectList(json, "educationList"));
        record.mCareerList = parseApplicantCareers(JsonHelper.getObjectList(json, "careerList"));

        // An absent interviewer object leaves mInterviewer null, through parseInterviewer's null
        // guard.
        record.mInterviewer = parseInterviewer(JsonHelper.getObject(json, "interviewer"));

        record.mInterviewDateTimeOut = JsonHelper.getBoolean(json, "interviewDateTimeOut");

        // Each side has a matching trio of over flag, record id and feedback id, read from keys
        // prefixed with applicant or interviewer.
        record.mApplicantOver = JsonHelper.getInt(json, "applicantOver");
        record.mApplicantRecId = JsonHelper.getInt(json, "applicantRecId");
        record.mApplicantFeedbackId = JsonHelper.getInt(json, "applicantFeedbackId");
        record.mInterviewerOver = JsonHelper.getInt(json, "interviewerOver");
        record.mInterviewerRecId = JsonHelper.getInt(json, "interviewerRecId");
        record.mInterviewerFeedbackId = JsonHelper.getInt(json, "interviewerFeedbackId");

        // The red flags are booleans per side, kept separate so each party's unread state is
        // tracked on its own.
        record.mApplicantRed = JsonHelper.getBoolean(json, "applicantRed");
        record.mInterviewerRed = JsonHelper.getBoolean(json, "interviewerRed");

        // The lastApplyDate key fills the applicant-specific field mApplicantLastApplyDate.
        record.mApplicantLastApplyDate = JsonHelper.getDate(json, "lastApplyDate");
        record.mEnterpriseAddress = JsonHelper.getString(json, "enterpriseAddress");


        // The per-side current-state text is read from keys named currentContent and stored in
        // fields named StateContent.
        record.mApplicantStateContent = JsonHelper.getString(json, "applicantCurrentContent");
        record.mInterviewerStateContent = JsonHelper.getString(json, "interviewerCurrentContent");

        return record;
    }

    /**
     * A null argument returns null; otherwise the company fields are copied and its job list is
     * parsed in the same call.
     */
    public static Enterprise parseEnterprise(JSONObject json) {
        if (json == null)
            return null;

        Enterprise enterprise = new Enterprise();
        enterprise.mEnterpriseId = JsonHelper.getInt(json, "id");
        enterprise.mName = JsonHelper.getString(json, "name");
        enterprise.mShortName = JsonHelper.getString(json, "shortName");
        enterprise.mPeopleCount = JsonHelper.getInt(json, "peopleCount");
        enterprise.mLogo = JsonHelper.getString(json, "logo");
        enterprise.mCity = JsonHelper.getInt(json, "city");
        enterprise.mDesc = JsonHelper.getString(json, "description");
        enterprise.mWebsite = JsonHelper.getString(json, "website");
        enterprise.mAddress = JsonHelper.getString(json, "address");
        // The nested jobInfos array is parsed eagerly, so the returned Enterprise already holds
        // its JobInfo list.
        enterprise.mJobInfos = parseJobInfos(JsonHelper.getObjectList(json, "jobInfos"));
        return enterprise;
    }

    /**
     * Produces one JobInfo per element in the same order; parseEnterprise feeds it the jobInfos
     * array.
     */
    public static ArrayList<JobInfo> parseJobInfos(List<JSONObject> list) {
        ArrayList<JobInfo> result = new ArrayList<JobInfo>();

        for (JSONObject json : list) {
            JobInfo jobInfo = parseJobInfo(json);
            result.add(jobInfo);
        }
        return result;
    }

    /**
     * Education, work years, salary and category are kept as raw ints, and customJobName is read
     * alongside jobCode and jobCate.
     */
    public static JobInfo parseJobInfo(JSONObject json) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.mJobInfoId = JsonHelper.getInt(json, "id");
        jobInfo.mEducation = JsonHelper.getInt(json, "education");
        jobInfo.mWorkYear = JsonHelper.getInt(json, "workYear");
        jobInfo.mSalary = JsonHelper.getInt(json, "salary");
        jobInfo.mAddress = JsonHelper.getString(json, "address");
        jobInfo.mDesc = JsonHelper.getString(json, "desc");
        jobInfo.mTag = JsonHelper.getString(json, "tag");
        jobInfo.mJobCode = JsonHelper.getString(json, "jobCode");
        jobInfo.mJobCate = JsonHelper.getInt(json, "jobCate");
        jobInfo.mCustomJobName = JsonHelper.getString(json, "customJobName");
        return jobInfo;
    }

    /**
     * Produces one UserInterviewFeedback per element in the same order.
     */
    public static ArrayList<UserInterviewFeedback> parseFeedbacks(List<JSONObject> list) {
        ArrayList<UserInterviewFeedback> result = new ArrayList<UserInterviewFeedback>();
        for (JSONObject json : list) {
            UserInterviewFeedback feedback = parseFeedback(json);
            result.add(feedback);
        }
        return result;
    }

    /**
     * recordId links the feedback to an interview record, and userType records which kind of user
     * wrote it.
     */
    public static UserInterviewFeedback parseFeedback(JSONObject json) {
        UserInterviewFeedback feedback = new UserInterviewFeedback();
        feedback.mFeedbackId = JsonHelper.getInt(json, "id");
        feedback.mRecordId = JsonHelper.getInt(json, "recordId");
        feedback.mContent = JsonHelper.getString(json, "content");
        feedback.mUserName = JsonHelper.getString(json, "userName");
        feedback.mCreateDate = JsonHelper.getDate(json, "createDate");
        feedback.mUserType = JsonHelper.getInt(json, "userType");

        feedback.mIconUrl = JsonHelper.getString(json, "iconUrl");
        feedback.mIconExt = JsonHelper.getString(json, "iconExt");
        return feedback;
    }

    /**
     * Copies the offer fields directly, keeping status as a raw int and pattern as an
     * uninterpreted string.
     */
    public static Offer parseOffer(JSONObject json) {
        Offer offer = new Offer();
        offer.mOfferId = JsonHelper.getInt(json, "id");
        offer.mApplicantId = JsonHelper.getInt(json, "applicantId");
        offer.mApplicantName = JsonHelper.getString(json, "applicantName");
        offer.mStatus = JsonHelper.getInt(json, "status");
        offer.mContent = JsonHelper.getString(json, "content");
        offer.mPattern = JsonHelper.getString(json, "pattern");
        offer.mEnterpriseName = JsonHelper.getString(json, "enterpriseName");

        // The offer date comes from the createDate key.
        offer.mOfferDate = JsonHelper.getDate(json, "createDate");
        return offer;
    }

    /**
     * Builds each Job inline instead of through a single-object parser, setting its public fields
     * directly; the output keeps the input order and an empty list gives an empty result.
     */
    public static ArrayList<Job> parseJobs(List<JSONObject> list) {
        ArrayList<Job> result = new ArrayList<Job>();

        for (JSONObject json : list) {
            Job job = new Job();
            job.code = JsonHelper.getString(json, "code");
            job.name = JsonHelper.getString(json, "name");
            job.cateId = JsonHelper.getInt(json, "cateId");
            job.jobTemplate = JsonHelper.getString(json, "jobTemplate");
            result.add(job);
        }
        return result;
    }
}
