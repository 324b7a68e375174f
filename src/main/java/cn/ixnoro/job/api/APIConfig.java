/*
 * Maps each operation in the API enum to a server path and an HTTP verb, and builds full request
 * URLs from them. A static block fills one private HashMap once, when the class is initialized;
 * after that the map is only read. Callers pass an API constant to getUrl, which puts the host
 * from the job.server system property (or its default) in front of the stored path. They pass the
 * same constant to getMethod, which returns the stored verb. Both methods read the same map, so a
 * constant with no entry fails in either one with a NullPointerException; there is no fallback
 * value.
 */
package cn.ixnoro.job.api;

import java.util.HashMap;
import java.util.Map;

public class APIConfig {
    /**
     * Keyed by enum constant, with one ApiEndpoint per operation. It is written only in the static
     * block below and is never handed out, so callers can reach paths and verbs only through
     * getUrl and getMethod. The JVM finishes class initialization before any static method here
     * runs, so every thread that calls those methods sees the fully filled map.
     */
    private static final Map<API,ApiEndpoint> endpoints = new HashMap<>();

    static {
        // Each value holds only the part of the URL after the host. It starts with /job/ and a
        // module segment such as user, upload, workflow, topic, msg, log or setting. Every entry
        // in this block uses POST.
        endpoints.put(API.CheckVersion,new ApiEndpoint("/job/version/checkVersion","POST"));
        endpoints.put(API.Login,new ApiEndpoint("/job/user/login","POST"));
        endpoints.put(API.CheckAccount,new ApiEndpoint("/job/user/checkAccount","POST"));
        endpoints.put(API.Register,new ApiEndpoint("/job/user/register","POST"));
        endpoints.put(API.CheckInviteCode, new ApiEndpoint("/job/inviteCode/checkInviteCode","POST"));
        endpoints.put(API.FindBackPwd, new ApiEndpoint("/job/user/findBackPwd","POST"));
        endpoints.put(API.GetImageUploadToken, new ApiEndpoint("/job/upload/getImageToken","POST"));
        endpoints.put(API.GetVideoUploadToken, new ApiEndpoint("/job/upload/getVideoToken","POST"));
        // The order of these puts has no effect on lookups, because each key is put once. Entries
        // with the same module segment are not kept together, so search the whole block when you
        // change a path.
        endpoints.put(API.ApplyInterview, new ApiEndpoint("/job/workflow/apply","POST"));
        endpoints.put(API.GetStates, new ApiEndpoint("/job/workflow/states","POST"));
        endpoints.put(API.UpdateSkypeAccount, new ApiEndpoint("/job/workflow/updateSkypeAccount","POST"));
        endpoints.put(API.ApplicantConfirmInterview, new ApiEndpoint("/job/workflow/applicantConfirmInterview","POST"));
        endpoints.put(API.ApplicantCancelInterview, new ApiEndpoint("/job/workflow/applicantCancelInterview","POST"));
        endpoints.put(API.InterviewSuccess, new ApiEndpoint("/job/workflow/interviewSuccess","POST"));
        endpoints.put(API.RecInterviewerSuccess, new ApiEndpoint("/job/workflow/recInterviewerSuccess","POST"));
        endpoints.put(API.InterviewTrouble, new ApiEndpoint("/job/workflow/interviewTrouble","POST"));
        endpoints.put(API.ResumeConfirmed, new ApiEndpoint("/job/workflow/resumeConfirmed","POST"));
        endpoints.put(API.ResumeRefused, new ApiEndpoint("/job/workflow/resumeRefused","POST"));
        endpoints.put(API.GetTopics, new ApiEndpoint("/job/topic/getTopics","POST"));
        endpoints.put(API.AddTopic, new ApiEndpoint("/job/topic/addTopic","POST"));
        endpoints.put(API.GetComments, new ApiEndpoint("/job/topic/getComments","POST"));
        endpoints.put(API.SendComment, new ApiEndpoint("/job/topic/sendComment","POST"));
        endpoints.put(API.SendPraise, new ApiEndpoint("/job/topic/sendPraise","POST"));
        endpoints.put(API.GetUserDetail, new ApiEndpoint("/job/user/getUserDetail","POST"));
        endpoints.put(API.UpdateUserInfo, new ApiEndpoint("/job/user/updateUserInfo","POST"));
        endpoints.put(API.UpdateApplicantExtInfo, new ApiEndpoint("/job/user/updateApplicantExtInfo","POST"));
        endpoints.put(API.GetMessageGroup, new ApiEndpoint("/job/msg/getMessageGroup","POST"));
        endpoints.put(API.GetSystemMessageGroup, new ApiEndpoint("/job/msg/getSystemMessageGroup","POST"));
        endpoints.put(API.GetMessageDetail, new ApiEndpoint("/job/msg/getMessageDetail","POST"));
        endpoints.put(API.SendMessage, new ApiEndpoint("/job/msg/sendMessage","POST"));
        endpoints.put(API.UpdateMsgNewCount,new ApiEndpoint("/job/msg/updateMsgNewCount","POST"));
        endpoints.put(API.GetInterviewerList, new ApiEndpoint("/job/user/getInterviewerList","POST"));
        endpoints.put(API.GetInterviewerInfo, new ApiEndpoint("/job/user/getInterviewerInfo","POST"));
        endpoints.put(API.UploadActionLog, new ApiEndpoint("/job/log/uploadActionLog","POST"));
        endpoints.put(API.AutoLogin,new ApiEndpoint("/job/user/autoLogin","POST"));
        endpoints.put(API.GetImageUploadTokenByReg,new ApiEndpoint("/job/upload/getImageTokenByReg","POST"));
        endpoints.put(API.GetApplyApplicant,new ApiEndpoint("/job/workflow/getApplyApplicant","POST"));
        endpoints.put(API.GetAppointApplicant,new ApiEndpoint("/job/workflow/getAppointApplicant","POST"));
        endpoints.put(API.GetConfirmingApplicant,new ApiEndpoint("/job/workflow/getConfirmingApplicant","POST"));
        endpoints.put(API.GetInterviewApplicantInfo,new ApiEndpoint("/job/workflow/getInterviewApplicantInfo","POST"));
        endpoints.put(API.ApplyApplicantInterview,new ApiEndpoint("/job/workflow/applyApplicantInterview","POST"));
        endpoints.put(API.CancelApplicantInterview,new ApiEndpoint("/job/workflow/cancelApplicantInterview","POST"));
        endpoints.put(API.InterviewerInterviewTrouble,new ApiEndpoint("/job/workflow/interviewerInterviewTrouble","POST"));
        endpoints.put(API.InterviewerInterviewSuccess,new ApiEndpoint("/job/workflow/interviewerInterviewSuccess","POST"));
        endpoints.put(API.RecApplicantSuccess,new ApiEndpoint("/job/workflow/recApplicantSuccess","POST"));
        endpoints.put(API.RegisterDevice,new ApiEndpoint("/job/user/registerDevice","POST"));
        endpoints.put(API.UpdateApplicantVideo,new ApiEndpoint("/job/user/updateApplicantVideo","POST"));
        endpoints.put(API.GetAllAppointApplicant,new ApiEndpoint("/job/workflow/getAllAppointApplicant","POST"));
        endpoints.put(API.ApplyToInterviewer,new ApiEndpoint("/job/workflow/applyToInterview","POST"));
        endpoints.put(API.GetInterviewFeedbackList,new ApiEndpoint("/job/workflow/getInterviewFeedbackList","POST"));
        endpoints.put(API.UpdateAcceptInterview,new ApiEndpoint("/job/user/updateAcceptInterview","POST"));
        endpoints.put(API.UpdateCanApplyTime,new ApiEndpoint("/job/user/updateCanApplyTime","POST"));
        endpoints.put(API.GetApplicantInterviewRecord,new ApiEndpoint("/job/workflow/getApplicantInterviewRecord","POST"));
        endpoints.put(API.GetRecommendDetail,new ApiEndpoint("/job/workflow/getRecommendDetail","POST"));
        endpoints.put(API.InterviewerSendInvite,new ApiEndpoint("/job/workflow/interviewerSendInvite","POST"));
        endpoints.put(API.InterviewerSendOffer,new ApiEndpoint("/job/workflow/interviewerSendOffer","POST"));
        endpoints.put(API.GetInterviewOfferDetail,new ApiEndpoint("/job/workflow/getInterviewOfferDetail","POST"));
        endpoints.put(API.AcceptInterviewOffer,new ApiEndpoint("/job/workflow/acceptInterviewOffer","POST"));
        endpoints.put(API.DenyInterviewOffer,new ApiEndpoint("/job/workflow/denyInterviewOffer","POST"));
        endpoints.put(API.ApplyToApplicant,new ApiEndpoint("/job/workflow/applyToApplicant","POST"));
        endpoints.put(API.ReApplyToApplicant,new ApiEndpoint("/job/workflow/reApplyToApplicant","POST"));
        endpoints.put(API.GetFeedback,new ApiEndpoint("/job/workflow/getFeedback","POST"));
        endpoints.put(API.GetInterviewOfferPreview,new ApiEndpoint("/job/workflow/getInterviewOfferPreview","POST"));
        endpoints.put(API.ReceivePush,new ApiEndpoint("/job/msg/receivePush","POST"));
        endpoints.put(API.UpdateInterviewerSkypeAccount,new ApiEndpoint("/job/user/updateInterviewerSkypeAccount","POST"));
        endpoints.put(API.RegisterApplicant,new ApiEndpoint("/job/user/registerApplicant","POST"));
        endpoints.put(API.UpdateApplicantExpectWork,new ApiEndpoint("/job/user/updateApplicantExpectWork","POST"));
        endpoints.put(API.UpdateApplicantBaseDetail,new ApiEndpoint("/job/user/updateApplicantBaseDetail","POST"));
        endpoints.put(API.UpdateApplicantApp,new ApiEndpoint("/job/user/updateApplicantApp","POST"));
        endpoints.put(API.RemoveApplicantApp,new ApiEndpoint("/job/user/removeApplicantApp","POST"));
        endpoints.put(API.UpdateEducation,new ApiEndpoint("/job/user/updateEducation","POST"));
        endpoints.put(API.RemoveEducation,new ApiEndpoint("/job/user/removeEducation","POST"));
        endpoints.put(API.UpdateApplicantCareer,new ApiEndpoint("/job/user/updateApplicantCareer","POST"));
        endpoints.put(API.RemoveApplicantCareer,new ApiEndpoint("/job/user/removeApplicantCareer","POST"));
        endpoints.put(API.UpdateApplicantSelfIntro,new ApiEndpoint("/job/user/updateApplicantSelfIntro","POST"));
        endpoints.put(API.RegisterInterviewer,new ApiEndpoint("/job/user/registerInterviewer","POST"));
        endpoints.put(API.UpdateInterviewerPrivateInfo,new ApiEndpoint("/job/user/updateInterviewerPrivateInfo","POST"));
        endpoints.put(API.UpdateInterviewerBaseDetail,new ApiEndpoint("/job/user/updateInterviewerBaseDetail","POST"));
        endpoints.put(API.UpdateInterviewerCompany,new ApiEndpoint("/job/user/updateInterviewerCompany","POST"));
        endpoints.put(API.UpdateInterviewerJobInfo,new ApiEndpoint("/job/user/updateInterviewerJobInfo","POST"));
        endpoints.put(API.RemoveInterviewerJobInfo,new ApiEndpoint("/job/user/removeInterviewerJobInfo","POST"));
        endpoints.put(API.UpdateInterviewerCareer,new ApiEndpoint("/job/user/updateInterviewerCareer","POST"));
        endpoints.put(API.RemoveInterviewerCareer,new ApiEndpoint("/job/user/removeInterviewerCareer","POST"));
        endpoints.put(API.SendInterest,new ApiEndpoint("/job/workflow/sendInterest","POST"));
        endpoints.put(API.DenyInterest,new ApiEndpoint("/job/workflow/denyInterest","POST"));
        endpoints.put(API.GetJob,new ApiEndpoint("/job/setting/getJob","POST"));
        endpoints.put(API.GetShareInterviewer,new ApiEndpoint("/job/user/getShareInterviewer","POST"));
        endpoints.put(API.ShareToInterviewer,new ApiEndpoint("/job/workflow/shareToInterviewer","POST"));
        // A new operation needs both a constant in API and a put here. Nothing checks the two
        // against each other, so a missing put only shows when getUrl or getMethod is first called
        // for that constant, as a NullPointerException from the null map value.
        endpoints.put(API.GetRecommendPeopleUrl, new ApiEndpoint("/job/workflow/getRecommendPeopleUrl","POST"));
    }

    /**
     * The constants are plain identifiers with no fields; the path and verb for each one live only
     * in the map above. Their order here differs from the order of the puts, and nothing in this
     * class uses ordinal values, so reordering them changes no URL or verb.
     */
    public enum API {
        CheckVersion,Login,CheckAccount,Register,CheckInviteCode,FindBackPwd,GetImageUploadToken,
        GetVideoUploadToken,ApplyInterview,GetStates,UpdateSkypeAccount,ApplicantConfirmInterview,
        ApplicantCancelInterview,InterviewSuccess,RecInterviewerSuccess,InterviewTrouble,ResumeConfirmed,ResumeRefused,
        GetTopics,AddTopic,GetComments,SendComment,SendPraise,GetUserDetail,UpdateUserInfo,UpdateApplicantExtInfo,
        GetMessageGroup,GetMessageDetail,SendMessage,GetInterviewerList,GetInterviewerInfo,
        UploadActionLog,AutoLogin,GetImageUploadTokenByReg,GetApplyApplicant,GetAppointApplicant,
        GetConfirmingApplicant,GetInterviewApplicantInfo,ApplyApplicantInterview,CancelApplicantInterview,
        InterviewerInterviewTrouble,InterviewerInterviewSuccess,RecApplicantSuccess,RegisterDevice,
        UpdateApplicantVideo,UpdateMsgNewCount,GetAllAppointApplicant,GetSystemMessageGroup,ApplyToInterviewer,
        GetInterviewFeedbackList,UpdateAcceptInterview,UpdateCanApplyTime,GetApplicantInterviewRecord,
        GetRecommendDetail,InterviewerSendInvite,InterviewerSendOffer,GetInterviewOfferDetail,
        AcceptInterviewOffer,DenyInterviewOffer,ApplyToApplicant,ReApplyToApplicant,GetFeedback,
        GetInterviewOfferPreview,ReceivePush,UpdateInterviewerSkypeAccount,UpdateApplicantExpectWork,
        UpdateApplicantBaseDetail,UpdateApplicantApp,RemoveApplicantApp,UpdateEducation,RemoveEducation,
        UpdateApplicantCareer,RemoveApplicantCareer,UpdateApplicantSelfIntro,RegisterApplicant,RegisterInterviewer,
        UpdateInterviewerPrivateInfo,UpdateInterviewerBaseDetail,UpdateInterviewerCompany,UpdateInterviewerJobInfo,
        RemoveInterviewerJobInfo,UpdateInterviewerCareer,RemoveInterviewerCareer,SendInterest,DenyInterest,GetJob,
        GetShareInterviewer, ShareToInterviewer,GetRecommendPeopleUrl
    }

    /**
     * An immutable pair of a path and an HTTP verb. It is private, so instances are only created
     * in the static block, and the outer class reads the package-private final fields directly.
     * The verb is stored as a free string and is not checked against any set of allowed values.
     */
    private static class ApiEndpoint {
        /**
         * The path is joined straight onto the host string with no separator. A path without a
         * leading slash would therefore run into the host name.
         */
        final String url;
        final String method;
        public ApiEndpoint(String url,String method){
            this.url = url;
            this.method = method;
        }

    }

    public static String getUrl(API api) {
        // The host is joined here on every call rather than stored in each entry. The system
        // property job.server points it at another server; every path keeps its leading slash.
        return System.getProperty("job.server", "https://www.jobserver.example") + endpoints.get(api).url;
    }

    /**
     * Returns the verb stored for the constant, which is POST for every entry in the static block.
     * A null argument, or a constant with no entry, makes endpoints.get return null, and reading
     * its method field then throws NullPointerException.
     */
    public static String getMethod(API api) {
        return endpoints.get(api).method;
    }
}
