/*
 * Checks the statistics screen, opened through the construction-site screen's button over the
 * seeded store. The screen must list the cost center's material stats converted from kilograms to
 * tonnes. Its back button must return to the construction site with the cost center id.
 */
package com.example.developer.aloma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.developer.aloma.Activity.ConstructionSiteActivity;
import com.example.developer.aloma.Activity.StatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCostCentersStatsInTonnesAndGoesBackToIt() {
        TestData.seed(RuntimeEnvironment.getApplication());
        ConstructionSiteActivity site = Robolectric.buildActivity(ConstructionSiteActivity.class).setup().get();
        // The click only records the started intent; that intent is replayed into a new
        // StatisticsActivity so its extras carry over.
        site.findViewById(R.id.statisticsTableButton).performClick();
        Intent intent = shadowOf(site).getNextStartedActivity();
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.statisticsListView);
        // Two rows, Kies and then Asphalt, from the KS-100 stats that TestData seeds.
        assertEquals(2, list.getAdapter().getCount());
        View kies = list.getAdapter().getView(0, null, list);
        assertEquals("Kies", text(kies, R.id.materialVal));
        assertEquals("0", text(kies, R.id.installedVal));
        // An inflow of 25500 kg gives 25.5 t; String.format uses the default locale, so the
        // expected text follows the locale's decimal separator.
        assertEquals(String.format("%.1f", 25.5), text(kies, R.id.inflowVal));
        View asphalt = list.getAdapter().getView(1, null, list);
        assertEquals("22", text(asphalt, R.id.installedVal));
        assertEquals("0", text(asphalt, R.id.rejectedVal));
        // The sum is installed plus inflow plus rejected: 22000 + 24000 + 0 = 46000 kg, shown as
        // 46 with no decimals.
        assertEquals("46", text(asphalt, R.id.sumVal));

        activity.findViewById(R.id.backToConstructionButton).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConstructionSiteActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("KS-100", back.getStringExtra("costCenterId"));
    }
}
