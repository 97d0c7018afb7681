/*
 * Keeps the app's local SQLite store: the user, organisation, settings and log tables, the course,
 * subject, chapter and topic tree, the mock-test list, the questions of the test in hand, the
 * stored questions of attempted tests, and result rows. One shared instance from getInstance
 * builds every table from two parallel arrays and drops and rebuilds them all on any version
 * change. Public methods are thin wrappers that build ContentValues through values and run
 * inserts, updates and deletes, or return open cursors from query. In the mock-question table the
 * id column is the question's position, which the navigation queries and insertQuestionsInResult
 * depend on.
 */
package in.selriren.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Set;

import in.selriren.base.beans.MasterTestListResponse;
import in.selriren.base.beans.MockTestVo;
import in.selriren.base.beans.OrganizationVo;
import in.selriren.base.beans.QuestionMobileVo;
import in.selriren.base.beans.StudentResponse;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file; its version comes from BuildConfig.DATABASE_VERSION, and raising
     * that version empties every table through onUpgrade.
     */
    private static final String DATABASE_NAME = "QBank.db";

    private static final String USER = "QBankUser";
    private static final String ORG = "QBankOrg";
    private static final String HIDE_IDS = "QBankHideIds";
    private static final String LOG = "QBankLog";
    private static final String WIFI = "QBankWifi";
    private static final String COURSE = "QBankCourse";
    private static final String SUBJECT = "QBankSubject";
    private static final String CHAPTER = "QBankChapter";
    private static final String TOPIC = "QBankTopic";
    private static final String MOCK_TEST = "QBankMockTest";
    private static final String MOCK_QUESTIONS = "MockTestQuestions";
    private static final String ATTEMPTED_QUESTIONS = "AttemptedTestQuestions";
    private static final String TEST_RESULT = "TestResult";
    private static final String ATTEMPTED_TEST = "AttemptedTest";

    /**
     * Every question column except id, in schema order, so INSERT ... SELECT between the two
     * question tables lets SQLite give the copied rows fresh ids; it must stay in step with
     * QUESTION_SCHEMA.
     */
    private static final String QUESTION_COLUMNS = "questionId, testId, testName, testType, section, questionType, "
            + "questionTypeId, type, isMultipleAnswer, group_id, positiveMark, negativeMark, imageBytes, "
            + "solutionBytes, solutionText, solutionAvailable, answerA, answerB, answerC, answerD, answerE, "
            + "answerF, answerG, answerH, answerI, answerJ, numericAnswer, numericAnswerDifference, is_partial, "
            + "partialRule, userGivenAnswerA, userGivenAnswerB, userGivenAnswerC, userGivenAnswerD, "
            + "userSelectedOption, numericUserSelectedOption, isSolved, isMarked, timeTaken";

    /**
     * Shared by MOCK_QUESTIONS and ATTEMPTED_QUESTIONS so rows copy across column for column; id
     * INTEGER PRIMARY KEY is the rowid, so an insert without an id gets one more than the largest
     * id present, or 1 in an empty table.
     */
    private static final String QUESTION_SCHEMA = "(id INTEGER PRIMARY KEY, questionId INTEGER, testId INTEGER, "
            + "testName TEXT, testType INTEGER, section TEXT, questionType TEXT, questionTypeId INTEGER, "
            + "type INTEGER, isMultipleAnswer INTEGER, group_id INTEGER, positiveMark INTEGER, negativeMark REAL, "
            + "imageBytes TEXT, solutionBytes TEXT, solutionText TEXT, solutionAvailable INTEGER, "
            + "answerA INTEGER, answerB INTEGER, answerC INTEGER, answerD INTEGER, answerE INTEGER, "
            + "answerF INTEGER, answerG INTEGER, answerH INTEGER, answerI INTEGER, answerJ INTEGER, "
            + "numericAnswer TEXT, numericAnswerDifference REAL, is_partial INTEGER, partialRule INTEGER, "
            + "userGivenAnswerA INTEGER, userGivenAnswerB INTEGER, userGivenAnswerC INTEGER, "
            + "userGivenAnswerD INTEGER, userSelectedOption INTEGER, numericUserSelectedOption TEXT, "
            + "isSolved INTEGER, isMarked INTEGER, timeTaken INTEGER)";

    /**
     * TABLES and SCHEMAS are parallel arrays: onCreate pairs TABLES[i] with SCHEMAS[i], so index
     * 10 pairs MOCK_QUESTIONS with the first QUESTION_SCHEMA, and a new table needs an entry at
     * the same index in both.
     */
    private static final String[] TABLES = {USER, ORG, HIDE_IDS, LOG, WIFI, COURSE, SUBJECT, CHAPTER, TOPIC,
            MOCK_TEST, MOCK_QUESTIONS, ATTEMPTED_QUESTIONS, TEST_RESULT, ATTEMPTED_TEST};

    /**
     * Only the log, question and attempted-test schemas have an id key that gives insertion order;
     * the other tables have no key, so repeated inserts keep duplicate rows.
     */
    private static final String[] SCHEMAS = {
            "(userId INTEGER, firstName TEXT, lastName TEXT, emailAddress TEXT, jauth TEXT, loginId TEXT, "
                    + "studentLoginId TEXT, password TEXT, mobileNo TEXT, profileImage TEXT)",
            "(server_ip TEXT, organizationName TEXT)",
            "(hideIds INTEGER, isOnPrem INTEGER, currentEnvironment INTEGER)",
            "(id INTEGER PRIMARY KEY, actions INTEGER, attribute TEXT, currentTime TEXT)",
            "(wifiName TEXT, wifiPassword TEXT)",
            "(courseId INTEGER, courseName TEXT, studentId INTEGER)",
            "(subjectId INTEGER, subjectName TEXT, courseId INTEGER)",
            "(chapterId INTEGER, chapterName TEXT, subjectId INTEGER)",
            "(topicId INTEGER, topicName TEXT, chapterId INTEGER)",
            "(mockTestId INTEGER, mockTestName TEXT, startTime TEXT, timeLeftToStartExam INTEGER, password TEXT, "
                    + "classPracticeTest INTEGER, testDuration INTEGER, numberOfQuestions INTEGER, wifiName TEXT, "
                    + "examDate TEXT)",
            QUESTION_SCHEMA,
            QUESTION_SCHEMA,
            "(testId INTEGER, testName TEXT, duration INTEGER, noOfQuestions INTEGER, attemptedQuestions INTEGER, "
                    + "score REAL, outOfScore INTEGER, examDate TEXT, bonus REAL, correctAnswer INTEGER, "
                    + "inCorrectAnswer INTEGER, partial_answer INTEGER, resultShowHide INTEGER, testType INTEGER)",
            "(id INTEGER PRIMARY KEY, testId INTEGER, testName TEXT, duration INTEGER, attemptedQuestions INTEGER, "
                    + "strExamDate TEXT, noOfQuestions INTEGER, score REAL, outOfScore INTEGER, bonus REAL, "
                    + "partial_answer INTEGER, correctAnswer INTEGER, inCorrectAnswer INTEGER, studentId INTEGER)"};

    /**
     * Single shared helper; SQLiteOpenHelper keeps its opened database, so every caller works
     * through the same connection.
     */
    private static DBHelper instance;

    /**
     * Private so the only way to get a helper is getInstance.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, BuildConfig.DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads asking at the same moment cannot each build a helper; the
     * application context keeps the singleton from holding on to whichever activity asked first.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs when the database file does not exist yet, on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < TABLES.length; i++) {
            db.execSQL("CREATE TABLE " + TABLES[i] + " " + SCHEMAS[i]);
        }
    }

    /**
     * No row is migrated: any version rise discards all stored data, including the user, log and
     * attempted tests, and leaves fresh empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Each argument becomes text through String.valueOf and fills the ? placeholders in order, so
     * a null argument becomes the text "null"; SQLite applies an INTEGER column's affinity to
     * bound text when comparing, so int arguments still match. The returned cursor stays open and
     * the caller has to close it.
     */
    private Cursor query(String sql, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Without ORDER BY, SQLite promises no row order.
     */
    private Cursor selectAll(String table) {
        return query("SELECT * FROM " + table);
    }

    /**
     * SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, and that
     * result is not checked here.
     */
    private void insert(String table, ContentValues values) {
        getWritableDatabase().insert(table, null, values);
    }

    /**
     * A null where clause removes every row but keeps the table.
     */
    private void delete(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /**
     * Arguments alternate key and value, e.g. values("a", 1, "b", null) gives a=1 and b NULL; an
     * odd count throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Float) {
                values.put(key, (Float) value);
            } else if (value instanceof Double) {
                values.put(key, (Double) value);
            } else if (value instanceof Boolean) {
                // SQLite has no boolean type, so true is stored as 1 and false as 0, e.g.
                // isMultipleAnswer true becomes 1.
                values.put(key, (Boolean) value ? 1 : 0);
            } else {
                // Any other type, Strings included, is stored as its toString text.
                values.put(key, value.toString());
            }
        }
        return values;
    }

    // User table

    public Cursor getData() {
        return selectAll(USER);
    }

    public void insertIntoUserTable(StudentResponse s, String jauth) {
        // The student's login id is written into both loginId and studentLoginId; rows already
        // present are kept, which is why Profile deletes the table first.
        insert(USER, values("userId", s.getId(), "firstName", s.getFirstName(), "lastName", s.getLastName(),
                "emailAddress", s.getEmailAddress(), "jauth", jauth, "loginId", s.getLoginId(),
                "studentLoginId", s.getLoginId(), "password", s.getPassword(), "mobileNo", s.getMobileNumber(),
                "profileImage", s.getProfileImage()));
    }

    public void insertMobileNo(String mobile) {
        // Adds a separate row with only mobileNo set and every other column NULL; existing user
        // rows are not changed.
        insert(USER, values("mobileNo", mobile));
    }

    public void deleteRecordFromQBankUser() {
        delete(USER);
    }

    // Organisation table

    public Cursor getOrgData() {
        return selectAll(ORG);
    }

    public void insertOrg(OrganizationVo o) {
        insert(ORG, values("server_ip", o.getServerIp(), "organizationName", o.getOrganizationName()));
    }

    public void deleteRecordFromOrg() {
        delete(ORG);
    }

    // Hide-ids table

    public Cursor getHideIds() {
        return selectAll(HIDE_IDS);
    }

    public void insertHideIds(List<Integer> ids, int isOnPrem, int currentEnvironment) {
        // One row per id, each repeating isOnPrem and currentEnvironment; an empty list inserts
        // nothing, and without a transaction each row commits on its own.
        for (Integer id : ids) {
            insert(HIDE_IDS, values("hideIds", id, "isOnPrem", isOnPrem, "currentEnvironment", currentEnvironment));
        }
    }

    public void deleteHideIds() {
        delete(HIDE_IDS);
    }

    // Log table

    public Cursor getLogData() {
        // id follows insertion order, so log entries come back oldest first.
        return query("SELECT * FROM " + LOG + " ORDER BY id");
    }

    public void insertLog(int actions, String attribute, String currentTime) {
        insert(LOG, values("actions", actions, "attribute", attribute, "currentTime", currentTime));
    }

    public void deleteRecordFromLog() {
        delete(LOG);
    }

    // Wifi table

    public Cursor getDataForWifi() {
        return selectAll(WIFI);
    }

    public void insertIntoWifiInfo(String wifiName, String wifiPassword) {
        insert(WIFI, values("wifiName", wifiName, "wifiPassword", wifiPassword));
    }

    public void deleteRecordFromWifi() {
        delete(WIFI);
    }

    // Question-bank tables

    public Cursor getRecordFromQBankCourse() {
        return selectAll(COURSE);
    }

    public Cursor getCourseByName(String name) {
        return query("SELECT * FROM " + COURSE + " WHERE courseName = ?", name);
    }

    public void insertIntoQBankCourse(int courseId, String courseName, int studentId) {
        insert(COURSE, values("courseId", courseId, "courseName", courseName, "studentId", studentId));
    }

    public void deleteRecordFromQBankCourse() {
        delete(COURSE);
    }

    public Cursor getRecordFromQBankSubject() {
        return selectAll(SUBJECT);
    }

    public Cursor getSubjectByName(String name, String courseId) {
        // Both values are bound as text; the courseId column's INTEGER affinity turns numeric text
        // into a number for the comparison.
        return query("SELECT * FROM " + SUBJECT + " WHERE subjectName = ? AND courseId = ?", name, courseId);
    }

    public void insertIntoQBankSubject(int subjectId, String name, String courseId) {
        insert(SUBJECT, values("subjectId", subjectId, "subjectName", name, "courseId", courseId));
    }

    public void deleteRecordFromQBankSubject() {
        delete(SUBJECT);
    }

    public Cursor getRecordFromQBankChapter() {
        return selectAll(CHAPTER);
    }

    public Cursor getChapterByName(int subjectId, String name) {
        // Placeholders take subjectId first, then name, matching the argument order.
        return query("SELECT * FROM " + CHAPTER + " WHERE subjectId = ? AND chapterName = ?", subjectId, name);
    }

    public void insertIntoQBankChapter(int chapterId, String name, String subjectId) {
        insert(CHAPTER, values("chapterId", chapterId, "chapterName", name, "subjectId", subjectId));
    }

    public void deleteRecordFromQBankChapter() {
        delete(CHAPTER);
    }

    public Cursor getRecordFromQBankTopic() {
        return selectAll(TOPIC);
    }

    public Cursor getTopicByName(String name) {
        return query("SELECT * FROM " + TOPIC + " WHERE topicName = ?", name);
    }

    public void insertIntoQBankTopic(int topicId, String name, String chapterId) {
        insert(TOPIC, values("topicId", topicId, "topicName", name, "chapterId", chapterId));
    }

    public void deleteRecordFromQBankTopic() {
        delete(TOPIC);
    }

    // Mock-test list table

    public void insertIntoQBankMockTest(List<MasterTestListResponse> list) {
        // All rows go in one transaction: if an exception escapes, endTransaction runs without
        // setTransactionSuccessful and every row of the list is rolled back. Rows are added to any
        // already in the table.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MasterTestListResponse test : list) {
                // timeLeftToStartExam starts at 0 and wifiName is left NULL until
                // updateMockTestById or updateMockTestWithLeftTimeById sets them.
                db.insert(MOCK_TEST, null, values("mockTestId", test.getId(), "mockTestName", test.getName(),
                        "startTime", test.getStartTime(), "timeLeftToStartExam", 0, "password", test.getPassword(),
                        "classPracticeTest", test.getClassPracticeTest(), "testDuration", test.getDurationInMinutes(),
                        "numberOfQuestions", test.getNumberOfQuestions(), "examDate", test.getStrExamDate()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteRecordFromQbankMockTest() {
        delete(MOCK_TEST);
    }

    public Cursor getDataForMockTestId(int mockTestId) {
        return query("SELECT * FROM " + MOCK_TEST + " WHERE mockTestId = ?", mockTestId);
    }

    public void updateMockTestById(int testId, String testDuration, Integer timeLeftToStartExam, String wifiName) {
        // Changes every row with this mockTestId; a null timeLeftToStartExam or wifiName writes
        // NULL, and testDuration arrives as text that the INTEGER column stores as a number when
        // it is numeric.
        getWritableDatabase().update(MOCK_TEST, values("testDuration", testDuration,
                "timeLeftToStartExam", timeLeftToStartExam, "wifiName", wifiName),
                "mockTestId = ?", new String[]{String.valueOf(testId)});
    }

    public void updateMockTestWithLeftTimeById(int mockTestId, int secondsLeft) {
        // Changes only timeLeftToStartExam and leaves the other columns as they are.
        getWritableDatabase().update(MOCK_TEST, values("timeLeftToStartExam", secondsLeft),
                "mockTestId = ?", new String[]{String.valueOf(mockTestId)});
    }

    public Cursor getSubjectWiseCount() {
        // Counts questions per test and section, listing groups by the position of each group's
        // first question: with Physics at ids 1 to 30 and Chemistry at ids 31 to 60 it returns
        // Physics 30, then Chemistry 30.
        return query("SELECT testId AS mockId, section AS subject, COUNT(*) AS count FROM " + MOCK_QUESTIONS
                + " GROUP BY testId, section ORDER BY MIN(id)");
    }

    // Question tables: id is the 1-based position, as rows are inserted in order into an emptied table

    private void insertQuestions(String table, Set<QuestionMobileVo> questions, int testId, String testName,
                                 int testType, boolean isPartial) {
        // Shared by both question tables. Positions follow the Set's iteration order, testId,
        // testName and testType are the same on every row, and is_partial comes from the
        // parameter, stored as 1 or 0, rather than from each question; one transaction commits all
        // the rows or none.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (QuestionMobileVo q : questions) {
                db.insert(table, null, values("questionId", q.getId(), "testId", testId, "testName", testName,
                        "testType", testType, "section", q.getSection(), "questionType", q.getQuestionType(),
                        "questionTypeId", q.getQuestionTypeId(), "type", q.getType(),
                        "isMultipleAnswer", q.isMultipleAnswer(), "group_id", q.getGroupId(),
                        "positiveMark", q.getPositiveMark(), "negativeMark", q.getNegativeMark(),
                        "imageBytes", q.getQuestion(), "solutionBytes", q.getSolution(),
                        "solutionText", q.getSolutionText(), "solutionAvailable", q.getSolutionAvailable(),
                        "answerA", q.getAnswerA(), "answerB", q.getAnswerB(), "answerC", q.getAnswerC(),
                        "answerD", q.getAnswerD(), "answerE", q.getAnswerE(), "answerF", q.getAnswerF(),
                        "answerG", q.getAnswerG(), "answerH", q.getAnswerH(), "answerI", q.getAnswerI(),
                        "answerJ", q.getAnswerJ(), "numericAnswer", q.getNumericAnswer(),
                        "numericAnswerDifference", q.getNumericAnswerDifference(), "is_partial", isPartial,
                        "partialRule", q.getPartialRule(), "userGivenAnswerA", q.getUserGivenAnswerA(),
                        "userGivenAnswerB", q.getUserGivenAnswerB(), "userGivenAnswerC", q.getUserGivenAnswerC(),
                        "userGivenAnswerD", q.getUserGivenAnswerD(), "userSelectedOption", q.getUserSelectedOption(),
                        "numericUserSelectedOption", q.getNumericUserSelectedOption(), "isSolved", q.getIsSolved(),
                        "isMarked", q.getIsMarked(), "timeTaken", q.getTimeTaken()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertMockQuestions(Set<QuestionMobileVo> questions, int testId, String testName, int testType,
                                    boolean isPartial) {
        insertQuestions(MOCK_QUESTIONS, questions, testId, testName, testType, isPartial);
    }

    public void deleteRecordFromMockTestQuestions() {
        // After this, the next inserts start their ids at 1 again because the table has no larger
        // id left.
        delete(MOCK_QUESTIONS);
    }

    public Cursor getQuestionsFromMockTestQuestions() {
        // Ordered by position, the order in which the questions were inserted or renumbered.
        return query("SELECT * FROM " + MOCK_QUESTIONS + " ORDER BY id");
    }

    public Cursor getMockTestQuestion(int id) {
        // Looks a question up by position, so 1 returns the first question.
        return query("SELECT * FROM " + MOCK_QUESTIONS + " WHERE id = ?", id);
    }

    public Cursor getCurrentMockTestQuestion(int questionId) {
        // Looks a question up by its questionId rather than its position.
        return query("SELECT * FROM " + MOCK_QUESTIONS + " WHERE questionId = ?", questionId);
    }

    public Cursor getNextMockTestQuestion(int questionId) {
        // The subquery finds the current question's position and the outer query takes the
        // smallest larger one: with the current question at id 2 of 1, 2 and 3 it returns id 3.
        // The last question, or an unknown questionId that makes the subquery NULL, gives an empty
        // cursor.
        return query("SELECT * FROM " + MOCK_QUESTIONS + " WHERE id > (SELECT id FROM " + MOCK_QUESTIONS
                + " WHERE questionId = ?) ORDER BY id LIMIT 1", questionId);
    }

    public Cursor getPreviousMockTestQuestion(int questionId) {
        // Mirror of getNextMockTestQuestion: it takes the largest smaller position, so the first
        // question or an unknown questionId gives an empty cursor.
        return query("SELECT * FROM " + MOCK_QUESTIONS + " WHERE id < (SELECT id FROM " + MOCK_QUESTIONS
                + " WHERE questionId = ?) ORDER BY id DESC LIMIT 1", questionId);
    }

    public Cursor getMockTestSolutionImage(int questionId) {
        // Returns the whole question row; callers read the solution columns from it.
        return getCurrentMockTestQuestion(questionId);
    }

    public Cursor getTimeSpendForMockTestQuestions() {
        // SUM gives NULL on an empty table or when every timeTaken is NULL, and IFNULL turns that
        // into 0, so there is always one row.
        return query("SELECT IFNULL(SUM(timeTaken), 0) AS time FROM " + MOCK_QUESTIONS);
    }

    public void updateMockTestQuestion(int questionId, int isSolved, int userGivenAnswerA, int userGivenAnswerB,
                                       int userGivenAnswerC, int userGivenAnswerD, int timeTaken,
                                       int userSelectedOption, int isMarked, String numericUserSelectedOption) {
        // Overwrites the whole answer state of the question: timeTaken and the other values are
        // replaced, not added to.
        getWritableDatabase().update(MOCK_QUESTIONS, values("isSolved", isSolved,
                "userGivenAnswerA", userGivenAnswerA, "userGivenAnswerB", userGivenAnswerB,
                "userGivenAnswerC", userGivenAnswerC, "userGivenAnswerD", userGivenAnswerD, "timeTaken", timeTaken,
                "userSelectedOption", userSelectedOption, "isMarked", isMarked,
                "numericUserSelectedOption", numericUserSelectedOption),
                "questionId = ?", new String[]{String.valueOf(questionId)});
    }

    public void updateMockTestQuestionImage(int questionId, String imageBytes, String solutionBytes,
                                            String solutionText) {
        // The question and solution images are stored as text in imageBytes and solutionBytes.
        getWritableDatabase().update(MOCK_QUESTIONS, values("imageBytes", imageBytes,
                "solutionBytes", solutionBytes, "solutionText", solutionText),
                "questionId = ?", new String[]{String.valueOf(questionId)});
    }

    public void insertIntoMockTestQuestionsFromAttemptedTestQuestions(int testId) {
        // Copies one test's rows in their stored order; because id is left out, the copies get ids
        // after the current largest one, so they hold positions 1 onward only if MOCK_QUESTIONS
        // was emptied first.
        getWritableDatabase().execSQL("INSERT INTO " + MOCK_QUESTIONS + " (" + QUESTION_COLUMNS + ") SELECT "
                + QUESTION_COLUMNS + " FROM " + ATTEMPTED_QUESTIONS + " WHERE testId = ? ORDER BY id",
                new Object[]{testId});
    }

    public void insertQuestionsInResult(Set<QuestionMobileVo> orderedQuestions) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Negating every id first frees 1 to n, so assigning new positions cannot collide with
            // the PRIMARY KEY: ids 1, 2, 3 with the order (q3, q1, q2) become -1, -2, -3, then q3
            // gets 1, q1 gets 2 and q2 gets 3. A row whose questionId is not in the set keeps its
            // negative id and sorts before position 1.
            db.execSQL("UPDATE " + MOCK_QUESTIONS + " SET id = -id");
            int position = 1;
            for (QuestionMobileVo q : orderedQuestions) {
                // Post-increment gives the first question in the set position 1.
                db.update(MOCK_QUESTIONS, values("id", position++), "questionId = ?",
                        new String[]{String.valueOf(q.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Attempted-test questions table

    public void insertAttemptedQuestions(Set<QuestionMobileVo> questions, int testId, String testName,
                                         boolean isPartial) {
        // testType is stored as 3 on every row, whatever test the questions came from.
        insertQuestions(ATTEMPTED_QUESTIONS, questions, testId, testName, 3, isPartial);
    }

    public Cursor getAllAttemptedQuestionsByTestId(int testId) {
        // No ORDER BY, so the row order is whatever SQLite returns.
        return query("SELECT * FROM " + ATTEMPTED_QUESTIONS + " WHERE testId = ?", testId);
    }

    public void deleteRecordsFromAttemptedTestQuestionsByTestId(int testId) {
        // Removes only the rows of this test and leaves the other attempted tests' questions.
        getWritableDatabase().delete(ATTEMPTED_QUESTIONS, "testId = ?", new String[]{String.valueOf(testId)});
    }

    public void deleteRecordFromAttemptedTestQuestions() {
        delete(ATTEMPTED_QUESTIONS);
    }

    // Latest test result

    public Cursor getDataForTestResult() {
        return selectAll(TEST_RESULT);
    }

    public void insertIntoTestResult(MockTestVo vo) {
        // Adds a row beside any already present; resultShowHide is stored as 1 or 0.
        insert(TEST_RESULT, values("testId", vo.getId(), "testName", vo.getName(),
                "duration", vo.getDurationInMinutes(), "noOfQuestions", vo.getNumberOfQuestions(),
                "attemptedQuestions", vo.getAttemptedQuestions(), "score", vo.getScore(),
                "outOfScore", vo.getOutOfScore(), "examDate", vo.getStrExamDate(), "bonus", vo.getBonus(),
                "correctAnswer", vo.getCorrectAnswer(), "inCorrectAnswer", vo.getInCorrectAnswer(),
                "partial_answer", vo.getPartialAnswer(), "resultShowHide", vo.isResultShowHide(),
                "testType", vo.getTestType()));
    }

    public void deleteRecordFromTestResult() {
        delete(TEST_RESULT);
    }

    // Attempted-tests list

    private ContentValues attemptedTest(int testId, String testName, long duration, int attemptedQuestions,
                                        String strExamDate, int noOfQuestions, double score, int outOfScore,
                                        double bonus, int partialAnswer, int correctAnswer, int inCorrectAnswer) {
        // Column mapping shared by the insert and update paths; studentId is left out so
        // updateTableTest keeps the stored value.
        return values("testId", testId, "testName", testName, "duration", duration,
                "attemptedQuestions", attemptedQuestions, "strExamDate", strExamDate, "noOfQuestions", noOfQuestions,
                "score", score, "outOfScore", outOfScore, "bonus", bonus, "partial_answer", partialAnswer,
                "correctAnswer", correctAnswer, "inCorrectAnswer", inCorrectAnswer);
    }

    private ContentValues attemptedTest(MockTestVo vo) {
        // Reads the same twelve fields from a MockTestVo instead of taking them as parameters.
        return attemptedTest(vo.getId(), vo.getName(), vo.getDurationInMinutes(), vo.getAttemptedQuestions(),
                vo.getStrExamDate(), vo.getNumberOfQuestions(), vo.getScore(), vo.getOutOfScore(), vo.getBonus(),
                vo.getPartialAnswer(), vo.getCorrectAnswer(), vo.getInCorrectAnswer());
    }

    public Cursor getDataForTest() {
        // id follows insertion order, so tests come back in the order they were stored.
        return query("SELECT * FROM " + ATTEMPTED_TEST + " ORDER BY id");
    }

    public void insertIntoAttemptedTest(List<MasterTestListResponse> list, int studentId) {
        // One transaction for the whole list, so a failure part way through leaves none of its
        // rows.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MasterTestListResponse t : list) {
                ContentValues values = attemptedTest(t.getId(), t.getName(), t.getDurationInMinutes(),
                        t.getAttemptedQuestions(), t.getStrExamDate(), t.getNumberOfQuestions(), t.getScore(),
                        t.getOutOfScore(), t.getBonus(), t.getPartialAnswer(), t.getCorrectAnswer(),
                        t.getInCorrectAnswer());
                // Added after the shared mapping, which has no studentId column, so each inserted
                // row is tagged with the student.
                values.put("studentId", studentId);
                db.insert(ATTEMPTED_TEST, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertIntoTest(MockTestVo vo, int studentId) {
        ContentValues values = attemptedTest(vo);
        values.put("studentId", studentId);
        insert(ATTEMPTED_TEST, values);
    }

    public void updateTableTest(MockTestVo vo) {
        // Changes every row with this testId; studentId is not in the mapping and stays as it was.
        getWritableDatabase().update(ATTEMPTED_TEST, attemptedTest(vo), "testId = ?",
                new String[]{String.valueOf(vo.getId())});
    }

    public void deleteAllTestFromAttempted() {
        delete(ATTEMPTED_TEST);
    }
}
