/*
 * Checks the rules the screens rest on: ResultCalculator's score and time average, Cache's
 * filtering by preferred units and its handling of an error reply, and how a refused or
 * unreachable request reaches the user. The first two build questions and JSON by hand and call
 * the classes directly. The third runs an exam activity whose question request the server refuses,
 * then calls HttpServer where nothing answers.
 */
package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnonix.mcqbook.activity.ExaminationActivity;
import com.melnonix.mcqbook.model.Question;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.HttpServer;
import com.melnonix.mcqbook.util.Parameter;
import com.melnonix.mcqbook.util.Preference;
import com.melnonix.mcqbook.util.ResultCalculator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The rules and error paths the jobs rest on. */
public class RulesTest extends AppTestBase {

    /**
     * Builds a question with no answer options, sl and id both equal to id and an empty image; the
     * calls below pass answerId itself for a right answer, another id for a wrong one and null for
     * none.
     */
    private static Question question(long id, long answerId, Long myAnswerId) throws Exception {
        Question question = new Question(new JSONObject().put("sl", id).put("id", id).put("image", "")
                .put("answerId", answerId).put("answers", new org.json.JSONArray()));
        question.setMyAnswerId(myAnswerId);
        return question;
    }

    @Test
    public void resultAveragesTheTimeOverAnsweredQuestionsOnly() throws Exception {
        ResultCalculator calculator = new ResultCalculator();
        calculator.addQuestions(Arrays.asList(question(1, 11, 11L), question(2, 21, 22L), question(3, 31, null)));
        // Taking 90000 as milliseconds, 2 as the mark for a right answer and 1 as the deduction
        // for a wrong one, the expected values are score 2 − 1 = 1, total marks 3 × 2 = 6 and
        // 90000 / 2 answered = 45000 ms per question, the unanswered third left out of the
        // average.
        calculator.calculate(90000, 2, 1);
        assertEquals(1, calculator.getScore());
        assertEquals(6, calculator.getTotalMarks());
        assertEquals(45000, calculator.getMillisTakenParQuestion());

        ResultCalculator unanswered = new ResultCalculator();
        unanswered.addQuestion(question(1, 11, null));
        // With nothing answered the average comes out as 0, not a division by zero, and the one
        // question counts as not attended.
        unanswered.calculate(90000, 1, 0);
        assertEquals(1, unanswered.getNotAttend());
        assertEquals(0, unanswered.getMillisTakenParQuestion());
    }

    @Test
    public void cacheKeepsWhatItHadOnAnErrorReplyAndFiltersByThePreferredUnits() throws Exception {
        Cache.instance.resolvePrimaryCache("{\"boards\":[{\"id\":1,\"name\":\"North\"},{\"id\":2,\"name\":\"South\"}],"
                + "\"units\":[{\"id\":11,\"boardId\":1,\"name\":\"A\",\"subjectCount\":0,\"questionCount\":0},"
                + "{\"id\":12,\"boardId\":1,\"name\":\"B\",\"subjectCount\":0,\"questionCount\":0},"
                + "{\"id\":21,\"boardId\":2,\"name\":\"C\",\"subjectCount\":0,\"questionCount\":0}]}");
        // Both preferred units belong to board 1 in the JSON above, and board 2 has no preferred
        // unit.
        Preference.instance.addUnitId(11L);
        Preference.instance.addUnitId(12L);
        // two preferred units of one board give that board once
        assertEquals(1, Cache.instance.getBoardsFilteredByPreferenceUnits().size());

        String tree = "{\"type\":0,\"header\":\"\",\"text\":\"\",\"pages\":[{\"id\":5,\"name\":\"T\",\"unitId\":11,\"isLeaf\":true},"
                + "{\"id\":6,\"name\":\"U\",\"unitId\":21,\"isLeaf\":true}]}";
        // Of the two leaf pages only the one for preferred unit 11 is kept; the one for unit 21 is
        // dropped.
        Cache.instance.resolveModelTestCache(tree);
        assertEquals(1, Cache.instance.getTree().size());
        // A reply of type 1 is an error message, and the tree kept from the earlier reply stays as
        // it was.
        Cache.instance.resolveModelTestCache("{\"type\":1,\"header\":\"\",\"text\":\"No account\"}");
        assertEquals(1, Cache.instance.getTree().size());
    }

    @Test
    public void failedRequestsAreToldToTheUser() throws Exception {
        // the server refuses: no question for no chapter; the exam shows why and Finish just closes
        Parameter.instance.setDrawerAction("books");
        ExaminationActivity exam = Robolectric.buildActivity(ExaminationActivity.class,
                new Intent().putExtra("questionQty", 5).putExtra("answeringTime", 10)).setup().get();
        idle();
        // The alert repeats the text of the server's refusal word for word.
        assertEquals("No question was found for the chosen chapters", lastAlert(exam));
        assertTrue(exam.getPages().isEmpty());
        exam.finishExam();
        assertTrue(exam.isFinishing());
        assertNull(shadowOf(exam).getNextStartedActivity());

        // no server at all
        try {
            // Nothing is expected to listen on this loopback port, so the request must throw;
            // reaching the next line fails the test.
            HttpServer.request("http://127.0.0.1:9/mcqservice/feed/primary-cache");
            throw new AssertionError("the request went through");
        } catch (Exception e) {
            // The raw exception message is turned into a sentence for the user by
            // translateErrorMessage.
            assertEquals("Cannot reach the server, please check your internet connection",
                    HttpServer.translateErrorMessage(e.getMessage()));
        }
    }
}
