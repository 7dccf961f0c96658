/*
 * Robolectric tests for the screen that adds a new transport, run against the database that
 * TestData.seed fills before each test. The activity is always started with cost center KS-100.
 * The fill, save and assertReturnsToTheConstructionSite helpers drive the form and check the
 * hand-back to the construction-site screen. The tests cover three things: the date-then-time
 * arrival picker, cancel and back navigation, and the order of the save checks, where only the
 * first failing check is shown and nothing is stored.
 */
package com.example.developer.aloma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.developer.aloma.Activity.AddNewTransportActivity;
import com.example.developer.aloma.Activity.ConstructionSiteActivity;
import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddNewTransportActivityTest {

    private Application app;
    private Database database;
    private AddNewTransportActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        database = TestData.seed(app);
        // The costCenterId extra is required, because the activity must pass it back when it
        // returns to the construction-site screen.
        activity = Robolectric.buildActivity(AddNewTransportActivity.class,
                new Intent().putExtra("costCenterId", "KS-100")).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void fill(String lsNr, String kenzeichen, String material, String gewicht) {
        field(R.id.editTextLsNr).setText(lsNr);
        field(R.id.editTextKenzeichen).setText(kenzeichen);
        field(R.id.editTextMaterial).setText(material);
        field(R.id.editTextGewicht).setText(gewicht);
    }

    /** Saves and returns the toast shown, or null when none was. */
    private String save() {
        // Resetting first keeps a toast from an earlier save in the same test from being read as
        // the answer to this one.
        ShadowToast.reset();
        activity.findViewById(R.id.saveBtn).performClick();
        return ShadowToast.shownToastCount() == 0 ? null : ShadowToast.getTextOfLatestToast();
    }

    private void assertReturnsToTheConstructionSite() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConstructionSiteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("KS-100", intent.getStringExtra("costCenterId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedArrivalAndFormAreSavedAsATruckAtTheConstructionSite() throws Exception {
        // The arrival field is pre-filled with the current time as "dd.MM.yyyy HH:mm". The
        // two-minute margin covers the dropped seconds and the time the test takes to run.
        long shown = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT)
                .parse(field(R.id.editTextAnkunft).getText().toString()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 2 * 60 * 1000);
        field(R.id.editTextAnkunft).performClick();
        // Idling the main looper lets the click open the date dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero here, so 11 is December, which is why the field below reads
        // "24.12.2026".
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the date dialog opens the time dialog, and that dialog appends " HH:mm" to
        // the date already in the field.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("24.12.2026 07:30", field(R.id.editTextAnkunft).getText().toString());

        fill("LS-9", "M-XY 9", "Kies", "12.5");
        // No toast means every check passed and the truck was stored.
        assertNull(save());

        assertReturnsToTheConstructionSite();
        List<ConstructionTruck> trucks = database.getAllConstructionTrucks(TestData.NORTH, TestData.ACCOUNT);
        // The three trucks seeded for the account plus the one just saved.
        assertEquals(4, trucks.size());
        ConstructionTruck truck = trucks.get(1); // after 1002 (200 at time 0), before 0 and 300
        assertEquals("M-XY 9", truck.getMark());
        // The weight is typed in tonnes and stored in kilograms, so 12.5 becomes 12500.
        assertEquals(12500, truck.getMass(), 0);
        TicketStatus arrival = truck.getTicketStatuses().get(0);
        assertEquals(STATUS.atConstructionPl, arrival.getStatus());
        // getUnixTime also takes the zero-based month 11 for December.
        assertEquals(Utilities.getUnixTime(2026, 11, 24, 7, 30), arrival.getTicketTime());
        // Kies at KS-100 starts with an inflow of 25500, and the saved truck adds its 12500.
        assertEquals(25500 + 12500, database.getMaterialStat("KS-100", "Kies").getInflow(), 0);
    }

    @Test
    public void cancelAndBackReturnWithTheCostCenter() {
        activity.findViewById(R.id.cancelBtn).performClick();
        assertReturnsToTheConstructionSite();

        ActivityController<AddNewTransportActivity> back = Robolectric.buildActivity(AddNewTransportActivity.class,
                new Intent().putExtra("costCenterId", "KS-100")).setup();
        activity = back.get();
        // A second activity is built because the cancel click above has already finished the first
        // one.
        activity.onBackPressed();
        assertReturnsToTheConstructionSite();
    }

    @Test
    public void onlyTheFirstFailingCheckIsReportedAndNothingIsSaved() {
        // Both empty fields get the backtext error background, but only one toast is shown. The
        // filled plate field keeps its normal background.
        fill("", "M-XY 9", "", "1");
        assertEquals("Bitte alle Felder ausfüllen", save());
        assertEquals(R.drawable.backtext, shadowOf(field(R.id.editTextLsNr).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.backtext, shadowOf(field(R.id.editTextMaterial).getBackground()).getCreatedFromResId());
        assertTrue(R.drawable.backtext != shadowOf(field(R.id.editTextKenzeichen).getBackground()).getCreatedFromResId());

        // All three text fields are too long here as well, but the weight limit is reported
        // because it is checked before the lengths.
        fill("123456789012345", "M-XY 99999999", "Kies", "10000");
        assertEquals("Das Gewicht darf höchstens 9999 t betragen", save());
        // Zero and a non-number both give the same invalid-weight message.
        fill("LS-9", "M-XY 9", "Kies", "0");
        assertEquals("Bitte ein gültiges Gewicht eingeben", save());
        fill("LS-9", "M-XY 9", "Kies", "viel");
        assertEquals("Bitte ein gültiges Gewicht eingeben", save());
        // 9999 is the highest weight allowed. A 15-character LsNr fails, and below a 14-character
        // one passes.
        fill("123456789012345", "M-XY 99999999", "Kies", "9999");
        assertEquals("Input for 'LsNr' is too long.", save());
        // A 12-character plate fails and the 11-character plate in the next case passes. A
        // 50-character material fails.
        fill("12345678901234", "M-XY 9999999", "Kies", "9999");
        assertEquals("Input for 'Kenzeichen' is too long.", save());
        fill("12345678901234", "M-XY 999999", new String(new char[50]).replace('\0', 'K'), "9999");
        assertEquals("Input for 'Material' is too long.", save());

        // No check passed, so the activity neither navigated nor added a truck. The account still
        // has its three seeded trucks.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(3, database.getAllConstructionTrucks(TestData.NORTH, TestData.ACCOUNT).size());
    }
}
