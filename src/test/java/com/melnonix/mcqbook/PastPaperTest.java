/*
 * Drives the past-paper screen, opened from a registered user's drawer, down its board, unit and
 * year levels, and checks each level's rows and what a tap on a year starts. The expected row
 * strings are pipe-separated fields, so an empty field shows as two adjacent pipes. The first test
 * uses two preferred units of one board and a year locked for the trial user. The second uses one
 * unit, where the unit level is skipped and the arrow returns to the boards.
 */
package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melnonix.mcqbook.activity.ExaminationActivity;
import com.melnonix.mcqbook.activity.PastPaperActivity;
import com.melnonix.mcqbook.util.Parameter;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Job 10: past papers from the boards of the preferred units down to a year's paper. */
public class PastPaperTest extends AppTestBase {

    @Test
    public void pastPapersWalkBoardsUnitsAndYearsToTheYearsPaper() throws Exception {
        PastPaperActivity pastPaper = openFromDrawer(launchRegistered("11,12"), R.id.nav_previous_year, PastPaperActivity.class);
        RecyclerView list = pastPaper.findViewById(R.id.recyclerView);
        assertEquals(Collections.singletonList("|Northern University||"), rowTexts(list));

        tapRow(list, "Northern University");
        // Each unit row carries its year count: the "2 years" of the science unit matches the two
        // year rows expected after tapping it.
        assertEquals(Arrays.asList("|Science unit|2 years|", "|Arts unit|1 years|"), rowTexts(list));
        tapRow(list, "Science unit");
        assertEquals(Arrays.asList("|2019||", "|2020||"), rowTexts(list));
        assertEquals("Science unit", ((TextView) pastPaper.findViewById(R.id.tvTitle)).getText().toString());

        // The locked year only raises an alert; nothing is started.
        tapRow(list, "2020");
        assertEquals("Year is locked for trial user", lastAlert(pastPaper));
        assertNull(shadowOf(pastPaper).getNextStartedActivity());

        // The open year closes this screen and leaves its paper id in Parameter.instance for the
        // exam that opens next.
        tapRow(list, "2019");
        assertTrue(pastPaper.isFinishing());
        assertEquals(501L, (long) Parameter.instance.getPaperId());
        ExaminationActivity exam = next(pastPaper, ExaminationActivity.class);
        assertEquals("Exam: Science unit 2019", ((TextView) exam.findViewById(R.id.tvTitle)).getText().toString());
        // The exam's 2 pages hold 4 questions between them, so the pager counts pages, not
        // questions.
        assertEquals(2, ((ViewPager) exam.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(4, exam.getQuestionQty());
    }

    @Test
    public void oneUnitSkipsTheUnitLevelAndTheArrowGoesBackToTheBoards() throws Exception {
        PastPaperActivity pastPaper = openFromDrawer(launchRegistered("12"), R.id.nav_previous_year, PastPaperActivity.class);
        RecyclerView list = pastPaper.findViewById(R.id.recyclerView);
        tapRow(list, "Northern University");
        assertEquals(Collections.singletonList("|2019||"), rowTexts(list));

        pastPaper.findViewById(R.id.ivArrow).performClick();
        rows(list);
        assertEquals(Collections.singletonList("|Northern University||"), rowTexts(list));
        // Back from the years skips the unit level, hides the arrow at the top level and keeps the
        // activity open.
        assertEquals(View.GONE, pastPaper.findViewById(R.id.ivArrow).getVisibility());
        assertFalse(pastPaper.isFinishing());
    }
}
