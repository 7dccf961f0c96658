/*
 * Robolectric tests for the construction-site list, run against the TestData seed. They check
 * which deliveries the chosen cost center shows and in what order, how each row is drawn, and how
 * taps on the status icon and the unloading buttons write statuses and move material mass in the
 * database. The helpers find a delivery's row by its adapter position. Most of them wait for
 * layout first, so rows exist before they are read.
 */
package com.example.developer.aloma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.developer.aloma.Activity.ConstructionSiteActivity;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.CostCenter;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tall screen makes every delivery fit, so each one gets a child view that row() can reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ConstructionSiteActivityTest {

    private Application app;
    private Database database;
    private ConstructionSiteActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        database = TestData.seed(app);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(ConstructionSiteActivity.class, intent).setup().get();
        layout();
    }

    private static void layout() {
        // Advancing the looper by 100 ms runs the layout and adapter work the activity has posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ListView list() {
        return activity.findViewById(R.id.allItems);
    }

    private List<Integer> shownDeliveries() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            ids.add(((ConstructionTruck) list().getItemAtPosition(i)).getDeliveryId());
        }
        return ids;
    }

    private View row(int deliveryId) {
        layout();
        // A ListView only has children for visible rows, so the adapter index is shifted by the
        // first visible position.
        return list().getChildAt(shownDeliveries().indexOf(deliveryId) - list().getFirstVisiblePosition());
    }

    private int status(int deliveryId) {
        // Statuses are read from the database, not from the row, so the test checks what was
        // actually stored.
        return database.getLastTicketStatus(deliveryId).getStatus();
    }

    /**
     * An ImageView does not keep the resource id it was set from, so icons are compared by bitmap
     * content instead.
     */
    private static Bitmap icon(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.status)).getDrawable()).getBitmap();
    }

    private Bitmap icon(int drawable) {
        return ((BitmapDrawable) app.getDrawable(drawable)).getBitmap();
    }

    /** Taps a view of the delivery's row and answers the dialog it opens with the given button. */
    private Dialog tap(int deliveryId, int view, int answer) {
        row(deliveryId).findViewById(view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An answer of 0 only opens the dialog, as for the comment view, which has no buttons to
        // press.
        if (answer != 0) {
            dialog.findViewById(answer).performClick();
        }
        return dialog;
    }

    @Test
    public void showsTheAccountsDeliveriesOfTheChosenCostCenterByStage() {
        open(new Intent());
        Spinner spinner = activity.findViewById(R.id.costCentersSpinner);
        // Without a costCenterId extra, KS-100 is selected.
        assertEquals("KS-100", ((CostCenter) spinner.getSelectedItem()).getCostCenterId());
        // 200 before 0 before 300; delivery 1004 belongs to another account.
        assertEquals(List.of(1002, 1001, 1003), shownDeliveries());

        View row = row(1002);
        assertEquals("M-CD 202", ((TextView) row.findViewById(R.id.mark)).getText().toString());
        // 24000 kg is shown as 24.00 T. The expected text is built with String.format in the
        // default locale, so the decimal separator matches.
        assertEquals(String.format("%.2f", 24.0) + " T", ((TextView) row.findViewById(R.id.mass)).getText().toString());
        assertTrue(icon(row).sameAs(icon(R.drawable.unloading_clock)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.buttonLayout).getVisibility());
        assertTrue(icon(row(1001)).sameAs(icon(R.drawable.right_arrow)));
        assertEquals(View.VISIBLE, row(1001).findViewById(R.id.commentImage).getVisibility());
        assertEquals(View.INVISIBLE, row(1003).findViewById(R.id.commentImage).getVisibility());

        // Picking KS-200 stores its id in the preferences and, with no deliveries there for the
        // account, shows the no-data layout instead of the list.
        spinner.setSelection(1);
        layout();
        assertEquals("KS-200", app.getSharedPreferences("com.example.developer.aloma", 0).getString("costCenterId", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataLinearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.allItemsLinearLayout).getVisibility());

        // The intent extra takes priority over the KS-200 id just stored.
        open(new Intent().putExtra("costCenterId", "KS-100"));
        assertEquals("KS-100", ((CostCenter) ((Spinner) activity.findViewById(R.id.costCentersSpinner)).getSelectedItem()).getCostCenterId());
    }

    @Test
    public void withoutCostCentersOnlyTheNoDataTextShows() {
        // With no cost centers, the spinner holds one placeholder whose description is "Keine
        // Daten", and the add and statistics buttons are hidden.
        database.deleteAllCostCenters();
        open(new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.addNewTransportButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.statisticsTableButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataLinearLayout).getVisibility());
        assertEquals("Keine Daten", ((CostCenter) ((Spinner) activity.findViewById(R.id.costCentersSpinner)).getSelectedItem()).getDescription());
    }

    @Test
    public void tappingTheIconMovesTheStatus() {
        open(new Intent());
        // The first tap on 1001 asks whether the vehicle has arrived. Answering yes stores 100,
        // and the next tap moves it on to 200.
        Dialog dialog = tap(1001, R.id.status, R.id.buttonYesZero);
        assertEquals("Ist das Fahrzeug an der Baustelle angekommen?", ((TextView) dialog.findViewById(R.id.textViewZero)).getText().toString());
        assertEquals(100, status(1001));
        tap(1001, R.id.status, R.id.buttonYes);
        assertEquals(200, status(1001));

        // Undoing 300 goes back before 202 and books the mass back from installed to inflow.
        tap(1003, R.id.status, R.id.buttonCancel);
        assertEquals(200, status(1003));
        assertEquals(0, database.getMaterialStat("KS-100", "Asphalt").getInstalled(), 0);
        assertEquals(46000, database.getMaterialStat("KS-100", "Asphalt").getInflow(), 0);
        assertTrue(icon(row(1003)).sameAs(icon(R.drawable.unloading_clock)));

        // Undoing 202 goes back to unloading.
        database.saveTicketStatus(new TicketStatus(STATUS.unloadStart, 10, null), 1002);
        database.saveTicketStatus(new TicketStatus(STATUS.unloadEnd, 20, null), 1002);
        activity.setAllItems(TestData.NORTH);
        tap(1002, R.id.status, R.id.buttonCancel);
        assertEquals(201, status(1002));
    }

    @Test
    public void unloadingButtonsBookTheStatusesAndTheMass() {
        open(new Intent());
        // Starting to unload stores 201 with the comment "Tor 2" and hides the start button.
        tap(1002, R.id.btnBeginEnt, R.id.buttonYesZero);
        assertEquals(201, status(1002));
        assertEquals("Tor 2", database.getLastTicketStatusWithComment(1002).getComment());
        assertEquals(View.GONE, row(1002).findViewById(R.id.btnBeginEnt).getVisibility());

        tap(1002, R.id.btnBeendeEnt, R.id.buttonYesZero);
        assertEquals(202, status(1002)); // with GPS no 300
        // Finishing the unload moves the truck's 46000 kg of asphalt from inflow to installed.
        assertEquals(46000, database.getMaterialStat("KS-100", "Asphalt").getInstalled(), 0);
        assertEquals(0, database.getMaterialStat("KS-100", "Asphalt").getInflow(), 0);

        // The comment icon opens a dialog that shows the stored comment.
        Dialog comment = tap(1002, R.id.commentImage, 0);
        assertEquals("Tor 2", ((TextView) comment.findViewById(R.id.textViewShow)).getText().toString());
    }
}
