// Stand-in exam server (not part of the app): the endpoints, the grading and the in-memory state.
package examserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import examserver.Data.Chapter;
import examserver.Data.Course;
import examserver.Data.Question;
import examserver.Data.Student;
import examserver.Data.Subject;
import examserver.Data.Test;
import examserver.ExamServer.Part;
import examserver.ExamServer.Reply;
import examserver.ExamServer.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Api {
    private static final byte[] PASSWORD_KEY = "PLACEHOLDER_KEY0".getBytes(StandardCharsets.US_ASCII);
    private static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
    private static final long OTP_VALID_MILLIS = 10 * 60 * 1000;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private final LocalDateTime started = LocalDateTime.now();
    private final List<Route> routes = new ArrayList<>();

    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<Integer, List<Integer>> practiceSets = new HashMap<>();
    private final List<Attempt> attempts = new ArrayList<>();
    private int nextPracticeId = 9001;
    private int uploads;

    Api(Data data) {
        this.data = data;
        route("GET login/checkAppUpdate/*", false, this::checkAppUpdate);
        route("POST login/processLoginAuthentication", false, this::login);
        route("POST login/generateOtp", false, this::generateOtp);
        route("POST login/processOtpAuthentication", false, this::otpLogin);
        route("POST login/processGAuth", false, this::googleLogin);
        route("GET login/getStudentByLoginId/*", false, this::studentByLoginId);
        route("GET login/sendPassword/*/*", false, this::sendPassword);
        route("POST login/updatePassword", false, this::updatePassword);
        route("POST logout/*", false, this::logout);
        route("POST login/sendLogMail", false, this::sendLogMail);
        route("GET course/getSubscriptions", true, this::courses);
        route("GET subject/getByCourse/*", true, this::subjects);
        route("GET chapter/getByCourseAndSubject/*/*", true, this::chapters);
        route("GET topic/getByChapter/*", true, this::topics);
        route("POST testmgmt/get", true, this::practiceQuestions);
        route("POST testmgmt/submitResult", true, this::submitPractice);
        route("GET mtest/getByStudentId", true, this::mockList);
        route("POST mtest/saveAndroidActivity", true, this::saveActivity);
        route("GET mtest/getQuestionsById/*/*/*", true, this::mockQuestions);
        route("POST mtest/saveTestLogs", true, this::saveTestLogs);
        route("GET mtest/testStartLogs/*", true, this::testStartLogs);
        route("GET mtest/getQuestionImageByMockTestAndQuestionId/*/*/*/*", true, this::questionImage);
        route("GET mtest/getUpdatedTestPassword/*", true, this::testPassword);
        route("POST mtest/submitTestResult", true, this::submitMock);
        route("GET mtest/getAttemptedTestByStudentId", true, this::attemptedList);
        route("GET mtest/getMockTestQuestionsForWeb/*/*/*/*", true, this::attemptedQuestions);
        route("GET report/getRank/*", true, this::rank);
        route("GET student/getById", true, this::userInfo);
        route("POST student/updateProfile", true, this::updateProfile);
        route("POST student/updateProfileImage", true, this::updateProfileImage);
    }

    /** Finds the route; an endpoint that needs jauth answers 302 with no Location to an unknown or revoked token. */
    synchronized Reply handle(Request q) throws Exception {
        for (Route route : routes) {
            if (route.matches(q)) {
                Student student = null;
                if (route.needsToken) {
                    Integer id = q.jauth == null ? null : tokens.get(q.jauth);
                    if (id == null) {
                        return Reply.status(302);
                    }
                    student = studentById(id);
                }
                return route.endpoint.answer(q, student);
            }
        }
        return Reply.status(404);
    }

    // ---- login and account

    private Reply checkAppUpdate(Request q, Student none) {
        if (q.intPath(2) != data.organization.id) {
            return Reply.status(404);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("version", data.organization.version);
        m.put("url", data.organization.url);
        return json(m);
    }

    private Reply login(Request q, Student none) throws Exception {
        Student s = find(data.students, x -> x.loginId.equals(trim(q.field("loginId"))));
        String password = q.field("password");
        if (s == null || password == null || !(password.equals(s.password) || password.equals(encrypt(s.password)))) {
            return Reply.status(401);
        }
        return loggedIn(s);
    }

    private Reply generateOtp(Request q, Student none) {
        String mobile = trim(q.field("mobile"));
        Student s = find(data.students, x -> x.mobileNumber.equals(mobile));
        if (s == null) {
            return Reply.status(404);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, new Otp(code, System.currentTimeMillis() + OTP_VALID_MILLIS));
        ExamServer.log("OTP " + mobile + " " + code);
        return Reply.text("OTP sent");
    }

    private Reply otpLogin(Request q, Student none) throws Exception {
        String mobile = trim(q.field("mobile"));
        Otp otp = otps.get(mobile);
        Student s = find(data.students, x -> x.mobileNumber.equals(mobile));
        if (s == null || otp == null || otp.expiresAt < System.currentTimeMillis() || !otp.code.equals(trim(q.field("otp")))) {
            return Reply.status(401);
        }
        otps.remove(mobile);
        return loggedIn(s);
    }

    private Reply googleLogin(Request q, Student none) throws Exception {
        String email = trim(q.field("userEmail"));
        Student s = find(data.students, x -> !x.emailAddress.isEmpty() && x.emailAddress.equalsIgnoreCase(email));
        return s == null ? Reply.status(401) : loggedIn(s);
    }

    /** Every login rotates the student's token: the older one is revoked, a login is never refused for it. */
    private Reply loggedIn(Student s) throws Exception {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.values().removeIf(id -> id == s.id);
        tokens.put(token.toString(), s.id);
        return json(studentResponse(s, token.toString()));
    }

    private Reply studentByLoginId(Request q, Student none) {
        Student s = find(data.students, x -> x.loginId.equals(q.path.get(2)));
        if (s == null) {
            return Reply.status(404);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("validMobileNumber", validMobile(s));
        m.put("validEmail", validEmail(s));
        return json(m);
    }

    private Reply sendPassword(Request q, Student none) {
        Student s = studentById(q.intPath(2));
        int channel = q.intPath(3);
        if (s == null || (channel == 0 && !validMobile(s)) || (channel == 1 && !validEmail(s))) {
            return Reply.status(404);
        }
        if (channel != 0 && channel != 1) {
            return Reply.status(400);
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        s.password = password.toString();
        s.passwordAutoGenerated = true;
        ExamServer.log("PASSWORD " + s.loginId + " " + s.password);
        return Reply.text("Password sent to " + (channel == 0 ? s.mobileNumber : s.emailAddress));
    }

    private Reply updatePassword(Request q, Student none) {
        Student s;
        try {
            s = studentById(q.intField("studentId"));
        } catch (RuntimeException e) {
            s = null;
        }
        if (s == null) {
            return Reply.status(401);
        }
        String password = q.field("newPassword");
        if (password == null || !password.equals(q.field("cnfPassword")) || password.length() < 6 || password.length() > 20) {
            return Reply.status(400);
        }
        s.password = password;
        s.passwordAutoGenerated = false;
        return Reply.text("Password changed");
    }

    private Reply logout(Request q, Student none) {
        Student s = studentById(q.intPath(1));
        if (s == null) {
            return Reply.status(404);
        }
        tokens.values().removeIf(id -> id == s.id);
        return Reply.text("Logged out");
    }

    private Reply sendLogMail(Request q, Student none) throws IOException {
        String mailLogs = q.field("mailLogsVo");
        if (mailLogs == null || q.files.isEmpty()) {
            return Reply.status(400);
        }
        Path dir = ExamServer.stateDir.resolve("uploads").resolve(System.currentTimeMillis() + "-" + ++uploads);
        Files.createDirectories(dir);
        Files.write(dir.resolve("mailLogsVo.json"), mailLogs.getBytes(StandardCharsets.UTF_8));
        int n = 0;
        for (Part part : q.files) {
            String name = Paths.get(part.fileName.isEmpty() ? "file" : part.fileName).getFileName().toString();
            Files.write(dir.resolve(++n + "-" + name), part.content);
        }
        ExamServer.log("UPLOAD " + dir + " " + mailLogs);
        return Reply.text("SUCCESS");
    }

    // ---- profile

    private Reply userInfo(Request q, Student s) {
        return json(studentResponse(s, q.jauth));
    }

    private Reply updateProfile(Request q, Student s) {
        JsonObject vo = gson.fromJson(q.field("studentVo"), JsonObject.class);
        s.firstName = stringOr(vo, "firstName", s.firstName);
        s.lastName = stringOr(vo, "lastName", s.lastName);
        s.emailAddress = stringOr(vo, "emailAddress", s.emailAddress);
        s.mobileNumber = stringOr(vo, "mobileNumber", s.mobileNumber);
        return json(studentResponse(s, q.jauth));
    }

    private Reply updateProfileImage(Request q, Student s) {
        JsonObject vo = gson.fromJson(q.field("studentVo"), JsonObject.class);
        String image = stringOr(vo, "profileImage", null);
        if (image == null) {
            return Reply.status(400);
        }
        s.profileImage = image;
        return Reply.text("Profile image saved");
    }

    // ---- practice tests

    private Reply courses(Request q, Student s) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Course c : data.courses) {
            if (s.courseIds.contains(c.id)) {
                list.add(idName(c.id, c.name));
            }
        }
        return json(list);
    }

    private Reply subjects(Request q, Student s) {
        List<Map<String, Object>> list = new ArrayList<>();
        Course course = find(data.courses, c -> c.id == q.intPath(2));
        if (course != null) {
            for (Subject subject : course.subjects) {
                list.add(idName(subject.id, subject.name));
            }
        }
        return json(list);
    }

    private Reply chapters(Request q, Student s) {
        List<Map<String, Object>> list = new ArrayList<>();
        Course course = find(data.courses, c -> c.id == q.intPath(2));
        Subject subject = course == null ? null : find(course.subjects, x -> x.id == q.intPath(3));
        if (subject != null) {
            for (Chapter chapter : subject.chapters) {
                list.add(idName(chapter.id, chapter.name));
            }
        }
        return json(list);
    }

    private Reply topics(Request q, Student s) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Course course : data.courses) {
            for (Subject subject : course.subjects) {
                for (Chapter chapter : subject.chapters) {
                    if (chapter.id == q.intPath(2)) {
                        for (Data.Topic topic : chapter.topics) {
                            list.add(idName(topic.id, topic.name));
                        }
                    }
                }
            }
        }
        return json(list);
    }

    /** Every question matching the non-zero ids of the posted PracticeTestVo, in data order. */
    private Reply practiceQuestions(Request q, Student s) throws IOException {
        PracticeTestVo vo = gson.fromJson(q.field("practiceTestDataVo"), PracticeTestVo.class);
        boolean anyChapter = vo.chapterId != null && vo.chapterId.stream().anyMatch(id -> id != 0);
        List<Integer> ids = new ArrayList<>();
        for (Question question : data.questions) {
            if ((vo.courseId == 0 || question.courseId == vo.courseId)
                    && (vo.subjectId == 0 || question.subjectId == vo.subjectId)
                    && (!anyChapter || vo.chapterId.contains(question.chapterId))
                    && (vo.topicId == 0 || question.topicId == vo.topicId)) {
                ids.add(question.id);
            }
        }
        if (ids.isEmpty()) {
            return Reply.status(204);
        }
        int id = nextPracticeId++;
        practiceSets.put(id, ids);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", "Practice Test");
        m.put("numberOfQuestions", ids.size());
        m.put("questionMobileVos", questionVos(ids, q.intField("deviceWidth"), q.intField("deviceHeight"), true));
        return json(m);
    }

    private Reply submitPractice(Request q, Student s) {
        TestResultRequest result = gson.fromJson(q.field("testResult"), TestResultRequest.class);
        List<Integer> ids = practiceSets.get(result.testId);
        if (ids == null) {
            return Reply.status(404);
        }
        Attempt attempt = grade(s, result, ids, false, 0);
        attempts.add(attempt);
        return json(submitResponse(attempt, false));
    }

    // ---- mock and class practice tests

    private Reply mockList(Request q, Student s) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Test test : data.tests) {
            if (test.studentIds.contains(s.id) && attemptOf(s, test.id) == null) {
                Map<String, Object> m = testSummary(test);
                m.put("startTime", test.startsInMinutes > 0 ? startOf(test).format(ExamServer.DATE_TIME) : null);
                m.put("password", test.password);
                list.add(m);
            }
        }
        return json(list);
    }

    private Reply mockQuestions(Request q, Student s) throws IOException {
        Test test = assignedTest(s, q.intPath(2));
        if (test == null) {
            return Reply.status(404);
        }
        if (attemptOf(s, test.id) != null) {
            return Reply.status(406);
        }
        Map<String, Object> m = testSummary(test);
        m.put("partial", test.partial);
        m.put("timeLeftForStartExam", Math.max(0, Duration.between(LocalDateTime.now(), startOf(test)).getSeconds()));
        m.put("wifiName", data.organization.wifiName);
        m.put("wifiPassword", data.organization.wifiPassword);
        m.put("wifiNames", data.organization.wifiNames);
        m.put("questionMobileVos", questionVos(test.questionIds, q.intPath(3), q.intPath(4), false));
        return json(m);
    }

    private Reply saveActivity(Request q, Student s) {
        ExamServer.log("ACTIVITY " + s.loginId + " test " + q.field("testId") + " " + q.field("activities").replace("\n", " | "));
        return Reply.status(200);
    }

    private Reply saveTestLogs(Request q, Student s) {
        ExamServer.log("TEST_DOWNLOADED " + s.loginId + " test " + q.field("testId"));
        return Reply.status(200);
    }

    private Reply testStartLogs(Request q, Student s) {
        ExamServer.log("TEST_STARTED " + s.loginId + " test " + q.path.get(2));
        return Reply.status(200);
    }

    /** A question of a practice set, of an assigned test, or of an attempted one (answer review). */
    private Reply questionImage(Request q, Student s) throws IOException {
        int testId = q.intPath(2);
        int questionId = q.intPath(3);
        Test test = assignedTest(s, testId);
        List<Integer> ids = test != null ? test.questionIds : practiceSets.get(testId);
        if (ids == null || !ids.contains(questionId)) {
            return Reply.status(404);
        }
        return json(questionVo(question(questionId), q.intPath(4), q.intPath(5), true));
    }

    /** Plain text, empty when the test has no password. */
    private Reply testPassword(Request q, Student s) {
        Test test = assignedTest(s, q.intPath(2));
        if (test == null) {
            return Reply.status(404);
        }
        return Reply.text(test.password == null ? "" : test.password);
    }

    private Reply submitMock(Request q, Student s) throws IOException {
        if (!String.valueOf(s.id).equals(trim(q.field("studentId")))) {
            return Reply.status(401);
        }
        TestResultRequest result = gson.fromJson(q.field("testResult"), TestResultRequest.class);
        Test test = assignedTest(s, result.testId);
        if (test == null) {
            return Reply.status(404);
        }
        if (attemptOf(s, test.id) != null) {
            return Reply.status(406);
        }
        Attempt attempt = grade(s, result, test.questionIds, test.partial, test.bonus);
        if (result.logActivity != null) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(result.logActivity))) {
                attempt.activityLog = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            ExamServer.log("ACTIVITY_LOG " + s.loginId + " test " + test.id + " " + attempt.activityLog);
        }
        attempts.add(attempt);
        return json(submitResponse(attempt, test.resultShowHide));
    }

    // ---- results

    private Reply attemptedList(Request q, Student s) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Attempt attempt : attempts) {
            Test test = find(data.tests, t -> t.id == attempt.testId);
            if (attempt.studentId == s.id && test != null && !test.resultShowHide) {
                Map<String, Object> m = testSummary(test);
                putResult(m, attempt);
                m.put("correctAnswer", attempt.correct);
                list.add(m);
            }
        }
        return json(list);
    }

    private Reply attemptedQuestions(Request q, Student s) throws IOException {
        Attempt attempt = attemptOf(s, q.intPath(2));
        Test test = find(data.tests, t -> t.id == q.intPath(2));
        if (attempt == null || test == null) {
            return Reply.status(404);
        }
        List<Map<String, Object>> vos = questionVos(test.questionIds, q.intPath(3), q.intPath(4), false);
        for (Map<String, Object> vo : vos) {
            QuestionResult answer = attempt.results.get((Integer) vo.get("id"));
            boolean[] picks = answer == null || answer.selections == null ? new boolean[0] : answer.selections;
            int typeId = (Integer) vo.get("questionTypeId");
            vo.put("isSolved", attempt.statuses.get((Integer) vo.get("id")) == 2 ? 0 : 1);
            for (int i = 0; i < 4; i++) {
                vo.put("userGivenAnswer" + (char) ('A' + i), typeId != 3 && typeId != 6 && i < picks.length && picks[i] ? 1 : 0);
            }
            String typed = answer == null ? "" : trim(answer.optionSelected);
            vo.put("userSelectedOption", typeId == 3 && !typed.isEmpty() ? Integer.parseInt(typed) + 1 : 0);
            vo.put("numericUserSelectedOption", typeId == 6 && !typed.isEmpty() ? typed : null);
            vo.put("timeTaken", answer == null ? 0 : (int) Math.abs(answer.timeTaken));
            vo.put("isMarked", 0);
        }
        Map<String, Object> m = testSummary(test);
        m.put("partial", test.partial);
        putResult(m, attempt);
        m.put("correctAnswer", (double) attempt.correct);
        m.put("questionMobileVos", vos);
        return json(m);
    }

    /** Kept mock submissions of the test, best score + bonus first; equal totals share a rank. */
    private Reply rank(Request q, Student s) {
        List<Attempt> ranked = new ArrayList<>();
        for (Attempt attempt : attempts) {
            if (attempt.testId == q.intPath(2) && find(data.tests, t -> t.id == attempt.testId) != null) {
                ranked.add(attempt);
            }
        }
        ranked.sort((a, b) -> Double.compare(b.score + b.bonus, a.score + a.bonus));
        List<Map<String, Object>> top = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            Attempt attempt = ranked.get(i);
            boolean tie = i > 0 && ranked.get(i - 1).score + ranked.get(i - 1).bonus == attempt.score + attempt.bonus;
            Student student = studentById(attempt.studentId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rank", tie ? top.get(i - 1).get("rank") : i + 1);
            m.put("studentName", (student.firstName + " " + student.lastName).trim());
            m.put("score", attempt.score + attempt.bonus);
            top.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("topStudents", top);
        return json(m);
    }

    // ---- grading (server-contract §6)

    private Attempt grade(Student s, TestResultRequest result, List<Integer> ids, boolean partial, double bonus) {
        Attempt attempt = new Attempt();
        attempt.studentId = s.id;
        attempt.testId = result.testId;
        attempt.submitted = LocalDateTime.now().format(ExamServer.DATE_TIME);
        attempt.autoSubmit = result.autoSubmit;
        attempt.bonus = bonus;
        if (result.questions != null) {
            for (QuestionResult answer : result.questions) {
                if (ids.contains(answer.questionId)) {
                    attempt.results.put(answer.questionId, answer);
                }
            }
        }
        attempt.total = ids.size();
        for (int id : ids) {
            Question question = question(id);
            QuestionResult answer = attempt.results.get(id);
            int status = status(question, answer, partial);
            if (answer != null && answer.status != status) {
                ExamServer.log("STATUS_MISMATCH " + s.loginId + " test " + result.testId + " question " + id
                        + " app " + answer.status + " server " + status);
            }
            attempt.statuses.put(id, status);
            attempt.outOfScore += question.positiveMark;
            if (status == 1) {
                attempt.correct++;
                attempt.score += question.positiveMark;
            } else if (status == 0) {
                attempt.score -= question.negativeMark;
            } else if (status == 3) {
                attempt.partial++;
                attempt.score += question.positiveMark * (double) letters(answer.selections).length() / question.answer.length();
            } else {
                attempt.unattempted++;
            }
        }
        ExamServer.log("SUBMIT " + s.loginId + " test " + result.testId + " score " + attempt.score + " of " + attempt.outOfScore
                + " correct " + attempt.correct + " partial " + attempt.partial + " unattempted " + attempt.unattempted
                + (attempt.autoSubmit ? " auto" : ""));
        return attempt;
    }

    /** 1 correct, 0 wrong, 2 not attempted, 3 partially correct (only when the test allows it). */
    private static int status(Question question, QuestionResult answer, boolean partial) {
        String typed = answer == null ? "" : trim(answer.optionSelected);
        if (question.questionTypeId == 3) {
            return typed.isEmpty() ? 2 : typed.equals(question.answer) ? 1 : 0;
        }
        if (question.questionTypeId == 6) {
            return typed.isEmpty() ? 2 : numericCorrect(question, typed) ? 1 : 0;
        }
        String picks = answer == null ? "" : letters(answer.selections);
        if (picks.isEmpty()) {
            return 2;
        }
        if (picks.equals(question.answer)) {
            return 1;
        }
        boolean onlyCorrectPicks = picks.chars().allMatch(c -> question.answer.indexOf(c) >= 0);
        boolean enough = question.partialRule != 1 || picks.length() * 100 / question.answer.length() >= 50;
        return partial && onlyCorrectPicks && enough ? 3 : 0;
    }

    private static boolean numericCorrect(Question question, String typed) {
        try {
            double value = Double.parseDouble(typed);
            String[] range = question.numericAnswer.split(",");
            if (range.length == 2) {
                double a = Double.parseDouble(range[0].trim());
                double b = Double.parseDouble(range[1].trim());
                return value >= Math.min(a, b) && value <= Math.max(a, b);
            }
            return Math.abs(Double.parseDouble(range[0].trim()) - value) <= question.numericAnswerDifference + 1e-6;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The picked options A-D as letters in order, e.g. "AC". */
    private static String letters(boolean[] selections) {
        StringBuilder picks = new StringBuilder();
        for (int i = 0; selections != null && i < selections.length && i < 4; i++) {
            if (selections[i]) {
                picks.append((char) ('A' + i));
            }
        }
        return picks.toString();
    }

    // ---- JSON shapes (field names of the app's beans)

    private Map<String, Object> studentResponse(Student s, String jauth) {
        Data.Organization org = find(data.organizations, o -> o.id == s.organizationId);
        if (org == null) {
            org = data.organization;
        }
        Map<String, Object> organization = new LinkedHashMap<>();
        organization.put("id", org.id);
        organization.put("organizationName", org.organizationName);
        organization.put("serverIp", org.serverIp);

        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("jauth", jauth);
        m.put("loginId", s.loginId);
        m.put("password", encrypt(s.password));
        m.put("firstName", s.firstName);
        m.put("lastName", s.lastName);
        m.put("emailAddress", s.emailAddress);
        m.put("mobileNumber", s.mobileNumber);
        m.put("profileImage", s.profileImage);
        m.put("onPrem", s.onPrem);
        m.put("passwordAutoGenerated", s.passwordAutoGenerated);
        m.put("hideFunctionalityIds", org.hideFunctionalityIds);
        m.put("organizationVos", List.of(organization));
        return m;
    }

    private Map<String, Object> testSummary(Test test) {
        int outOf = 0;
        for (int id : test.questionIds) {
            outOf += question(id).positiveMark;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", test.id);
        m.put("name", test.name);
        m.put("durationInMinutes", test.durationInMinutes);
        m.put("numberOfQuestions", test.questionIds.size());
        m.put("strExamDate", startOf(test).format(ExamServer.DATE_TIME));
        m.put("classPracticeTest", test.classPracticeTest);
        m.put("outOfScore", outOf);
        m.put("bonus", test.bonus);
        return m;
    }

    private static void putResult(Map<String, Object> m, Attempt attempt) {
        m.put("strExamDate", attempt.submitted);
        m.put("attemptedQuestions", attempt.total - attempt.unattempted);
        m.put("inCorrectAnswer", attempt.total - attempt.unattempted - attempt.correct - attempt.partial);
        m.put("partialAnswer", attempt.partial);
        m.put("score", attempt.score);
        m.put("outOfScore", attempt.outOfScore);
        m.put("bonus", attempt.bonus);
    }

    private static Map<String, Object> submitResponse(Attempt attempt, boolean resultShowHide) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("testId", attempt.testId);
        m.put("totalQuestions", attempt.total);
        m.put("unAttemptedQuestions", attempt.unattempted);
        m.put("correctAnswers", attempt.correct);
        m.put("partialCorrect", attempt.partial);
        m.put("score", attempt.score);
        m.put("outOfScore", attempt.outOfScore);
        m.put("bonus", attempt.bonus);
        m.put("resultShowHide", resultShowHide);
        return m;
    }

    private List<Map<String, Object>> questionVos(List<Integer> ids, int width, int height, boolean imagesInline) throws IOException {
        List<Map<String, Object>> vos = new ArrayList<>();
        for (int id : ids) {
            vos.add(questionVo(question(id), width, height, imagesInline));
        }
        return vos;
    }

    /**
     * type 1 bodies are PNGs drawn from the text; left out unless imagesInline (the app then fetches them one by one).
     * Solutions of image questions are PNGs too (solutionAvailable 1), of text questions text (0); 2 when there is none.
     */
    private static Map<String, Object> questionVo(Question q, int width, int height, boolean imagesInline) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", q.id);
        m.put("questionTypeId", q.questionTypeId);
        m.put("questionType", q.questionType);
        m.put("type", q.type);
        m.put("question", q.type != 1 ? q.text : imagesInline ? Images.png(q.text, width, height) : null);
        if (q.solution == null) {
            m.put("solutionAvailable", 2);
        } else if (q.type == 1) {
            m.put("solution", Images.png(q.solution, width, height));
            m.put("solutionAvailable", 1);
        } else {
            m.put("solutionText", q.solution);
            m.put("solutionAvailable", 0);
        }
        m.put("section", q.section);
        m.put("groupId", q.groupId);
        m.put("multipleAnswer", q.multipleAnswer);
        m.put("positiveMark", q.positiveMark);
        m.put("negativeMark", q.negativeMark);
        m.put("partialRule", q.partialRule);
        String key = q.questionTypeId == 3 ? String.valueOf((char) ('A' + Integer.parseInt(q.answer)))
                : q.answer == null ? "" : q.answer;
        for (char c = 'A'; c <= 'J'; c++) {
            m.put("answer" + c, key.indexOf(c) >= 0 ? 1 : 0);
        }
        m.put("numericAnswer", q.numericAnswer);
        m.put("numericAnswerDifference", q.numericAnswerDifference);
        return m;
    }

    private static Map<String, Object> idName(int id, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        return m;
    }

    // ---- helpers

    private Reply json(Object body) {
        return Reply.json(gson.toJson(body));
    }

    private static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "Blowfish"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean validMobile(Student s) {
        return s.mobileNumber.matches("[7-9][0-9]{9}");
    }

    private static boolean validEmail(Student s) {
        return s.emailAddress.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String stringOr(JsonObject vo, String key, String fallback) {
        return vo.has(key) && !vo.get(key).isJsonNull() ? vo.get(key).getAsString() : fallback;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static <T> T find(List<T> list, java.util.function.Predicate<T> test) {
        for (T item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    private Student studentById(int id) {
        return find(data.students, s -> s.id == id);
    }

    private Question question(int id) {
        return find(data.questions, q -> q.id == id);
    }

    private Test assignedTest(Student s, int testId) {
        return find(data.tests, t -> t.id == testId && t.studentIds.contains(s.id));
    }

    private Attempt attemptOf(Student s, int testId) {
        return find(attempts, a -> a.studentId == s.id && a.testId == testId);
    }

    private LocalDateTime startOf(Test test) {
        return started.plusMinutes(test.startsInMinutes);
    }

    private void route(String spec, boolean needsToken, Endpoint endpoint) {
        routes.add(new Route(spec, needsToken, endpoint));
    }

    // ---- types

    private interface Endpoint {
        Reply answer(Request q, Student s) throws Exception;
    }

    /** spec "METHOD a/b/*": a "*" segment matches any value. */
    private static final class Route {
        final String method;
        final String[] segments;
        final boolean needsToken;
        final Endpoint endpoint;

        Route(String spec, boolean needsToken, Endpoint endpoint) {
            String[] parts = spec.split(" ");
            this.method = parts[0];
            this.segments = parts[1].split("/");
            this.needsToken = needsToken;
            this.endpoint = endpoint;
        }

        boolean matches(Request q) {
            if (!method.equals(q.method) || segments.length != q.path.size()) {
                return false;
            }
            for (int i = 0; i < segments.length; i++) {
                if (!segments[i].equals("*") && !segments[i].equals(q.path.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class Otp {
        final String code;
        final long expiresAt;

        Otp(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private static final class PracticeTestVo {
        int courseId;
        int subjectId;
        Set<Integer> chapterId;
        int topicId;
    }

    private static final class TestResultRequest {
        int testId;
        List<QuestionResult> questions;
        byte[] logActivity;
        boolean logActive;
        boolean autoSubmit;
    }

    private static final class QuestionResult {
        int questionId;
        boolean[] selections;
        long timeTaken;
        int status;
        String optionSelected;
    }

    private static final class Attempt {
        int studentId;
        int testId;
        String submitted;
        boolean autoSubmit;
        String activityLog;
        Map<Integer, QuestionResult> results = new HashMap<>();
        Map<Integer, Integer> statuses = new HashMap<>();
        int total;
        int unattempted;
        int correct;
        int partial;
        int outOfScore;
        double score;
        double bonus;
    }
}
