/*
 * Exercises the exam screen: starting a chapter exam from the book index or with the extras
 * ConfigActivity sends, answering across pager pages, hint, auto-slide and countdown modes, the
 * result screen and recreation. The exam's source is chosen through the Parameter singleton, from
 * the drawer action plus chapter ids or a paper id. Time is measured on the main looper, so the
 * tests move it forward by advancing the looper clock. Answers are found by their text on the page
 * the pager currently shows, through the fragment the pager adapter created for that item.
 */
package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnonix.mcqbook.activity.BookActivity;
import com.melnonix.mcqbook.activity.ConfigActivity;
import com.melnonix.mcqbook.activity.DashboardActivity;
import com.melnonix.mcqbook.activity.ExaminationActivity;
import com.melnonix.mcqbook.activity.ResultActivity;
import com.melnonix.mcqbook.adapter.ExaminationPagerAdapter;
import com.melnonix.mcqbook.util.Parameter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** Jobs 8 and 9: taking a chapter exam and its result. */
public class ExaminationTest extends AppTestBase {

    /**
     * This is the text color the screen gives the right answer in hint and review modes, compared
     * as the raw int that getCurrentTextColor returns.
     */
    private static final int RIGHT = -10566087;

    /** The exam a user starts from the book index: Physics, both chapters, these settings. */
    private ExaminationActivity examFromBookIndex(String qty, String seconds) throws Exception {
        // Walks the full path: the drawer to the book list, Physics, both of its chapters, then
        // the settings screen.
        BookActivity book = openFromDrawer(launchRegistered("11"), R.id.nav_book, BookActivity.class);
        RecyclerView list = book.findViewById(R.id.recyclerView);
        tapRow(list, "Physics");
        tapRow(list, "Motion");
        tapRow(list, "Heat");
        click(book.findViewById(R.id.footer), book.getString(R.string.button_exam_settings));
        ConfigActivity config = next(book, ConfigActivity.class);
        // The question count and the seconds per answer are typed as text, because the settings
        // screen reads them from its input fields.
        type(config, R.id.questionQty, qty);
        type(config, R.id.answeringTime, seconds);
        click(config.getWindow().getDecorView(), config.getString(R.string.button_start_exam));
        return next(config, ExaminationActivity.class);
    }

    /** A chapter exam started the way ConfigActivity starts it. */
    private ActivityController<ExaminationActivity> exam(int qty, int seconds, boolean autoSlide, boolean hint) {
        // The exam reads its source from Parameter rather than the intent: "books" with chapter
        // ids 1001 and 1002 selects those two chapters.
        Parameter.instance.setDrawerAction("books");
        Parameter.instance.addChapterId(1001L);
        Parameter.instance.addChapterId(1002L);
        // The four extras are the settings ConfigActivity passes on: question count, seconds per
        // answer, auto-slide and hint mode.
        Intent intent = new Intent().putExtra("questionQty", qty).putExtra("answeringTime", seconds)
                .putExtra("isAutoSlide", autoSlide).putExtra("isHintAnswer", hint);
        ActivityController<ExaminationActivity> controller =
                Robolectric.buildActivity(ExaminationActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static View page(ExaminationActivity exam) {
        ViewPager pager = exam.findViewById(R.id.viewPager);
        // Takes the fragment for the current item from the adapter's getCreatedFragment and
        // returns its view, so lookups only see the page on screen.
        return ((ExaminationPagerAdapter) pager.getAdapter()).getCreatedFragment(pager.getCurrentItem()).getView();
    }

    private static RadioButton answer(ExaminationActivity exam, String text) {
        // The search covers only the current page, so the same answer text on another page is
        // never matched.
        return (RadioButton) findByText(page(exam), text);
    }

    @Test
    public void chapterExamFetchesTheChosenCountAndEndsInItsResult() throws Exception {
        ExaminationActivity exam = examFromBookIndex("4", "30");
        View root = exam.getWindow().getDecorView();
        ViewPager pager = exam.findViewById(R.id.viewPager);
        // The first page holds the car passage with questions 1 and 2, and each of the other two
        // pages holds one question: 2 + 1 + 1 = 4.
        assertEquals(3, pager.getAdapter().getCount());        // 4 of the 5 questions, in 3 pages
        assertEquals("Exam: Physics", ((TextView) exam.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(texts(page(exam)).containsAll(Arrays.asList(
                "A car starts from rest and speeds up evenly to 20 m/s in 10 s.", "1.", "What is its acceleration?",
                "2 m/s2", "2.", "How far does it go in those 10 s?")));

        // On page 1, 2 m/s2 is the right answer and 200 m is a wrong one, since the distance is 20
        // / 2 × 10 = 100 m.
        answer(exam, "2 m/s2").performClick();
        answer(exam, "200 m").performClick();
        click(root, "Next");
        assertEquals(1, pager.getCurrentItem());
        click(root, "Previous");
        assertEquals(0, pager.getCurrentItem());
        click(root, "Next");
        answer(exam, "Velocity").performClick();
        // 65 s pass, shown later as time taken; time per answer is 65 / 3 answered = 21 s after
        // integer division.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));

        click(root, "Finish");
        // Finish only asks for confirmation, and nothing starts until the positive button is
        // pressed.
        assertNull(shadowOf(exam).getNextStartedActivity());   // asks first
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        ResultActivity result = next(exam, ResultActivity.class);
        // Score 2 comes from 2 right answers at 1 mark each, with no deduction for the wrong one;
        // total marks 4 = 4 questions × 1.
        assertEquals(Arrays.asList("Score: 2", "Questions: 4", "Total marks: 4", "Right: 2", "Wrong: 1", "Unanswered: 1",
                "Time taken: 00:01:05", "Time per answer: 00:00:21"), texts((View) result.findViewById(R.id.tvScore).getParent()).subList(0, 8));
        // The submit button stays hidden after a chapter exam.
        assertEquals(View.GONE, result.findViewById(R.id.btnSubmitExam).getVisibility());

        click(result.getWindow().getDecorView(), "Review");
        assertTrue(result.isFinishing());
        // A second result screen is built from the exam's started intent to test Finish, because
        // the first one is already finishing.
        ResultActivity again = Robolectric.buildActivity(ResultActivity.class, shadowOf(exam).peekNextStartedActivity()).setup().get();
        click(again.getWindow().getDecorView(), "Finish");
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP makes the return to the dashboard drop the screens stacked above it in the
        // task.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void hintModeMarksTheFirstAnswerAndKeepsIt() {
        // Two questions, 30 s each, no auto-slide, with hint mode on.
        ExaminationActivity exam = exam(2, 30, false, true).get();
        View narration = page(exam).findViewById(R.id.llPageNarration);

        // Picking a wrong answer strikes it through, colors the right one and shows the
        // explanation straight away.
        answer(exam, "1 m/s2").performClick();
        RadioButton wrong = answer(exam, "1 m/s2");
        RadioButton right = answer(exam, "2 m/s2");
        assertTrue((wrong.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(RIGHT, right.getCurrentTextColor());
        assertTrue(texts(page(exam)).contains("20 / 10 = 2 m/s2."));
        // The page narration stays hidden while only the first of the page's two questions is
        // answered, and appears once the second one is answered below.
        assertEquals(View.GONE, narration.getVisibility());

        // the first answer is final
        right.performClick();
        assertTrue(wrong.isChecked());
        // The stored answer id remains 11, the first choice, even after the click on the right
        // answer.
        assertEquals(11L, (long) exam.getPages().get(0).getQuestionList().get(0).getMyAnswerId());

        answer(exam, "100 m").performClick();
        assertEquals(View.VISIBLE, narration.getVisibility());
        assertEquals("Even acceleration: a = change of speed / time.",
                ((TextView) narration.findViewById(R.id.tvPageNarration)).getText().toString());
    }

    @Test
    public void autoSlideMovesOnAndTheCountdownEndsTheExam() {
        // Three questions at 1 s each with auto-slide on, so the exam lasts 3 s in all.
        ExaminationActivity exam = exam(3, 1, true, false).get();
        ViewPager pager = exam.findViewById(R.id.viewPager);
        // 1 s an answer: the first page (2 questions) slides on after 2 s, the exam ends after 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // At 2.1 s the first page's 2 s have run out and the pager is on page 1, while the exam's
        // 3 s have not, so no result has started yet.
        assertEquals(1, pager.getCurrentItem());
        assertNull(shadowOf(exam).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // All three questions went unanswered, and the count reaches the result as the notAttend
        // extra.
        assertEquals(3, result.getIntExtra("notAttend", 0));

        // a page turned by hand drops the turn queued for the page before it
        ExaminationActivity turned = exam(4, 1, true, false).get();
        pager = turned.findViewById(R.id.viewPager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(turned.getWindow().getDecorView(), "Next");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(turned.getWindow().getDecorView(), "Previous");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Page 1 holds one question and was shown at 0.5 s, so its turn would have come by 1.6 s;
        // the pager staying on page 0 shows the Previous click dropped that turn.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void recreationKeepsTheExamAndReviewLocksTheAnswers() {
        // model test 1: +2 a right answer, -1 a wrong one
        Parameter.instance.setDrawerAction("tree");
        // Drawer action "tree" with paper 601 selects a model test, so the intent carries no
        // settings extras.
        Parameter.instance.setPaperId(601L);
        ActivityController<ExaminationActivity> controller =
                Robolectric.buildActivity(ExaminationActivity.class, new Intent()).setup();
        idle();
        ExaminationActivity exam = controller.get();
        answer(exam, "1 m/s2").performClick();
        answer(exam, "100 m").performClick();
        click(exam.getWindow().getDecorView(), "Next");
        // 90 s pass before the screen is rebuilt, half of the test's time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));

        // recreate destroys the activity and builds a new one from its saved state; the checks
        // below show that the pages, current page, answers and elapsed time all carried over.
        controller.recreate();
        idle();
        ExaminationActivity recreated = controller.get();
        assertNotEquals(exam, recreated);
        ViewPager pager = recreated.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Exam: Model test 1", ((TextView) recreated.findViewById(R.id.tvTitle)).getText().toString());
        answer(recreated, "Velocity").performClick();
        click(recreated.getWindow().getDecorView(), "Previous");
        // The answer chosen before recreation is still checked on the first page.
        assertTrue(answer(recreated, "1 m/s2").isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // half of the 3 minutes is gone, and the bar shows the half that is left
        assertEquals(50, ((ProgressBar) page(recreated).findViewById(R.id.progressBar)).getProgress());

        click(recreated.getWindow().getDecorView(), "Finish");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, shadowOf(recreated).getNextStartedActivity()).setup().get();
        // 1 m/s2 is wrong (−1), while 100 m and Velocity are right (+2 each): 4 − 1 = 3; total
        // marks 6 = 3 questions × 2.
        assertEquals(Arrays.asList("Score: 3", "Questions: 3", "Total marks: 6"),
                texts((View) result.findViewById(R.id.tvScore).getParent()).subList(0, 3));
        controller.pause().stop();
        // Pause, stop, restart and resume play out the return from the result's Review button.
        controller.restart().resume();       // Review came back
        idle();

        // On return from Review the pager goes back to the first page.
        assertEquals(0, pager.getCurrentItem());
        RadioButton wrong = answer(recreated, "1 m/s2");
        // In review the wrong choice is disabled and struck through, the right one is colored, and
        // the page shows both the explanation and the narration.
        assertTrue(!wrong.isEnabled() && (wrong.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(RIGHT, answer(recreated, "2 m/s2").getCurrentTextColor());
        assertTrue(texts(page(recreated)).containsAll(Arrays.asList("20 / 10 = 2 m/s2.", "Even acceleration: a = change of speed / time.")));

        // after the process was killed nothing is kept to rebuild the exam from, and the screen closes
        assertTrue(Robolectric.buildActivity(ExaminationActivity.class, new Intent()).create(new Bundle()).get().isFinishing());
    }
}
