/*
 * Unit tests of the Database class against the TestData seed. They cover list order, which local
 * changes are reported as unsent, how undo, delete and id changes behave, and cascading deletes.
 * addTruck stores a truck as if it were made on the device and reads back its delivery id.
 * reported flattens the unsent-status report into comparable strings. marks lists the plates of a
 * cost center in list order.
 */
package com.example.developer.aloma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.CostCenter;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Database database;

    @Before
    public void setUp() {
        database = TestData.seed(RuntimeEnvironment.getApplication());
    }

    /** Saves a truck made on the device with one status and returns its delivery id. */
    private int addTruck(String mark, int status, long time) {
        List<TicketStatus> statuses = new ArrayList<>();
        statuses.add(new TicketStatus(status, time, null));
        database.saveNewConstructionTruck(new ConstructionTruck(mark, "Kies", 1000, "LS-" + mark, "KS-100", statuses), TestData.ACCOUNT);
        // The new truck's id is taken from the last entry of the new-truck list, so this relies on
        // the new truck being listed last.
        JSONArray trucks = database.getAllNewConstructionTrucks(TestData.ACCOUNT);
        return trucks.optJSONObject(trucks.length() - 1).optInt("deliveryId");
    }

    private Set<String> reported(String key) throws JSONException {
        JSONArray statuses = database.getAllUpdatedConstructionTrucks(TestData.ACCOUNT).getJSONArray(key);
        Set<String> reported = new TreeSet<>();
        for (int i = 0; i < statuses.length(); i++) {
            JSONObject status = statuses.getJSONObject(i);
            // Each status becomes "id:status:comment", with "-" for a missing comment. The TreeSet
            // makes the comparison ignore order.
            reported.add(status.getInt("deliveryId") + ":" + status.getInt("status") + ":" + status.optString("comment", "-"));
        }
        return reported;
    }

    private List<String> marks(String costCenterId) {
        List<String> marks = new ArrayList<>();
        // Only the id is needed for the lookup, so the description is left null.
        for (ConstructionTruck truck : database.getAllConstructionTrucks(new CostCenter(costCenterId, null), TestData.ACCOUNT)) {
            marks.add(truck.getMark());
        }
        return marks;
    }

    @Test
    public void trucksAreOrderedByStageThenByTime() {
        database.saveTicketStatus(new TicketStatus(STATUS.atScalePl, 10, null), 1001);
        database.saveTicketStatus(new TicketStatus(STATUS.unloadStart, 20, null), 1003);
        addTruck("late", STATUS.atConstructionPl, 30);
        addTruck("early", STATUS.atConstructionPl, 5);
        database.saveTicketStatus(new TicketStatus(STATUS.toConstructionPl, 41, null), addTruck("back", STATUS.atConstructionPl, 40));
        database.saveTicketStatus(new TicketStatus(STATUS.constructionZoneEnd, 2, null), addTruck("done", STATUS.atConstructionPl, 1));
        database.saveTicketStatus(new TicketStatus(STATUS.unloadWaiting, 3, null), addTruck("waiting", STATUS.atConstructionPl, 1));

        // Within one stage, earlier times come first: "early" at 5 before "late" at 30, then
        // "back" at 41. 1001, moved on to atScalePl, now sorts after the local atConstructionPl
        // trucks, and "done" comes last.
        assertEquals(List.of("waiting", "M-EF 303", "M-CD 202", "early", "late", "back", "M-AB 101", "done"), marks("KS-100"));
    }

    @Test
    public void changesAndDeletionsAreReportedOnlyWhenTheyAreUnsent() throws JSONException {
        assertTrue(reported("statusChanges").isEmpty()); // statuses from the server have time 0
        // Changing the comment of server status 1001 makes it unsent, and undoing server status
        // 1002 lands in statusDeleted.
        database.updateTicketStatus("neu", database.getLastTicketStatus(1001).getTicketId());
        database.undoTicketStatus(database.getLastTicketStatus(1002).getTicketId());
        int moved = addTruck("moved", STATUS.atConstructionPl, 1000);
        database.saveTicketStatus(new TicketStatus(STATUS.unloading, 2000, null), moved);
        int fetched = addTruck("fetched", STATUS.toConstructionPl, 500);
        addTruck("arrived", STATUS.atConstructionPl, 500);

        // "arrived", whose only status is atConstructionPl, is not in statusChanges. "fetched",
        // created with toConstructionPl, is.
        assertEquals(Set.of("1001:0:neu", moved + ":200:-", fetched + ":0:-"), reported("statusChanges"));
        assertEquals(Set.of("1002:200:-"), reported("statusDeleted"));
    }

    @Test
    public void undoFlagsAServerStatusButDeletesALocalOne() throws JSONException {
        // Undoing the server status keeps its row. Undoing the local status removes its row. So,
        // after one local status is added, the row count comes back to its start and only 1002 is
        // reported.
        int rows = database.getTicketStatuses().size();
        database.undoTicketStatus(database.getLastTicketStatus(1002).getTicketId());
        assertEquals(STATUS.atConstructionPl, database.getLastTicketStatus(1002).getStatus());

        database.saveTicketStatus(new TicketStatus(STATUS.atScalePl, 100, null), 1003);
        database.undoTicketStatus(database.getLastTicketStatus(1003).getTicketId());
        assertEquals(STATUS.toScalePl, database.getLastTicketStatus(1003).getStatus());

        assertEquals(rows, database.getTicketStatuses().size());
        assertEquals(Set.of("1002:200:-"), reported("statusDeleted"));
    }

    @Test
    public void aTruckWithUnsentStatusesIsNotDeleted() {
        int moved = addTruck("moved", STATUS.atConstructionPl, 1000);
        database.saveTicketStatus(new TicketStatus(STATUS.unloading, 2000, null), moved);
        // Deleting is refused for a truck with unsent statuses and for server truck 1001. It is
        // allowed for a truck whose only status is its first one.
        assertFalse(database.deleteConstructionTrucks(moved));
        assertFalse(database.deleteConstructionTrucks(1001));
        assertTrue(database.deleteConstructionTrucks(addTruck("arrived", STATUS.atConstructionPl, 1000)));
        // The first entry is skipped, and the deleted "arrived" truck is gone from the rest of the
        // list.
        assertEquals(List.of("moved", "M-AB 101", "M-EF 303"), marks("KS-100").subList(1, 4));
    }

    @Test
    public void aTruckMovedToATakenIdPushesTheOtherAside() throws JSONException {
        int moved = addTruck("moved", STATUS.atConstructionPl, 1000);
        database.saveTicketStatus(new TicketStatus(STATUS.unloading, 2000, null), moved);
        // Moving the local truck onto taken id 1003 gives it that id. The old 1003 shifts to moved
        // + 1, and the old id is left with no statuses.
        database.updateConstructionTruckId(moved, 1003);

        assertEquals(STATUS.unloading, database.getLastTicketStatus(1003).getStatus());
        assertEquals(STATUS.toScalePl, database.getLastTicketStatus(moved + 1).getStatus());
        assertNull(database.getLastTicketStatus(moved));
        JSONObject sent = database.getAllNewConstructionTrucks(TestData.ACCOUNT).getJSONObject(0);
        assertEquals(1003, sent.getInt("deliveryId"));
        assertEquals("LS-moved", sent.getString("lsnr"));
        // No truck is lost or duplicated by the shift: there are still four.
        assertEquals(4, marks("KS-100").size());
    }

    @Test
    public void deletingTheAccountsTrucksOrAllCostCentersCascades() {
        // Deleting the account's trucks removes their statuses but keeps 1004 of the other account
        // and the material stats. Deleting all cost centers then removes 1004's statuses and the
        // stats as well.
        assertTrue(database.deliveryIdExist(TestData.ACCOUNT));
        database.deleteAllConstructionTrucks(TestData.ACCOUNT);
        assertTrue(marks("KS-100").isEmpty());
        assertFalse(database.deliveryIdExist(TestData.ACCOUNT)); // 1004 is another account's
        assertNull(database.getLastTicketStatus(1001));
        assertEquals(STATUS.atConstructionPl, database.getLastTicketStatus(1004).getStatus());
        assertEquals(2, database.getAllMaterialStats("KS-100").size());

        database.deleteAllCostCenters();
        assertNull(database.getLastTicketStatus(1004));
        assertTrue(database.getAllMaterialStats("KS-100").isEmpty());
        assertTrue(database.getAllCostCenters().isEmpty());
    }

    @Test
    public void anEmptyCommentIsSkippedUnlessAskedFor() {
        database.saveTicketStatus(new TicketStatus(STATUS.unloadStart, 10, ""), 1002);
        ConstructionTruck truck = new ConstructionTruck(1002, "M-CD 202", "Asphalt", 24000, true, "KS-100", null);
        // With false, the empty comment just saved is skipped and the earlier "Tor 2" is returned.
        // With true, the latest comment is returned even if it is empty.
        assertEquals("Tor 2", database.getComment(truck, false));
        assertEquals("", database.getComment(truck, true));
    }
}
