package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.ui.activities.MainActivity;
import com.obrevik.imp.ui.fragments.CurrentFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: its tabs (J1), Back (J3) and the lists of its tabs (J6-J10).
 */
public class MainScreenTest extends AppTest {

    private static List<String> tabs(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.viewPager.getAdapter().getCount(); i++) {
            titles.add(main.viewPager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    @Test
    public void startShowsTheEnabledTabsAndThePromotionTabOnceTheServerHasPromotions() throws Exception {
        MainActivity main = startMain();
        idleUntil(IMPApplication::hasPromotion);
        idleUntil(() -> main.viewPager.getAdapter().getCount() == 9);
        assertEquals("[Offers, Featured, Actual, Last minute, Programs, Top list, Favorites, Find, Basket]",
                tabs(main).toString());
        assertEquals(0, main.viewPager.getCurrentItem());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity main = startMain();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave the app?", shadowOf(dialog).getMessage().toString());
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(main::isFinishing);
    }

    @Test
    public void theActualTabListsTheComingEventsAndOpensAProgram() throws Exception {
        MainActivity main = startMain();
        CurrentFragment actual = fragment(main, CurrentFragment.class);
        ListView list = (ListView) actual.getView().findViewById(R.id.find_list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent program = nextStarted();
        assertEquals("com.obrevik.intent.action.PROGRAM", program.getAction());
        assertEquals("101", program.getStringExtra("programId"));
    }
}
