/*
 * Drives the dashboard through Robolectric after a registered launch. It checks that the sync
 * fills the Cache singleton and that each grid card and drawer item starts the expected screen and
 * leaves the expected drawer action in Parameter.instance. It also checks that a later process
 * rebuilds the cache from what the sync stored. The tests share state through the Cache, Parameter
 * and Preference singletons and McqApplication's collected flag, so each assertion on an opened
 * screen reads what the click just before it wrote. Started activities are read back from the
 * shadow's queue, one read per click that starts a screen.
 */
package com.melnonix.mcqbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnonix.mcqbook.activity.BookActivity;
import com.melnonix.mcqbook.activity.ContestActivity;
import com.melnonix.mcqbook.activity.DashboardActivity;
import com.melnonix.mcqbook.activity.FeedbackActivity;
import com.melnonix.mcqbook.activity.MyAccountActivity;
import com.melnonix.mcqbook.activity.PastPaperActivity;
import com.melnonix.mcqbook.activity.PaymentActivity;
import com.melnonix.mcqbook.activity.TreeActivity;
import com.melnonix.mcqbook.util.Cache;
import com.melnonix.mcqbook.util.Parameter;
import com.melnonix.mcqbook.util.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs 1, 4 and 5: restoring the synced data, the dashboard's grid and the drawer. */
public class DashboardTest extends AppTestBase {

    @Test
    public void dashboardSyncsEveryCacheAndItsGridOpensWhatEachCardNames() throws Exception {
        // The launch registers unit "11" and has already synced, so the counts below are the sizes
        // of the data that sync put into Cache.
        DashboardActivity dashboard = launchRegistered("11");
        // This process-wide flag is what lets the second dashboard at the end build its grid
        // without syncing again.
        assertTrue(McqApplication.isCacheCollected());
        assertEquals("Nadia Rahman", dashboard.getUserName());
        assertEquals(3, Cache.instance.getUnits().size());
        assertEquals(2, Cache.instance.getTree().get(0).getChildren().size());
        assertEquals(3, Cache.instance.getContestLines().get(0).getChildren().size());

        RecyclerView grid = dashboard.findViewById(R.id.recyclerView);
        List<View> cards = rows(grid);
        // There are four cards: the menu and practice images first, then two notices, so the
        // indexes below pick each kind.
        assertEquals(4, cards.size());
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);

        cards.get(0).performClick();                                   // menu image
        // Opening the drawer runs as an animation, so slidOpen lets the slide finish before the
        // state is read.
        assertTrue(slidOpen(drawer));
        // The drawer is closed without animation so that the later open, from card 2, starts from
        // a closed drawer and really shows that card opened it.
        drawer.closeDrawer(GravityCompat.START, false);

        cards.get(1).performClick();                                   // practice image
        assertEquals(BookActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // The practice image opens the book list with the "books" action, the same value the
        // drawer's book item sets.
        assertEquals("books", Parameter.instance.getDrawerAction());

        assertEquals(Arrays.asList("Welcome", "Practise by chapter, past paper, model test and contest."), texts(cards.get(2)));
        cards.get(3).performClick();                                   // a card with a link
        Intent browser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // A notice with a link opens it as ACTION_VIEW data instead of starting an app screen.
        assertEquals("https://www.example.org/study-guide", browser.getDataString());

        cards.get(2).performClick();                                   // a card without one
        // A notice without a link opens the drawer instead.
        assertTrue(slidOpen(drawer));
        // a row bound to another notice, as a scrolled list does, shows only that notice
        grid.getAdapter().bindViewHolder(grid.getChildViewHolder(cards.get(3)), 2);
        // Binding card 3's holder to position 2 must overwrite every text it showed, because a
        // field left over from its own notice would make these lists differ.
        assertEquals(texts(cards.get(2)), texts(cards.get(3)));

        // once a process: another dashboard builds its grid from the cache, with no sync
        ShadowDialog.reset();
        // The reset above cleared the earlier dialogs, so a null latest dialog here means the
        // second dashboard showed none while building its grid.
        DashboardActivity second = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, rows((RecyclerView) second.findViewById(R.id.recyclerView)).size());
    }

    /** Lets the drawer's slide run to its end. */
    private static boolean slidOpen(DrawerLayout drawer) {
        // This advances the main looper's clock by a second so the posted slide frames run, and
        // computeScroll then applies the last scroll step.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void drawerOpensEachScreenWithItsAction() throws Exception {
        DashboardActivity dashboard = launchRegistered("11");
        NavigationView navigation = dashboard.findViewById(R.id.nav_view);
        // Each row holds a menu item id, the screen it must start and the drawer action it must
        // leave, where null means the item clears the action.
        Object[][] items = {
                {R.id.nav_book, BookActivity.class, "books"},
                {R.id.nav_previous_year, PastPaperActivity.class, "previous_year"},
                {R.id.nav_tree, TreeActivity.class, "tree"},
                {R.id.nav_contest, ContestActivity.class, "contest"},
                {R.id.nav_account, MyAccountActivity.class, null},
                {R.id.nav_feedback, FeedbackActivity.class, null},
                {R.id.nav_payment, PaymentActivity.class, null},
        };
        for (Object[] item : items) {
            // "stale" is seeded before each item so that it must write the action itself; without
            // the seed, a value left by the previous row could pass.
            Parameter.instance.setDrawerAction("stale");
            navigation.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
            assertEquals(item[2], Parameter.instance.getDrawerAction());
        }
        // The two share items open web links taken from string resources, not app screens.
        navigation.getMenu().performIdentifierAction(R.id.nav_facebook_share, 0);
        assertEquals(dashboard.getString(R.string.facebook_url), shadowOf(dashboard).getNextStartedActivity().getDataString());
        navigation.getMenu().performIdentifierAction(R.id.nav_play_store_rate, 0);
        assertEquals(dashboard.getString(R.string.google_play_url), shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLaterStartRestoresTheSyncedDataWithoutTheServer() throws Exception {
        // Two units are registered so that the restore must bring back both ids.
        launchRegistered("11,12");
        // a new process: empty memory, the files and preferences the sync left
        Preference.instance.removeAllUnitId();
        Parameter.instance.setUnitId(null);
        Cache.instance.resolvePrimaryCache("");
        Cache.instance.resolveModelTestCache("");
        Cache.instance.resolveContestCache("");
        ((McqApplication) RuntimeEnvironment.getApplication()).onCreate();

        // onCreate put back the unit ids removed above, in the order they were registered.
        assertEquals(Arrays.asList(11L, 12L), Preference.instance.getUnitIds());
        assertEquals(3, Cache.instance.getUnits().size());
        assertEquals(2, Cache.instance.getChapters(101L).size());
        assertEquals(2, Cache.instance.getTree().size());
        assertEquals(2, Cache.instance.getContestLines().size());
        assertEquals(4, Cache.instance.getNotices().size());

        // BookActivity reads the drawer action to choose its list, so the action is set as the
        // drawer item would set it.
        Parameter.instance.setDrawerAction("books");
        BookActivity book = Robolectric.buildActivity(BookActivity.class).setup().get();
        // Both registered units are listed with their subject and question counts, from the
        // restored data alone.
        assertEquals(Arrays.asList("|Science unit|2 subjects|6 questions", "|Arts unit|1 subjects|1 questions"),
                rowTexts((RecyclerView) book.findViewById(R.id.recyclerView)));
        // The book screen keeps running on the restored cache without another sync.
        assertFalse(book.isFinishing());
    }
}
