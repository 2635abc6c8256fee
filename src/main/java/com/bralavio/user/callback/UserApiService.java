package com.bralavio.user.callback;

import d.a.l;

import com.bralavio.user.Base.ApiResponse;

import e.b0;
import e.d0;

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
    l<ApiResponse> loginByPhone(@Body b0 body);

    /**
     * 授权登录
     */
    @POST("appAuthlogin")
    l<ApiResponse> loginByAppAuth(@Body b0 body);

    /**
     * 获取验证码
     */
    @POST("getVerificationCodeV1")
    l<ApiResponse> getVerificationCode(@Body b0 body);

    /**
     * 绑定手机号
     */
    @POST("bindPhoneV1")
    l<ApiResponse> bindPhone(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 保存 APP 用户信息
     */
    @POST("saveAppUserInfo")
    l<ApiResponse> saveAppUserInfo(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 检查版本更新
     */
    @POST("version")
    l<ApiResponse> checkVersion(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 获取首页信息
     */
    @POST("getHomePageInfo")
    l<ApiResponse> getHomePageInfo(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * Retrofit leaves a null accessToken out of the query string rather than sending it empty. The
     * server route carries V2 while the method name does not; the path string alone decides which
     * version is called.
     */
    @POST("recentV2")
    l<ApiResponse> getRecentList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("bindMaster")
    l<ApiResponse> bindMaster(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 获取用户信息
     */
    @POST("getMyInfo")
    l<ApiResponse> getUserInfo(@Query("accessToken") String accessToken);

    /**
     * 获取用户知识图谱
     */
    @POST("knowledgeAtlas")
    l<ApiResponse> getKnowledgeAtlas(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 获取知识图谱下的知识点
     */
    @POST("knowledgeDetails")
    l<ApiResponse> getKnowledgeDetails(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("answeredProblemList")
    l<ApiResponse> getAnsweredProblemList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 获取未答疑问题列表
     */
    @POST("unAnsweredProblemList")
    l<ApiResponse> getUnansweredProblemList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("answeredProblemKnowHow")
    l<ApiResponse> getAnsweredProblemKnowHow(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 获取答过的问题集合
     */
    @POST("answerList")
    l<ApiResponse> getAnswerList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 答过的问题筛选条件
     */
    @POST("answerFilterCondition")
    l<ApiResponse> getAnswerFilterCondition(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getAtlasPoints")
    l<ApiResponse> getAtlasPoints(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 设置推送提醒接口
     */
    @POST("setPushRemind")
    l<ApiResponse> setPushRemind(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 查询推送记录接口
     */
    @POST("findPushRecords")
    l<ApiResponse> findPushRecords(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * With no leading slash, this path is appended after the base URL's own path. A leading slash
     * would discard that path and resolve from the host root instead.
     */
    @POST("service/getServiceRecords")
    l<ApiResponse> getServiceRecords(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is an absolute URL, so Retrofit uses it as is and skips the base URL. Changing the base
     * URL does not move this call or any other absolute-URL call in this interface; each one has
     * to be edited separately.
     */
    @POST("https://api.edu-service.example/sz/api/common/common/onlineSendMessage")
    l<ApiResponse> sendOnlineMessage(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 获取未读消息数量
     */
    @POST("https://api.edu-service.example/sz/api/common/common/onlineNoReadMessageSum")
    l<ApiResponse> getUnreadMessageCount(@Query("accessToken") String accessToken);

    /**
     * 获取消息列表
     */
    @POST("https://api.edu-service.example/sz/api/common/common/onlineMessages")
    l<ApiResponse> getOnlineMessages(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 获取系统消息数量
     */
    @POST("getSystemMessageNum")
    l<ApiResponse> getSystemMessageCount(@Query("accessToken") String accessToken);

    /**
     * This absolute URL belongs to the parent/integral group. The other integral calls are also
     * absolute and bypass the base URL the same way.
     */
    @POST("https://api.edu-service.example/sz/api/parent/integral/integralList")
    l<ApiResponse> getIntegralList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 把消息设置为已读
     */
    @POST("https://api.edu-service.example/sz/api/common/common/setMessagesRead")
    l<ApiResponse> setMessagesRead(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("shareMsgAddIntegral")
    l<ApiResponse> addShareMsgIntegral(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("calendarLessonFeedback")
    l<ApiResponse> getCalendarLessonFeedback(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 查询日历-已答问题信息
     */
    @POST("calendarAnsweredProblem")
    l<ApiResponse> getCalendarAnsweredProblems(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 查询日历-追踪信息
     */
    @POST("calendarTrack")
    l<ApiResponse> getCalendarTrack(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getOrgTeacherAssessment")
    l<ApiResponse> getOrgTeacherAssessment(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 查询批改老师评价
     */
    @POST("getCorrectTeacherAssessment")
    l<ApiResponse> getCorrectTeacherAssessment(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("assessOrgTeacher")
    l<ApiResponse> assessOrgTeacher(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("learningSituationHistory")
    l<ApiResponse> getLearningSituationHistory(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * The path ends in New while the method name does not. Only the path string reaches the
     * server.
     */
    @POST("learningSituationDetailNew")
    l<ApiResponse> getLearningSituationDetail(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("lessonFeedbackList")
    l<ApiResponse> getLessonFeedbackList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getCourseAssessment")
    l<ApiResponse> getCourseAssessment(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * The method name says update while the route says up. Keep the path exactly as written.
     */
    @POST("upCourseAssessment")
    l<ApiResponse> updateCourseAssessment(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("lessonFeedbackDetails")
    l<ApiResponse> getLessonFeedbackDetails(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 申请换老师
     */
    @POST("applyChangeTeacher")
    l<ApiResponse> applyChangeTeacher(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 确认老师接口
     */
    @POST("confirmTeacher")
    l<ApiResponse> confirmTeacher(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 获取批改作业详情
     */
    @POST("correctDetailV5")
    l<ApiResponse> getCorrectDetail(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 问题回看的相似题版本接口
     */
    @POST("problemReviewSimilarVersion")
    l<ApiResponse> getProblemReviewSimilarVersion(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 年级接口
     */
    @POST("getGradeList")
    l<ApiResponse> getGradeList(@Query("accessToken") String accessToken);

    @POST("homeworkToSmarttimePicture")
    l<ApiResponse> convertHomeworkToSmartTimePicture(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("childSmarttimeList")
    l<ApiResponse> getChildSmartTimeList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 删除智能小报图片
     */
    @POST("deleteSmartTimePhoto")
    l<ApiResponse> deleteSmartTimePhoto(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 冲刺试卷接口
     */
    @POST("getCustomizedSprintPaperV2")
    l<ApiResponse> getCustomizedSprintPaper(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("findProblemPictureDetail")
    l<ApiResponse> getProblemPictureDetail(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("beginPictureCorrection")
    l<ApiResponse> beginPictureCorrection(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("learningSituationAbstract")
    l<ApiResponse> getLearningSituationAbstract(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("learningGrowthReportNotifyResultSave")
    l<ApiResponse> saveLearningGrowthReportNotifyResult(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 智能小报作业列表
     */
    @POST("api/student/student/homework/searchList/0")
    l<ApiResponse> searchStudentHomeworks(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 智能小报问题列表
     */
    @POST("api/student/student/problem/searchList/0")
    l<ApiResponse> searchStudentProblems(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * The trailing /0 is a fixed part of the route, not a filled-in parameter, so every call sends
     * the same literal path.
     */
    @POST("api/student/student/schoolmateCircle/searchList/0")
    l<ApiResponse> searchSchoolmateCircles(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 智能小报-删除问题
     */
    @POST("api/student/student/problem/delete/0")
    l<ApiResponse> deleteStudentProblem(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 智能小报-问题详情
     */
    @POST("api/student/student/problem/details/0")
    l<ApiResponse> getStudentProblemDetails(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 智能小报-删除作业
     */
    @POST("api/student/student/homework/delete/0")
    l<ApiResponse> deleteStudentHomework(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 智能小报-作业详情
     */
    @POST("api/student/student/homework/details/0")
    l<ApiResponse> getStudentHomeworkDetails(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 智能小报-删除动态
     */
    @POST("api/student/student/smarttime/delete/0")
    l<ApiResponse> deleteStudentSmartTime(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("api/student/student/like/likeCircle/0")
    l<ApiResponse> likeCircle(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 智能小报-动态列表
     */
    @POST("api/student/student/smarttime/searchList/0")
    l<ApiResponse> searchStudentSmartTimes(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a relative path under the student prefix. It is resolved against the same base URL
     * as the top-level routes.
     */
    @POST("api/student/student/upMyInfo")
    l<ApiResponse> updateStudentInfo(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 获取我的钱包信息
     */
    @POST("walletInfo")
    l<ApiResponse> getWalletInfo(@Query("accessToken") String accessToken);

    /**
     * 获取钱包收支明细列表
     */
    @POST("walletFlowList")
    l<ApiResponse> getWalletFlowList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 支付接口
     */
    @POST("payOrder")
    l<ApiResponse> payOrder(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 充值接口
     */
    @POST("topUp")
    l<ApiResponse> topUp(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("walletBankList")
    l<ApiResponse> getWalletBankList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 添加银行卡
     */
    @POST("addBankCard")
    l<ApiResponse> addBankCard(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 支持的银行卡信息
     */
    @POST("supportBankList")
    l<ApiResponse> getSupportBankList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 申请提现
     */
    @POST("withdraw")
    l<ApiResponse> withdraw(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 学习成长报告接口
     */
    @POST("learningGrowthReportV2")
    l<ApiResponse> getLearningGrowthReport(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 月度学习成长报告接口
     */
    @POST("learningGrowthReportForMonthV2")
    l<ApiResponse> getLearningGrowthMonthlyReport(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("sendVagueImgRemind")
    l<ApiResponse> sendVagueImgRemind(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("rectifyCourseName")
    l<ApiResponse> rectifyCourseName(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is appended under the service/ segment of the base URL path.
     */
    @POST("service/findZybServiceList")
    l<ApiResponse> findZybServiceList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a relative path under api/zyb/zyb, resolved against the base URL.
     */
    @POST("api/zyb/zyb/saveEvaluate")
    l<ApiResponse> saveZybEvaluate(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getPeiyouBookUnit")
    l<ApiResponse> getPeiyouBookUnits(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a token-only POST with no body parameter, so Retrofit sends an empty request body.
     */
    @POST("getChildAndLibList")
    l<ApiResponse> getChildAndLibList(@Query("accessToken") String accessToken);

    @POST("bindVipLibV2")
    l<ApiResponse> bindVipLib(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getLibListV1")
    l<ApiResponse> getLibList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * The streaming mark hands the response body over without reading it into memory first.
     * Reading it then does network I/O on whichever thread reads, and the caller must close it.
     * The full address comes from each call; if it is absolute, the base URL is ignored.
     */
    @GET
    @Streaming
    l<d0> downloadFileStream(@Url String fileUrl);

    /**
     * This is a token-only POST, so the request body is empty.
     */
    @POST("cleanAppBadge")
    l<ApiResponse> cleanAppBadge(@Query("accessToken") String accessToken);

    @POST("submitCorrectHomework")
    l<ApiResponse> submitCorrectHomework(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getExerciseAudioList")
    l<ApiResponse> getExerciseAudioList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("recordPlayedAudio")
    l<ApiResponse> recordPlayedAudio(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getCourseAudioList")
    l<ApiResponse> getCourseAudioList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getPeiyouBookVersion")
    l<ApiResponse> getPeiyouBookVersion(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a token-only POST with an empty request body.
     */
    @POST("getChildEasemobList")
    l<ApiResponse> getChildEasemobList(@Query("accessToken") String accessToken);

    @POST("wrongQuestionKnowledgeListV4")
    l<ApiResponse> getWrongQuestionKnowledgeList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getPrintingList")
    l<ApiResponse> getPrintingList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("modifyPrinting")
    l<ApiResponse> modifyPrinting(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("positionJoin")
    l<ApiResponse> joinPosition(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("newSwipeQrCode")
    l<ApiResponse> generateSwipeQrCode(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("wrongQuestionKnowModuleListV3")
    l<ApiResponse> getWrongQuestionModuleList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getSecondUnitInfo")
    l<ApiResponse> getSecondUnitInfo(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getBookFileInfo")
    l<ApiResponse> getBookFileInfo(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("generateWrongQuestionPdf")
    l<ApiResponse> generateWrongQuestionPdf(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("wrongBookQuestionListV6")
    l<ApiResponse> getWrongBookQuestionList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getQuestionProvince")
    l<ApiResponse> getQuestionProvinces(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getQuestionArea")
    l<ApiResponse> getQuestionAreas(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getQuestionVersion")
    l<ApiResponse> getQuestionVersion(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getQuestionCity")
    l<ApiResponse> getQuestionCities(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getQuestionYear")
    l<ApiResponse> getQuestionYears(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getRealQuestionInfoV2")
    l<ApiResponse> getRealQuestionInfo(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("weeklySynchronousTrainQuestionListV2")
    l<ApiResponse> getWeeklySynchronousTrainQuestionList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("trainRecommendQuestionListV5")
    l<ApiResponse> getTrainRecommendQuestionList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 识别结果查询
     */
    @POST("recognitionResult")
    l<ApiResponse> getRecognitionResult(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This route and the unversioned one below are separate server routes. The two methods are not
     * interchangeable even though their names mean much the same.
     */
    @POST("wrongBookQuestionDeleteV2")
    l<ApiResponse> deleteWrongBookQuestion(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is the unversioned counterpart of the V2 delete route above, kept as its own method.
     */
    @POST("wrongBookQuestionDelete")
    l<ApiResponse> removeWrongBookQuestion(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("findCompositionContent")
    l<ApiResponse> findCompositionContent(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("regeneratePrinting")
    l<ApiResponse> regeneratePrinting(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * The path must match the server route character for character. The method name differs from
     * the path, so trace this call by its path string.
     */
    @POST("untieDerver")
    l<ApiResponse> unbindServer(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("upMyChildInfoV1")
    l<ApiResponse> updateMyChildInfo(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 课程表
     */
    @POST("courseTimeTable")
    l<ApiResponse> getCourseTimeTable(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("weeklyReportHistory")
    l<ApiResponse> getWeeklyReportHistory(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("orgTeacherDetail")
    l<ApiResponse> getOrgTeacherDetail(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * The path is sent with exactly this casing, including the capital R in RefundInfo.
     */
    @POST("api/parents/oneToOne/RefundInfo")
    l<ApiResponse> getOneToOneRefundInfo(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getSchoolList")
    l<ApiResponse> getSchoolList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("monthlyReportHistory")
    l<ApiResponse> getMonthlyReportHistory(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a token-only POST with an empty request body.
     */
    @POST("cancelRole")
    l<ApiResponse> cancelRole(@Query("accessToken") String accessToken);

    @POST("homeworkHistory")
    l<ApiResponse> getHomeworkHistory(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("addParentsRoleV1")
    l<ApiResponse> addParentsRole(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("parentsRoleList")
    l<ApiResponse> getParentsRoleList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("untieParentsRole")
    l<ApiResponse> unbindParentsRole(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 学生获取我的信息
     */
    @POST("api/student/student/getMyInfo")
    l<ApiResponse> getStudentInfo(@Query("accessToken") String accessToken);

    @POST("homeworkList")
    l<ApiResponse> getHomeworkList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 学生历史任务
     */
    @POST("findHistoryHomeworkTaskV2")
    l<ApiResponse> getHistoryHomeworkTasks(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * 学生当日任务
     */
    @POST("findTodayHomeworkTaskV2")
    l<ApiResponse> findTodayHomeworkTasks(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getAudioRecordList")
    l<ApiResponse> getAudioRecordList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("payCommuService")
    l<ApiResponse> payCommuService(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a relative path under the teacher prefix; it is the only call here that uses that
     * prefix.
     */
    @POST("api/teacher/zyb/inform")
    l<ApiResponse> informZybTeacher(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is absolute under the common/common group, like the message calls.
     */
    @POST("https://api.edu-service.example/sz/api/common/common/getOssfsTokenFileExt")
    l<ApiResponse> getOssfsTokenFileExt(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This route sits under the service/ prefix. The top-level payVIPNew route further down is a
     * different endpoint.
     */
    @POST("service/payVIP")
    l<ApiResponse> payVip(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("bookList")
    l<ApiResponse> getBookList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("applyOrderRefund")
    l<ApiResponse> applyOrderRefund(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is absolute, and V2 sits in the middle of the path rather than at the end.
     */
    @POST("https://api.edu-service.example/sz/api/kmt/homeworkCorrect/V2/calculateAI")
    l<ApiResponse> calculateHomeworkCorrectAi(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("wrongQuestionHistoryList")
    l<ApiResponse> getWrongQuestionHistoryList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a relative path under the student prefix and is separate from the parent password
     * routes.
     */
    @POST("api/student/student/upPassword")
    l<ApiResponse> updateStudentPassword(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getMyChildInfo")
    l<ApiResponse> getMyChildInfo(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * passwordReset, resetPassword, passwordModify and passwordCheck are four separate routes.
     * Renaming one method must not change another's path.
     */
    @POST("passwordReset")
    l<ApiResponse> passwordReset(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("unbindVipLibV1")
    l<ApiResponse> unbindVipLib(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("delChild")
    l<ApiResponse> deleteChild(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is absolute under the parent/integral group, so it is unaffected by the base URL.
     */
    @POST("https://api.edu-service.example/sz/api/parent/integral/lotteryDraw")
    l<ApiResponse> lotteryDraw(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("delPrinting")
    l<ApiResponse> deletePrinting(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This route is distinct from passwordReset above, even though the words are the same in
     * reverse order.
     */
    @POST("resetPassword")
    l<ApiResponse> resetPassword(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a top-level route, distinct from service/payVIP; the two go to different server
     * paths.
     */
    @POST("payVIPNew")
    l<ApiResponse> payVipNew(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("homeworkReportV5")
    l<ApiResponse> getHomeworkReport(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("assessCorrectTeacher")
    l<ApiResponse> assessCorrectTeacher(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("lessonGroupServiceManager")
    l<ApiResponse> getLessonGroupServiceManager(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("codeExchange")
    l<ApiResponse> exchangeCode(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("cancelApplication")
    l<ApiResponse> cancelApplication(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("myOrdersInfo")
    l<ApiResponse> getMyOrdersInfo(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("orgTeacherUnbundling")
    l<ApiResponse> unbindOrgTeacher(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("lessonServiceManager")
    l<ApiResponse> getLessonServiceManager(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is appended under the service/ segment, alongside findZybServiceList.
     */
    @POST("service/findZybVipList")
    l<ApiResponse> findZybVipList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("homeworkHistoryTask")
    l<ApiResponse> getHomeworkHistoryTask(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("service/calculateValidInterval")
    l<ApiResponse> calculateValidInterval(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("assessment")
    l<ApiResponse> submitAssessment(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This call has no streaming mark, unlike the download above, so Retrofit buffers the whole
     * body in memory before delivering it. No token is attached, so the URL passed in must carry
     * everything the target needs.
     */
    @GET
    l<d0> getLocation(@Url String url);

    @POST("renewDefaultInfo")
    l<ApiResponse> getRenewDefaultInfo(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("applyCourseTime")
    l<ApiResponse> applyCourseTime(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("getStudentCourseData")
    l<ApiResponse> getStudentCourseData(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is absolute under parent/integral/award, sharing that prefix with the two exchange
     * calls below.
     */
    @POST("https://api.edu-service.example/sz/api/parent/integral/award/awardRecordList")
    l<ApiResponse> getAwardRecordList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is absolute and token-only, so the request body is empty. The token travels in the
     * query string.
     */
    @POST("https://api.edu-service.example/sz/api/user/logout")
    l<ApiResponse> logout(@Query("accessToken") String accessToken);

    @POST("bindConch")
    l<ApiResponse> bindConch(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("confirmOrderRefund")
    l<ApiResponse> confirmOrderRefund(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is absolute under parent/integral/award.
     */
    @POST("https://api.edu-service.example/sz/api/parent/integral/award/getExchangeHomeInfo")
    l<ApiResponse> getExchangeHomeInfo(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("swipePadLogin")
    l<ApiResponse> swipePadLogin(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is absolute under parent/integral/award.
     */
    @POST("https://api.edu-service.example/sz/api/parent/integral/award/exchangeAward")
    l<ApiResponse> exchangeAward(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a separate route from the two reset calls.
     */
    @POST("passwordModify")
    l<ApiResponse> passwordModify(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is absolute under the common/common group. Its path does not follow the base URL.
     */
    @POST("https://api.edu-service.example/sz/api/common/common/updateXinGeToken")
    l<ApiResponse> updateXinGeToken(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("addChildV1")
    l<ApiResponse> addChild(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("againChooseLib")
    l<ApiResponse> againChooseLib(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is absolute under parent/integral and is not resolved against the base URL.
     */
    @POST("https://api.edu-service.example/sz/api/parent/integral/mergeJigsaw")
    l<ApiResponse> mergeJigsaw(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("childBookList")
    l<ApiResponse> getChildBookList(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("commuDefaultInfo")
    l<ApiResponse> getCommuDefaultInfo(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This call has no accessToken query parameter, unlike every other call here except the login
     * calls. The request carries only what is in the body.
     */
    @POST("getNewPhotoList")
    l<ApiResponse> getNewPhotoList(@Body b0 body);

    @POST("superScholarLessonFeedbackDetails")
    l<ApiResponse> getSuperScholarLessonFeedbackDetails(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("queryAssessment")
    l<ApiResponse> queryAssessment(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * This is a separate route from the reset and modify calls.
     */
    @POST("passwordCheck")
    l<ApiResponse> passwordCheck(@Query("accessToken") String accessToken, @Body b0 body);

    @POST("findPhaseTestList")
    l<ApiResponse> findPhaseTestList(@Query("accessToken") String accessToken, @Body b0 body);

    /**
     * Like the phone and auth logins, this is sent without a token. Unlike them, it lives under
     * the student path prefix rather than at the top level.
     */
    @POST("api/student/student/login")
    l<ApiResponse> studentLogin(@Body b0 body);

}
