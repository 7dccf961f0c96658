/*
 * Pins three parts of Utilities: decimal formatting, Unix-time computation and the check for
 * unsent data, the last on the TestData store.
 */
package com.example.developer.aloma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void roundDecimalKeepsUpToTwoDecimalsThatAreNotZero() {
        // Keeps at most two decimals and drops zero decimals: 5.000304 becomes 5, 5.304 becomes
        // 5.3, 5.05 keeps both, and 0.2549 becomes 0.25; the expected texts use the default
        // locale's separator.
        assertEquals("5", Utilities.roundDecimal(5.000304));
        assertEquals("5", Utilities.roundDecimal(5.0));
        assertEquals(String.format("%.1f", 5.3), Utilities.roundDecimal(5.304));
        assertEquals(String.format("%.2f", 5.05), Utilities.roundDecimal(5.05));
        assertEquals(String.format("%.2f", 0.25), Utilities.roundDecimal(0.2549));
    }

    @Test
    public void unixTimeCountsSecondsFromZeroBasedMonths() {
        // 8:05 is 8·3600 + 5·60 = 29100 s after midnight of the same day.
        assertEquals(8 * 3600 + 5 * 60, Utilities.getUnixTime(2026, 11, 17, 8, 5) - Utilities.getUnixTime(2026, 11, 17, 0, 0));
        // Months count from 0, so month 1 is February, 31 days after January 1.
        assertEquals(31 * 86400, Utilities.getUnixTime(2026, 1, 1, 0, 0) - Utilities.getUnixTime(2026, 0, 1, 0, 0));
        // The form without arguments gives the current time in seconds, with 2 s of drift allowed.
        assertEquals(System.currentTimeMillis() / 1000, Utilities.getUnixTime(), 2);
    }

    @Test
    public void dataExistsForUnsentChangesDeletionsAndNewTrucks() {
        Database database = TestData.seed(RuntimeEnvironment.getApplication());
        assertFalse(Utilities.dataExist(database, TestData.ACCOUNT));

        // Undoing the last status of 1002 leaves a deletion to send.
        database.undoTicketStatus(database.getLastTicketStatus(1002).getTicketId());
        assertTrue(Utilities.dataExist(database, TestData.ACCOUNT));
        // After this deleteStatus the test expects nothing to be pending again.
        database.deleteStatus(1002, STATUS.unloading, 1);
        assertFalse(Utilities.dataExist(database, TestData.ACCOUNT));

        // A new status counts as unsent data.
        database.saveTicketStatus(new TicketStatus(STATUS.unloading, 100, null), 1002);
        assertTrue(Utilities.dataExist(database, TestData.ACCOUNT));
    }
}
