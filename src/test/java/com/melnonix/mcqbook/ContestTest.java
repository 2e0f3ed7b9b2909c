/*
 * Robolectric tests of the contest list and of taking a contest. The list starts at the units, or
 * at the contests when one unit is preferred; each contest row shows its date and either a
 * countdown, an Apply label with a countdown, or Expired, and tapping it warns, opens the exam, or
 * opens the result sheet. The exam tests drive ExamActivity through its ActivityController so a
 * review can restart it, and advance the main looper's clock to move the exam timer.
 */
package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnonix.mcqbook.activity.ContestActivity;
import com.melnonix.mcqbook.activity.DashboardActivity;
import com.melnonix.mcqbook.activity.ExamActivity;
import com.melnonix.mcqbook.activity.ResultActivity;
import com.melnonix.mcqbook.activity.ResultSheetActivity;
import com.melnonix.mcqbook.util.Parameter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 12 and 13: the contest lines and taking a contest. */
public class ContestTest extends AppTestBase {

    @Test
    public void contestLinesShowTheirScheduleAndEachLeafOpensWhatItAllows() throws Exception {
        DashboardActivity dashboard = launchRegistered("11,12");
        ContestActivity contests = openFromDrawer(dashboard, R.id.nav_contest, ContestActivity.class);
        RecyclerView list = contests.findViewById(R.id.recyclerView);
        // Unit lines show a single space and an empty text where contest rows show date and state.
        assertEquals(Arrays.asList("Science unit| |", "Arts unit| |"), rowTexts(list));

        tapRow(list, "Science unit");
        List<String> rows = rowTexts(list);
        // The four-field countdown may have ticked: 5\d accepts 59:50 to 59:59, so up to ten
        // seconds may pass after the list was built.
        assertTrue(rows.get(0), rows.get(0).matches("Weekly contest 1\\|Date: .*\\|Apply \\((00:01:00:00|00:00:59:5\\d)\\)"));
        assertTrue(rows.get(1), rows.get(1).matches("Weekly contest 2\\|Date: .*\\|(01:00:00:00|00:23:59:5\\d)"));
        assertTrue(rows.get(2), rows.get(2).matches("Weekly contest 3\\|Date: .*\\|Expired"));

        tapRow(list, "Weekly contest 2");
        // A contest not yet open only warns and starts nothing.
        assertEquals("Examination time is not arrived yet", lastAlert(contests));
        assertNull(shadowOf(contests).getNextStartedActivity());

        tapRow(list, "Weekly contest 3");
        // An expired contest opens its result sheet and records its paper 703 and unit 11 in
        // Parameter.instance.
        assertEquals(ResultSheetActivity.class.getName(), shadowOf(contests).getNextStartedActivity().getComponent().getClassName());
        assertEquals(703L, (long) Parameter.instance.getPaperId());
        assertEquals(11L, (long) Parameter.instance.getUnitId());
        assertTrue(contests.isFinishing());
        // The leaving screen's countdown must not tick on after it is destroyed.
        assertCountdownStopsAtDestroy(contests, list);

        ContestActivity again = openFromDrawer(dashboard, R.id.nav_contest, ContestActivity.class);
        RecyclerView lines = again.findViewById(R.id.recyclerView);
        tapRow(lines, "Science unit");
        // the rows that counted down for Science contests, bound to the unit lines again, keep nothing of them
        again.createPagerItems(again.getContestLineFromCache());
        // Two seconds of clock let any leftover countdown tick; the rows must still read as plain
        // unit lines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("Science unit| |", "Arts unit| |"), rowTexts(lines));
        tapRow(lines, "Arts unit");
        tapRow(lines, "Arts contest");
        // The Arts contest opens the exam directly, with paper 711.
        assertEquals(ExamActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(711L, (long) Parameter.instance.getPaperId());
    }

    /**
     * Kept so a test can stop and restart the exam, as returning from the result's Review does.
     */
    private ActivityController<ExamActivity> examController;

    /**
     * Registers for unit 11 and taps Weekly contest 1, the contest open for applying, then builds
     * the exam from the intent that tap started.
     */
    private ExamActivity openContest() throws Exception {
        ContestActivity contests = openFromDrawer(launchRegistered("11"), R.id.nav_contest, ContestActivity.class);
        // one preferred unit: its contests are the top level
        tapRow((RecyclerView) contests.findViewById(R.id.recyclerView), "Weekly contest 1");
        Intent intent = shadowOf(contests).getNextStartedActivity();
        examController = Robolectric.buildActivity(ExamActivity.class, intent).setup();
        idle();
        return examController.get();
    }

    @Test
    public void contestExamRunsOnItsTimerAndSendsItsScoreAtOnce() throws Exception {
        ExamActivity exam = openContest();
        View root = exam.getWindow().getDecorView();
        ViewPager pager = exam.findViewById(R.id.viewPager);
        assertEquals("Exam: Weekly contest 1", ((TextView) exam.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, pager.getAdapter().getCount());
        // 4 questions at 45 s: the timer shows 3 minutes and counts down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of 180 leave 2:50, or 2:49 if the tick lands late.
        assertTrue(((TextView) root.findViewById(R.id.examTimeRemain)).getText().toString().matches("00:02:(49|50)"));

        click(root, "2 m/s2");
        click(root, "Next");
        assertEquals(1, pager.getCurrentItem());
        click(root, "Joule");

        exam.onBackPressed();                                  // exit asks first
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        // Declining the exit dialog keeps the exam running.
        assertFalse(exam.isFinishing());

        click(root, "Finish");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        ResultActivity result = next(exam, ResultActivity.class);
        List<String> lines = texts((View) result.findViewById(R.id.tvScore).getParent());
        // Two questions were answered, both right, so the score is 2 of 4 marks and 2 stay
        // unanswered.
        assertEquals(Arrays.asList("Score: 2", "Questions: 4", "Total marks: 4", "Right: 2", "Wrong: 0", "Unanswered: 2"),
                lines.subList(0, 6));
        // The ten seconds idled above show as 9 or 10 seconds taken.
        assertTrue(lines.get(6), lines.get(6).matches("Time taken: 00:00:(09|10)"));
        // the paper says autoSubmit: the score went out at once and Submit is hidden
        assertEquals(View.GONE, result.findViewById(R.id.btnSubmitExam).getVisibility());
        assertTrue(Parameter.instance.isSubmitted());

        // Review: back on the first page, answers locked, the right one coloured, narrations shown
        click(result.getWindow().getDecorView(), "Review");
        assertTrue(result.isFinishing());
        examController.pause().stop().restart().resume();
        idle();
        // Restarting the exam after Review finishes the result returns the pager to the first
        // page.
        assertEquals(0, pager.getCurrentItem());
        RadioButton right = (RadioButton) findByText(root, "2 m/s2");
        assertFalse(right.isEnabled());
        // The right answer is drawn in this fixed opaque colour while disabled.
        assertEquals(0xFF5EC639, right.getCurrentTextColor());
        assertTrue(texts(root).contains("20 / 10 = 2 m/s2."));

        // a later start syncs the contests again: this one is applied and opens its result sheet
        DashboardActivity later = launchAgain();
        ContestActivity contests = openFromDrawer(later, R.id.nav_contest, ContestActivity.class);
        // After the score was sent, the same contest opens the sheet, listing the one entrant with
        // score 2 in first place.
        tapRow((RecyclerView) contests.findViewById(R.id.recyclerView), "Weekly contest 1");
        ResultSheetActivity sheet = next(contests, ResultSheetActivity.class);
        assertEquals(Collections.singletonList("Nadia Rahman|Score: 2|Place: 1"),
                rowTexts((RecyclerView) sheet.findViewById(R.id.recyclerView)));
    }

    @Test
    public void contestTimerEndsTheExamAndExitLeaves() throws Exception {
        ExamActivity exam = openContest();
        // 181 s passes the 180 s timer, so the exam ends by itself with all 4 questions counted as
        // not attended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(4, result.getIntExtra("notAttend", 0));

        // A second contest exam: back and a confirming press finish it.
        ExamActivity second = openContest();
        second.onBackPressed();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(second.isFinishing());
    }
}
