/*
 * Checks how DBHelper stores the questions of a test, the answers given, hidden ids and results,
 * using the database of the Robolectric application. Questions are parsed from JSON with Gson into
 * a TreeSet, so they are inserted in the set's order, which the first test shows to be by id,
 * rather than in argument order. Queries return cursors that the tests read and close. Where an
 * earlier row could change the outcome, the tests clear it with the helper's delete methods before
 * inserting.
 */
package in.selriren.base;

import android.database.Cursor;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import in.selriren.base.beans.MockTestVo;
import in.selriren.base.beans.QuestionMobileVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper db;

    @Before
    public void open() {
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Gson's fromJson parses leniently, so the short JSON with unquoted keys is accepted;
     * questions that compare equal in the TreeSet are kept only once.
     */
    private static Set<QuestionMobileVo> questions(String... json) {
        Set<QuestionMobileVo> set = new TreeSet<>();
        for (String q : json) {
            set.add(new Gson().fromJson(q, QuestionMobileVo.class));
        }
        return set;
    }

    /**
     * Returns the questionId of the first row, or -1 when the cursor is empty, and closes the
     * cursor in either case, so a query can be passed in directly.
     */
    private static int questionId(Cursor c) {
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("questionId")) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void questionsOfATestKeepTheirPositionsForPaletteNextAndPrevious() {
        // Given as 1003, 1001 and 1002, the rows come back with positions 1 to 3 for ids 1001,
        // 1002 and 1003. getMockTestQuestion takes a position (2 gives 1002), while next and
        // previous take a question id, and stepping past either end returns no row, hence -1.
        db.insertMockQuestions(questions("{id:1003}", "{id:1001}", "{id:1002}"), 31, "Mock", 1, true);
        Cursor all = db.getQuestionsFromMockTestQuestions();
        int position = 1;
        for (int id : new int[]{1001, 1002, 1003}) {
            assertTrue(all.moveToNext());
            assertEquals(position++, all.getInt(all.getColumnIndex("id")));
            assertEquals(id, all.getInt(all.getColumnIndex("questionId")));
        }
        all.close();
        assertEquals(1002, questionId(db.getMockTestQuestion(2)));
        assertEquals(1003, questionId(db.getNextMockTestQuestion(1002)));
        assertEquals(1001, questionId(db.getPreviousMockTestQuestion(1002)));
        assertEquals(-1, questionId(db.getNextMockTestQuestion(1003)));
        assertEquals(-1, questionId(db.getPreviousMockTestQuestion(1001)));

        // After the delete, the single question of a new test must again take position 1, so
        // positions start over instead of going on from 4.
        db.deleteRecordFromMockTestQuestions();
        db.insertMockQuestions(questions("{id:2001}"), 32, "Next", 1, false);
        assertEquals(2001, questionId(db.getMockTestQuestion(1)));
    }

    @Test
    public void anAnswerIsKeptBesideTheKeyForGradingAndTheTimeAddsUp() {
        // Question 1's stored answer B must equal its key B and be marked; question 2 keeps the
        // selected option 8 beside its key H. The seventh arguments, 40 and 25, must add up to a
        // time of 65.
        db.insertMockQuestions(questions("{id:1,answerB:1}", "{id:2,answerH:1}"), 31, "Mock", 1, false);
        db.updateMockTestQuestion(1, 1, 0, 1, 0, 0, 40, 0, 1, null);
        db.updateMockTestQuestion(2, 1, 0, 0, 0, 0, 25, 8, 0, "7");
        Cursor c = db.getCurrentMockTestQuestion(1);
        assertTrue(c.moveToFirst());
        assertEquals(c.getInt(c.getColumnIndex("answerB")), c.getInt(c.getColumnIndex("userGivenAnswerB")));
        assertEquals(1, c.getInt(c.getColumnIndex("isMarked")));
        c.close();
        c = db.getCurrentMockTestQuestion(2);
        assertTrue(c.moveToFirst());
        assertEquals(8, c.getInt(c.getColumnIndex("userSelectedOption")));
        assertEquals(1, c.getInt(c.getColumnIndex("answerH")));
        c.close();
        c = db.getTimeSpendForMockTestQuestions();
        assertTrue(c.moveToFirst());
        assertEquals(65, c.getInt(c.getColumnIndex("time")));
        c.close();
    }

    @Test
    public void hideIdRowsCarryTheEnvironmentAndOnPremFlag() {
        // Two ids inserted with flags 1 and 2 give two rows, each with isOnPrem 1 and environment
        // 2; after the delete, one id gives exactly one row with environment 1.
        db.insertHideIds(Arrays.asList(2, 3), 1, 2);
        Cursor c = db.getHideIds();
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            assertEquals(1, c.getInt(c.getColumnIndex("isOnPrem")));
            assertEquals(2, c.getInt(c.getColumnIndex("currentEnvironment")));
        }
        c.close();
        db.deleteHideIds();
        db.insertHideIds(Arrays.asList(0), 1, 1);
        c = db.getHideIds();
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(c.getColumnIndex("currentEnvironment")));
        assertFalse(c.moveToNext());
        c.close();
    }

    @Test
    public void theLatestResultReplacesThePreviousOne() {
        // Each pass deletes the stored result before inserting, so only test 32 is left, with
        // every field read back and true stored as 1.
        for (int id : new int[]{31, 32}) {
            MockTestVo vo = new MockTestVo();
            vo.setId(id);
            vo.setName("Test " + id);
            vo.setDurationInMinutes(30);
            vo.setScore(10.5);
            vo.setOutOfScore(12);
            vo.setPartialAnswer(1);
            vo.setResultShowHide(true);
            db.deleteRecordFromTestResult();
            db.insertIntoTestResult(vo);
        }
        Cursor c = db.getDataForTestResult();
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(32, c.getInt(c.getColumnIndex("testId")));
        assertEquals("Test 32", c.getString(c.getColumnIndex("testName")));
        assertEquals(30, c.getInt(c.getColumnIndex("duration")));
        assertEquals(10.5, c.getDouble(c.getColumnIndex("score")), 0);
        assertEquals(1, c.getInt(c.getColumnIndex("partial_answer")));
        assertEquals(1, c.getInt(c.getColumnIndex("resultShowHide")));
        c.close();
    }

    @Test
    public void attemptedQuestionsOfOneTestAreCopiedIntoTheCurrentTestForReview() {
        // Attempted questions for tests 7 and 8 are stored, and a mock row for another test is
        // cleared. Copying test 7 must bring only its two questions, ids 4 and 5, at positions
        // from 1, keeping the stored answer C, with test type 3 and is_partial 1.
        db.insertAttemptedQuestions(questions("{id:5,isSolved:1,userGivenAnswerC:1}", "{id:4}"), 7, "Seven", true);
        db.insertAttemptedQuestions(questions("{id:9}"), 8, "Eight", false);
        db.insertMockQuestions(questions("{id:100}"), 1, "Old", 2, false);
        db.deleteRecordFromMockTestQuestions();
        db.insertIntoMockTestQuestionsFromAttemptedTestQuestions(7);
        Cursor c = db.getQuestionsFromMockTestQuestions();
        assertEquals(2, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(c.getColumnIndex("id")));
        assertEquals(4, c.getInt(c.getColumnIndex("questionId")));
        assertTrue(c.moveToNext());
        assertEquals(5, c.getInt(c.getColumnIndex("questionId")));
        assertEquals(1, c.getInt(c.getColumnIndex("userGivenAnswerC")));
        assertEquals(3, c.getInt(c.getColumnIndex("testType")));
        assertEquals(1, c.getInt(c.getColumnIndex("is_partial")));
        c.close();
    }
}
