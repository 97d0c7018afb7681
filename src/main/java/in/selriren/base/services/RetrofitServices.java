/*
 * Declares the Retrofit HTTP endpoints the app calls, each returning an unexecuted Call that the
 * caller runs with execute or enqueue. Paths are relative to the base URL set on the Retrofit
 * instance, and their placeholders are filled from int or String arguments. Calls that act for a
 * signed-in student send a token in the jauth header, while login, OTP, password recovery and
 * change, update check and logout calls send none. Bean results are produced by the converter
 * registered on that instance, and ResponseBody hands back the raw body. Several parameters named
 * Vo carry a whole value object as one String that the caller builds.
 */
package in.selriren.base.services;

import in.selriren.base.beans.ChapterListResponse;
import in.selriren.base.beans.CourseListResponse;
import in.selriren.base.beans.ForgotPasswordResponse;
import in.selriren.base.beans.MasterTestListResponse;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.SplashResponse;
import in.selriren.base.beans.StudentResponse;
import in.selriren.base.beans.SubjectListResponse;
import in.selriren.base.beans.SubmitMockTestResponse;
import in.selriren.base.beans.TestQuestionsResponse;
import in.selriren.base.beans.TopStudentList;
import in.selriren.base.beans.TopicListResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitServices {

    @GET("login/getStudentByLoginId/{loginId}")
    Call<ForgotPasswordResponse> getPassword(@Path("loginId") String loginId);

    /**
     * Both ids become path segments, so notificationType is sent as a plain integer with no
     * checking here.
     */
    @GET("login/sendPassword/{studentId}/{notificationType}")
    Call<ResponseBody> sendPassword(@Path("studentId") int studentId, @Path("notificationType") int notificationType);

    /**
     * Any number of file parts go in one multipart request, while the mail description travels as
     * the mailLogsVo query string rather than as a part, so it is URL-encoded into the request
     * line.
     */
    @Multipart
    @POST("login/sendLogMail")
    Call<ResponseBody> sendTrunkMultiPart(@Part List<MultipartBody.Part> filePart, @Query("mailLogsVo") String mailVo);

    /**
     * Each caller supplies the Content-Type header value on these catalogue lookups; nothing in
     * this declaration fixes it.
     */
    @GET("course/getSubscriptions")
    Call<List<CourseListResponse>> getCourseList(@Header("jauth") String JAuth, @Header("Content-Type") String contentType);

    @GET("subject/getByCourse/{courseId}")
    Call<List<SubjectListResponse>> getSubjectList(@Header("jauth") String JAuth, @Header("Content-Type") String contentType, @Path("courseId") int courseId);

    @GET("chapter/getByCourseAndSubject/{courseId}/{subjectId}")
    Call<List<ChapterListResponse>> getChapterList(@Header("jauth") String JAuth, @Header("Content-Type") String contentType, @Path("courseId") int courseId, @Path("subjectId") int subjectId);

    @GET("topic/getByChapter/{chapterId}")
    Call<List<TopicListResponse>> getTopicList(@Header("jauth") String JAuth, @Header("Content-Type") String contentType, @Path("chapterId") int chapterId);


    @GET("report/getRank/{testId}")
    Call<TopStudentList> getTopStudents(@Header("jauth") String JAuth, @Header("Content-Type") String contentType, @Path("testId") int testId);

    @GET("mtest/testStartLogs/{testId}")
    Call<ResponseBody> testStartLog(@Header("jauth") String JAuth, @Path("testId") int testId);

    /**
     * Device width and height are sent as path segments next to the test and question ids.
     */
    @GET("mtest/getQuestionImageByMockTestAndQuestionId/{testId}/{questionId}/{deviceWidth}/{deviceHeight}")
    Call<QuestionMobileVo> getQuestionImage(@Header("jauth") String JAuth, @Path("testId") int testId, @Path("questionId") int questionId, @Path("deviceWidth") int deviceWidth, @Path("deviceHeight") int deviceHeight);

    @GET("mtest/getAttemptedTestByStudentId")
    Call<List<MasterTestListResponse>> getAttemptedTestList(@Header("jauth") String JAuth);

    @GET("mtest/getByStudentId")
    Call<List<MasterTestListResponse>> getMockList(@Header("jauth") String JAuth);

    @GET("mtest/getQuestionsById/{mockTestId}/{deviceWidth}/{deviceHeight}")
    Call<TestQuestionsResponse> getMockTestQuestions(@Header("jauth") String JAuth, @Path("mockTestId") int testId, @Path("deviceWidth") int deviceWidth, @Path("deviceHeight") int deviceHeight);

    /**
     * isAttempted is an int path segment, while isMobile is a boolean appended as a query
     * parameter and rendered as true or false.
     */
    @GET("mtest/getMockTestQuestionsForWeb/{testId}/{deviceWidth}/{deviceHeight}/{isAttempted}")
    Call<TestQuestionsResponse> getAttemptedTestQuestions(@Header("jauth") String JAuth, @Path("testId") int testId, @Path("deviceWidth") int deviceWidth, @Path("deviceHeight") int deviceHeight, @Path("isAttempted") int isAttempted, @Query("isMobile") boolean isMobile);

    @GET("student/getById")
    Call<StudentResponse> getUserInfo(@Header("jauth") String authentication);

    /**
     * The body is read as a String, which needs a converter on the Retrofit instance that can
     * produce String.
     */
    @GET("mtest/getUpdatedTestPassword/{testId}")
    Call<String> getUpdatedTestPassword(@Header("jauth") String JAuth, @Path("testId") int testId);

    @GET("login/checkAppUpdate/{organizationId}")
    Call<SplashResponse> getVersion(@Path("organizationId") int organizationId);

    /**
     * Form-encoded post in which testResult and studentId are both sent as String fields, unlike
     * the int ids used in paths elsewhere.
     */
    @FormUrlEncoded
    @POST("mtest/submitTestResult")
    Call<SubmitMockTestResponse> submitMockTest(@Header("jauth") String JAuth, @Header("Content-Type") String contentType, @Field("testResult") String testResult, @Field("studentId") String studentId);

    /**
     * Same shape as submitMockTest but without studentId and on the testmgmt path.
     */
    @FormUrlEncoded
    @POST("testmgmt/submitResult")
    Call<SubmitMockTestResponse> submitPracticeTest(@Header("jauth") String JAuth, @Header("Content-Type") String contentType, @Field("testResult") String testResult);

    /**
     * Here device width and height are form fields, not path segments as in the mock-test question
     * calls.
     */
    @FormUrlEncoded
    @POST("testmgmt/get")
    Call<TestQuestionsResponse> getPracticeQuestions(@Header("jauth") String JAuth, @Header("Content-Type") String contentType, @Field("practiceTestDataVo") String practiceTestDataVo, @Field("deviceWidth") int deviceWidth, @Field("deviceHeight") int deviceHeight);

    @FormUrlEncoded
    @POST("login/generateOtp")
    Call<ResponseBody> generateOTP(@Header("Content-Type") String contentType, @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("login/processOtpAuthentication")
    Call<StudentResponse> loginByOTP(@Header("Content-Type") String contentType, @Field("mobile") String mobile, @Field("otp") String otp);

    @FormUrlEncoded
    @POST("login/processLoginAuthentication")
    Call<StudentResponse> loginByStudentId(@Header("Content-Type") String contentType, @Field("loginId") String loginId, @Field("password") String password);

    @FormUrlEncoded
    @POST("login/processGAuth")
    Call<StudentResponse> loginByGoogle(@Header("Content-Type") String contentType, @Field("userEmail") String userEmail, @Field("fullName") String fullName);

    /**
     * newPassword and cnfPassword are both posted, and this declaration does not check that they
     * match.
     */
    @FormUrlEncoded
    @POST("login/updatePassword")
    Call<ResponseBody> changePassword(@Header("Content-Type") String contentType, @Field("newPassword") String newPassword, @Field("cnfPassword") String cnfPassword, @Field("studentId") String studentId);

    @FormUrlEncoded
    @POST("student/updateProfile")
    Call<StudentResponse> updateUserInfo(@Header("Content-Type") String contentType, @Header("jauth") String JAuth, @Field("studentVo") String studentVo);

    @FormUrlEncoded
    @POST("student/updateProfileImage")
    Call<ResponseBody> updateProfileImage(@Header("Content-Type") String contentType, @Header("jauth") String JAuth, @Field("studentVo") String studentVo);

    /**
     * Posts with no body and no jauth header; the login id is an int here, while getPassword takes
     * it as a String.
     */
    @POST("logout/{loginId}")
    Call<ResponseBody> logout(@Path("loginId") int loginId);

    /**
     * testId goes in the query string here, not in the path as in testStartLog.
     */
    @POST("mtest/saveTestLogs")
    Call<ResponseBody> saveTestLogs(@Header("jauth") String JAuth, @Query("testId") int testId);

    /**
     * The activities text is URL-encoded into the query string together with testId, and the reply
     * is read as a String.
     */
    @POST("mtest/saveAndroidActivity")
    Call<String> setTestActivities(@Header("jauth") String JAuth, @Query("activities") String activity, @Query("testId") int testId);

}
