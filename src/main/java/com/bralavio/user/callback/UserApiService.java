/*
 * Declares, for Retrofit, the HTTP calls the app makes to its backend, with one abstract method
 * per endpoint. Retrofit.create turns the interface into a proxy. Each call returns a cold
 * Observable that sends the request only when subscribed, and sends it again on every new
 * subscription. Almost every method is a POST whose path is resolved against the Retrofit base
 * URL, carries the session token as the accessToken query parameter, and sends a caller-built
 * RequestBody unchanged. The reply is converted to ApiResponse. A few methods instead use absolute
 * URLs, take no token or body, or return the raw ResponseBody.
 */
package com.bralavio.user.callback;

import io.reactivex.Observable;

import com.bralavio.user.Base.ApiResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit接口定义
 * 统一管理所有API请求
 */
public interface UserApiService {

    /**
     * 通过手机号登录
     */
    @POST("phoneLoginV1")
    Observable<ApiResponse> loginByPhone(@Body RequestBody body);

    /**
     * 授权登录
     */
    @POST("appAuthlogin")
    Observable<ApiResponse> loginByAppAuth(@Body RequestBody body);

    /**
     * 获取验证码
     */
    @POST("getVerificationCodeV1")
    Observable<ApiResponse> getVerificationCode(@Body RequestBody body);

    /**
     * 绑定手机号
     */
    @POST("bindPhoneV1")
    Observable<ApiResponse> bindPhone(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 保存 APP 用户信息
     */
    @POST("saveAppUserInfo")
    Observable<ApiResponse> saveAppUserInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 检查版本更新
     */
    @POST("version")
    Observable<ApiResponse> checkVersion(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 获取首页信息
     */
    @POST("getHomePageInfo")
    Observable<ApiResponse> getHomePageInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's path rather than
     * replacing it. Retrofit requires a base URL ending in a slash, so for a base path /x/ this
     * call targets /x/recentV2.
     */
    @POST("recentV2")
    Observable<ApiResponse> getRecentList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * Retrofit adds accessToken as a percent-encoded query parameter on every call that declares
     * it. A null token drops the parameter entirely rather than sending an empty value, so the
     * server sees no token at all.
     */
    @POST("bindMaster")
    Observable<ApiResponse> bindMaster(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 获取用户信息
     */
    @POST("getMyInfo")
    Observable<ApiResponse> getUserInfo(@Query("accessToken") String accessToken);

    /**
     * 获取用户知识图谱
     */
    @POST("knowledgeAtlas")
    Observable<ApiResponse> getKnowledgeAtlas(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 获取知识图谱下的知识点
     */
    @POST("knowledgeDetails")
    Observable<ApiResponse> getKnowledgeDetails(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The RequestBody is written to the wire exactly as given, with its own media type, and no
     * converter touches it. The caller therefore builds the payload bytes and content type itself,
     * and nothing in this signature checks which fields the endpoint expects.
     */
    @POST("answeredProblemList")
    Observable<ApiResponse> getAnsweredProblemList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 获取未答疑问题列表
     */
    @POST("unAnsweredProblemList")
    Observable<ApiResponse> getUnansweredProblemList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("answeredProblemKnowHow")
    Observable<ApiResponse> getAnsweredProblemKnowHow(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 获取答过的问题集合
     */
    @POST("answerList")
    Observable<ApiResponse> getAnswerList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 答过的问题筛选条件
     */
    @POST("answerFilterCondition")
    Observable<ApiResponse> getAnswerFilterCondition(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getAtlasPoints")
    Observable<ApiResponse> getAtlasPoints(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 设置推送提醒接口
     */
    @POST("setPushRemind")
    Observable<ApiResponse> setPushRemind(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 查询推送记录接口
     */
    @POST("findPushRecords")
    Observable<ApiResponse> findPushRecords(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The "service/" prefix is only part of the relative path. It is resolved under the base URL
     * like the bare names above, so this call goes to the same host with one extra path segment.
     */
    @POST("service/getServiceRecords")
    Observable<ApiResponse> getServiceRecords(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("https://api.edu-service.example/sz/api/common/common/onlineSendMessage")
    Observable<ApiResponse> sendOnlineMessage(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 获取未读消息数量
     */
    @POST("https://api.edu-service.example/sz/api/common/common/onlineNoReadMessageSum")
    Observable<ApiResponse> getUnreadMessageCount(@Query("accessToken") String accessToken);

    /**
     * 获取消息列表
     */
    @POST("https://api.edu-service.example/sz/api/common/common/onlineMessages")
    Observable<ApiResponse> getOnlineMessages(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 获取系统消息数量
     */
    @POST("getSystemMessageNum")
    Observable<ApiResponse> getSystemMessageCount(@Query("accessToken") String accessToken);

    /**
     * The same absolute-URL rule applies as for the messaging calls above. This request ignores
     * the configured base URL, while the token is still sent as a query parameter and the body is
     * sent unchanged.
     */
    @POST("https://api.edu-service.example/sz/api/parent/integral/integralList")
    Observable<ApiResponse> getIntegralList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 把消息设置为已读
     */
    @POST("https://api.edu-service.example/sz/api/common/common/setMessagesRead")
    Observable<ApiResponse> setMessagesRead(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * Each reply typed ApiResponse is produced by whatever converter factory the Retrofit instance
     * registers. Retrofit parses a method's annotations when that method is first invoked (unless
     * eager validation is on), so a missing converter or a bad annotation fails at that first
     * call, not at compile time.
     */
    @POST("shareMsgAddIntegral")
    Observable<ApiResponse> addShareMsgIntegral(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * With Retrofit's RxJava 2 call adapter, an HTTP status outside 200–299 arrives as onError
     * with an HttpException. A subscriber therefore gets onNext only for successful statuses, and
     * any failure the server encodes inside the ApiResponse body still comes through onNext.
     */
    @POST("calendarLessonFeedback")
    Observable<ApiResponse> getCalendarLessonFeedback(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * This method has the same parameter shape as calendarLessonFeedback above and differs only in
     * its path string. Retrofit cannot tell the two apart by signature, so the path is the only
     * thing that decides which endpoint is hit.
     */
    @POST("getFeedback")
    Observable<ApiResponse> getFeedback(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 查询日历-已答问题信息
     */
    @POST("calendarAnsweredProblem")
    Observable<ApiResponse> getCalendarAnsweredProblems(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 查询日历-追踪信息
     */
    @POST("calendarTrack")
    Observable<ApiResponse> getCalendarTrack(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getOrgTeacherAssessment")
    Observable<ApiResponse> getOrgTeacherAssessment(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 查询批改老师评价
     */
    @POST("getCorrectTeacherAssessment")
    Observable<ApiResponse> getCorrectTeacherAssessment(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("assessOrgTeacher")
    Observable<ApiResponse> assessOrgTeacher(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The Java name here matches its path; the next method drops the path's "New" suffix. When
     * matching calls to server routes, go by the annotation string rather than the method name.
     */
    @POST("learningSituationHistory")
    Observable<ApiResponse> getLearningSituationHistory(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The path carries the suffix "New" while the method name does not. Retrofit sends only the
     * annotation string, so renaming the method changes nothing on the wire, but editing the path
     * does.
     */
    @POST("learningSituationDetailNew")
    Observable<ApiResponse> getLearningSituationDetail(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("lessonFeedbackList")
    Observable<ApiResponse> getLessonFeedbackList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getCourseAssessment")
    Observable<ApiResponse> getCourseAssessment(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The path "upCourseAssessment" differs from the method name updateCourseAssessment. Any
     * server-side lookup has to use the path as written here.
     */
    @POST("upCourseAssessment")
    Observable<ApiResponse> updateCourseAssessment(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * With the RxJava 2 adapter, each of these Observables emits at most one item and then
     * completes. Disposing the subscription before the reply arrives cancels the underlying OkHttp
     * call, so a screen that disposes early simply never sees the result.
     */
    @POST("lessonFeedbackDetails")
    Observable<ApiResponse> getLessonFeedbackDetails(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 申请换老师
     */
    @POST("applyChangeTeacher")
    Observable<ApiResponse> applyChangeTeacher(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 确认老师接口
     */
    @POST("confirmTeacher")
    Observable<ApiResponse> confirmTeacher(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 获取批改作业详情
     */
    @POST("correctDetailV5")
    Observable<ApiResponse> getCorrectDetail(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 问题回看的相似题版本接口
     */
    @POST("problemReviewSimilarVersion")
    Observable<ApiResponse> getProblemReviewSimilarVersion(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 年级接口
     */
    @POST("getGradeList")
    Observable<ApiResponse> getGradeList(@Query("accessToken") String accessToken);

    /**
     * Retrofit sends the annotation string exactly, including its case. The path's "Smarttime"
     * spelling, not the method's "SmartTime", is what reaches the server.
     */
    @POST("homeworkToSmarttimePicture")
    Observable<ApiResponse> convertHomeworkToSmartTimePicture(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("childSmarttimeList")
    Observable<ApiResponse> getChildSmartTimeList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 删除智能小报图片
     */
    @POST("deleteSmartTimePhoto")
    Observable<ApiResponse> deleteSmartTimePhoto(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 批改时删除作业图片
     */
    @POST("delHomeworkPicture")
    Observable<ApiResponse> removeHomeworkPicture(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 冲刺试卷接口
     */
    @POST("getCustomizedSprintPaperV2")
    Observable<ApiResponse> getCustomizedSprintPaper(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The path begins with "find" while the method name begins with "get". The path string alone
     * determines the request.
     */
    @POST("findProblemPictureDetail")
    Observable<ApiResponse> getProblemPictureDetail(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("beginPictureCorrection")
    Observable<ApiResponse> beginPictureCorrection(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("learningSituationAbstract")
    Observable<ApiResponse> getLearningSituationAbstract(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("learningGrowthReportNotifyResultSave")
    Observable<ApiResponse> saveLearningGrowthReportNotifyResult(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 智能小报作业列表
     */
    @POST("api/student/student/homework/searchList/0")
    Observable<ApiResponse> searchStudentHomeworks(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 智能小报问题列表
     */
    @POST("api/student/student/problem/searchList/0")
    Observable<ApiResponse> searchStudentProblems(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("api/student/student/schoolmateCircle/searchList/0")
    Observable<ApiResponse> searchSchoolmateCircles(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 智能小报-删除问题
     */
    @POST("api/student/student/problem/delete/0")
    Observable<ApiResponse> deleteStudentProblem(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 智能小报-问题详情
     */
    @POST("api/student/student/problem/details/0")
    Observable<ApiResponse> getStudentProblemDetails(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 智能小报-删除作业
     */
    @POST("api/student/student/homework/delete/0")
    Observable<ApiResponse> deleteStudentHomework(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 智能小报-作业详情
     */
    @POST("api/student/student/homework/details/0")
    Observable<ApiResponse> getStudentHomeworkDetails(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 智能小报-删除动态
     */
    @POST("api/student/student/smarttime/delete/0")
    Observable<ApiResponse> deleteStudentSmartTime(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * Paths under "api/student/student/" are relative like the short names above. They resolve
     * beneath the same base URL path, so a base URL change moves this group and the top-level
     * endpoints together.
     */
    @POST("api/student/student/like/likeCircle/0")
    Observable<ApiResponse> likeCircle(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 智能小报-动态列表
     */
    @POST("api/student/student/smarttime/searchList/0")
    Observable<ApiResponse> searchStudentSmartTimes(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The path ends in "upMyInfo" although the method is named updateStudentInfo. The reading
     * counterpart getStudentInfo uses a separate path under the same prefix and takes no body.
     */
    @POST("api/student/student/upMyInfo")
    Observable<ApiResponse> updateStudentInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 获取我的钱包信息
     */
    @POST("walletInfo")
    Observable<ApiResponse> getWalletInfo(@Query("accessToken") String accessToken);

    /**
     * 获取钱包收支明细列表
     */
    @POST("walletFlowList")
    Observable<ApiResponse> getWalletFlowList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 支付接口
     */
    @POST("payOrder")
    Observable<ApiResponse> payOrder(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 充值接口
     */
    @POST("topUp")
    Observable<ApiResponse> topUp(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("walletBankList")
    Observable<ApiResponse> getWalletBankList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 添加银行卡
     */
    @POST("addBankCard")
    Observable<ApiResponse> addBankCard(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 支持的银行卡信息
     */
    @POST("supportBankList")
    Observable<ApiResponse> getSupportBankList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 申请提现
     */
    @POST("withdraw")
    Observable<ApiResponse> withdraw(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 学习成长报告接口
     */
    @POST("learningGrowthReportV2")
    Observable<ApiResponse> getLearningGrowthReport(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 月度学习成长报告接口
     */
    @POST("learningGrowthReportForMonthV2")
    Observable<ApiResponse> getLearningGrowthMonthlyReport(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("sendVagueImgRemind")
    Observable<ApiResponse> sendVagueImgRemind(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("rectifyCourseName")
    Observable<ApiResponse> rectifyCourseName(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("service/findZybServiceList")
    Observable<ApiResponse> findZybServiceList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("api/zyb/zyb/saveEvaluate")
    Observable<ApiResponse> saveZybEvaluate(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getPeiyouBookUnit")
    Observable<ApiResponse> getPeiyouBookUnits(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getChildAndLibList")
    Observable<ApiResponse> getChildAndLibList(@Query("accessToken") String accessToken);

    /**
     * The path ends in "V2" but the method name has no version. Any other version of this endpoint
     * would need its own annotation and cannot be reached through this method.
     */
    @POST("bindVipLibV2")
    Observable<ApiResponse> bindVipLib(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getLibListV1")
    Observable<ApiResponse> getLibList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @GET
    @Streaming
    Observable<ResponseBody> downloadFileStream(@Url String fileUrl);

    @POST("cleanAppBadge")
    Observable<ApiResponse> cleanAppBadge(@Query("accessToken") String accessToken);

    @POST("submitCorrectHomework")
    Observable<ApiResponse> submitCorrectHomework(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getExerciseAudioList")
    Observable<ApiResponse> getExerciseAudioList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("recordPlayedAudio")
    Observable<ApiResponse> recordPlayedAudio(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getCourseAudioList")
    Observable<ApiResponse> getCourseAudioList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getPeiyouBookVersion")
    Observable<ApiResponse> getPeiyouBookVersion(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * This call takes only the token, and Retrofit fills the POST with an empty body. Its reply is
     * still converted to ApiResponse like the calls with bodies.
     */
    @POST("getChildEasemobList")
    Observable<ApiResponse> getChildEasemobList(@Query("accessToken") String accessToken);

    /**
     * The wrong-question paths carry different version suffixes (V4 here, V3 and V6 below). Each
     * suffix is a separate endpoint string, so changing one does not change the others.
     */
    @POST("wrongQuestionKnowledgeListV4")
    Observable<ApiResponse> getWrongQuestionKnowledgeList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getPrintingList")
    Observable<ApiResponse> getPrintingList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("modifyPrinting")
    Observable<ApiResponse> modifyPrinting(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("positionJoin")
    Observable<ApiResponse> joinPosition(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("newSwipeQrCode")
    Observable<ApiResponse> generateSwipeQrCode(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("wrongQuestionKnowModuleListV3")
    Observable<ApiResponse> getWrongQuestionModuleList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getSecondUnitInfo")
    Observable<ApiResponse> getSecondUnitInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getBookFileInfo")
    Observable<ApiResponse> getBookFileInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("generateWrongQuestionPdf")
    Observable<ApiResponse> generateWrongQuestionPdf(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("wrongBookQuestionListV6")
    Observable<ApiResponse> getWrongBookQuestionList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The getQuestion calls from here through getQuestionYears share the same token-plus-body
     * shape and differ only in path. The caller chooses which list it gets by which method it
     * calls and what its body contains.
     */
    @POST("getQuestionProvince")
    Observable<ApiResponse> getQuestionProvinces(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getQuestionArea")
    Observable<ApiResponse> getQuestionAreas(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getQuestionVersion")
    Observable<ApiResponse> getQuestionVersion(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getQuestionCity")
    Observable<ApiResponse> getQuestionCities(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getQuestionYear")
    Observable<ApiResponse> getQuestionYears(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getRealQuestionInfoV2")
    Observable<ApiResponse> getRealQuestionInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("weeklySynchronousTrainQuestionListV2")
    Observable<ApiResponse> getWeeklySynchronousTrainQuestionList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("trainRecommendQuestionListV5")
    Observable<ApiResponse> getTrainRecommendQuestionList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 识别结果查询
     */
    @POST("recognitionResult")
    Observable<ApiResponse> getRecognitionResult(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The same deletion appears twice: this method posts to the V2 path and
     * removeWrongBookQuestion posts to the unversioned one. They are separate endpoints, and each
     * method always reaches only its own path.
     */
    @POST("wrongBookQuestionDeleteV2")
    Observable<ApiResponse> deleteWrongBookQuestion(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("wrongBookQuestionDelete")
    Observable<ApiResponse> removeWrongBookQuestion(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("findCompositionContent")
    Observable<ApiResponse> findCompositionContent(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("regeneratePrinting")
    Observable<ApiResponse> regeneratePrinting(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The path is "untieDerver" as written, and the method name unbindServer does not change what
     * is sent. Correcting the spelling in the annotation would send requests to a different path.
     */
    @POST("untieDerver")
    Observable<ApiResponse> unbindServer(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("upMyChildInfoV1")
    Observable<ApiResponse> updateMyChildInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 课程表
     */
    @POST("courseTimeTable")
    Observable<ApiResponse> getCourseTimeTable(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("weeklyReportHistory")
    Observable<ApiResponse> getWeeklyReportHistory(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("orgTeacherDetail")
    Observable<ApiResponse> getOrgTeacherDetail(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * The segment "RefundInfo" starts with an upper-case letter. Retrofit sends it verbatim, after
     * the relative "api/parents/oneToOne/" prefix.
     */
    @POST("api/parents/oneToOne/RefundInfo")
    Observable<ApiResponse> getOneToOneRefundInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getSchoolList")
    Observable<ApiResponse> getSchoolList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("monthlyReportHistory")
    Observable<ApiResponse> getMonthlyReportHistory(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * There is no body, so the POST is sent empty and the accessToken query parameter carries all
     * the request data.
     */
    @POST("cancelRole")
    Observable<ApiResponse> cancelRole(@Query("accessToken") String accessToken);

    @POST("homeworkHistory")
    Observable<ApiResponse> getHomeworkHistory(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("addParentsRoleV1")
    Observable<ApiResponse> addParentsRole(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("parentsRoleList")
    Observable<ApiResponse> getParentsRoleList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("untieParentsRole")
    Observable<ApiResponse> unbindParentsRole(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 学生获取我的信息
     */
    @POST("api/student/student/getMyInfo")
    Observable<ApiResponse> getStudentInfo(@Query("accessToken") String accessToken);

    @POST("homeworkList")
    Observable<ApiResponse> getHomeworkList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 学生历史任务
     */
    @POST("findHistoryHomeworkTaskV2")
    Observable<ApiResponse> getHistoryHomeworkTasks(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * 学生当日任务
     */
    @POST("findTodayHomeworkTaskV2")
    Observable<ApiResponse> findTodayHomeworkTasks(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getAudioRecordList")
    Observable<ApiResponse> getAudioRecordList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("payCommuService")
    Observable<ApiResponse> payCommuService(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("api/teacher/zyb/inform")
    Observable<ApiResponse> informZybTeacher(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * This call uses an absolute URL, so it bypasses the base URL, yet its reply goes through the
     * same ApiResponse conversion as the relative calls. The token is appended as a query
     * parameter as usual.
     */
    @POST("https://api.edu-service.example/sz/api/common/common/getOssfsTokenFileExt")
    Observable<ApiResponse> getOssfsTokenFileExt(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * This method posts to "service/payVIP", while payVipNew further down posts to "payVIPNew" at
     * the top level. They share a signature, so only the chosen method decides which endpoint is
     * charged.
     */
    @POST("service/payVIP")
    Observable<ApiResponse> payVip(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("bookList")
    Observable<ApiResponse> getBookList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("applyOrderRefund")
    Observable<ApiResponse> applyOrderRefund(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * This is another absolute URL. Its mixed-case segments "V2" and "calculateAI" are sent
     * exactly as written, independent of the base URL.
     */
    @POST("https://api.edu-service.example/sz/api/kmt/homeworkCorrect/V2/calculateAI")
    Observable<ApiResponse> calculateHomeworkCorrectAi(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("wrongQuestionHistoryList")
    Observable<ApiResponse> getWrongQuestionHistoryList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("api/student/student/upPassword")
    Observable<ApiResponse> updateStudentPassword(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getMyChildInfo")
    Observable<ApiResponse> getMyChildInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * passwordReset here and resetPassword below are different paths with identical parameters, as
     * are passwordModify and passwordCheck. Swapping one method for another changes which endpoint
     * receives the body.
     */
    @POST("passwordReset")
    Observable<ApiResponse> passwordReset(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("unbindVipLibV1")
    Observable<ApiResponse> unbindVipLib(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("delChild")
    Observable<ApiResponse> deleteChild(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("https://api.edu-service.example/sz/api/parent/integral/lotteryDraw")
    Observable<ApiResponse> lotteryDraw(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("delPrinting")
    Observable<ApiResponse> deletePrinting(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("resetPassword")
    Observable<ApiResponse> resetPassword(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("payVIPNew")
    Observable<ApiResponse> payVipNew(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("homeworkReportV5")
    Observable<ApiResponse> getHomeworkReport(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("assessCorrectTeacher")
    Observable<ApiResponse> assessCorrectTeacher(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("lessonGroupServiceManager")
    Observable<ApiResponse> getLessonGroupServiceManager(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("codeExchange")
    Observable<ApiResponse> exchangeCode(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("cancelApplication")
    Observable<ApiResponse> cancelApplication(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("myOrdersInfo")
    Observable<ApiResponse> getMyOrdersInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("orgTeacherUnbundling")
    Observable<ApiResponse> unbindOrgTeacher(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("lessonServiceManager")
    Observable<ApiResponse> getLessonServiceManager(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("service/findZybVipList")
    Observable<ApiResponse> findZybVipList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("homeworkHistoryTask")
    Observable<ApiResponse> getHomeworkHistoryTask(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("service/calculateValidInterval")
    Observable<ApiResponse> calculateValidInterval(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("assessment")
    Observable<ApiResponse> submitAssessment(@Query("accessToken") String accessToken, @Body RequestBody body);

    @GET
    Observable<ResponseBody> getLocation(@Url String url);

    @POST("renewDefaultInfo")
    Observable<ApiResponse> getRenewDefaultInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("applyCourseTime")
    Observable<ApiResponse> applyCourseTime(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("getStudentCourseData")
    Observable<ApiResponse> getStudentCourseData(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("https://api.edu-service.example/sz/api/parent/integral/award/awardRecordList")
    Observable<ApiResponse> getAwardRecordList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("https://api.edu-service.example/sz/api/user/logout")
    Observable<ApiResponse> logout(@Query("accessToken") String accessToken);

    @POST("bindConch")
    Observable<ApiResponse> bindConch(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("confirmOrderRefund")
    Observable<ApiResponse> confirmOrderRefund(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("https://api.edu-service.example/sz/api/parent/integral/award/getExchangeHomeInfo")
    Observable<ApiResponse> getExchangeHomeInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("swipePadLogin")
    Observable<ApiResponse> swipePadLogin(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("https://api.edu-service.example/sz/api/parent/integral/award/exchangeAward")
    Observable<ApiResponse> exchangeAward(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("passwordModify")
    Observable<ApiResponse> passwordModify(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("https://api.edu-service.example/sz/api/common/common/updateXinGeToken")
    Observable<ApiResponse> updateXinGeToken(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("addChildV1")
    Observable<ApiResponse> addChild(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("againChooseLib")
    Observable<ApiResponse> againChooseLib(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("https://api.edu-service.example/sz/api/parent/integral/mergeJigsaw")
    Observable<ApiResponse> mergeJigsaw(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("childBookList")
    Observable<ApiResponse> getChildBookList(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("commuDefaultInfo")
    Observable<ApiResponse> getCommuDefaultInfo(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * Unlike its neighbours, this call takes no accessToken parameter, so the request carries only
     * the body. Any identification the endpoint needs has to be inside that body.
     */
    @POST("getNewPhotoList")
    Observable<ApiResponse> getNewPhotoList(@Body RequestBody body);

    @POST("superScholarLessonFeedbackDetails")
    Observable<ApiResponse> getSuperScholarLessonFeedbackDetails(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("queryAssessment")
    Observable<ApiResponse> queryAssessment(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("passwordCheck")
    Observable<ApiResponse> passwordCheck(@Query("accessToken") String accessToken, @Body RequestBody body);

    @POST("findPhaseTestList")
    Observable<ApiResponse> findPhaseTestList(@Query("accessToken") String accessToken, @Body RequestBody body);

    /**
     * Like the login calls at the top, this sends only the body and no accessToken query
     * parameter, so it can be made before any token is held. The relative "api/student/student/"
     * path resolves under the base URL.
     */
    @POST("api/student/student/login")
    Observable<ApiResponse> studentLogin(@Body RequestBody body);

}
