/*
 * Seeds the app's preferences and database with one known state for the screen and utility tests.
 * It stores the account's ids in preferences and saves two cost centers, three deliveries of
 * account 4711 and one of account 4712, all in KS-100. It also saves the two KS-100 material
 * stats, then returns the database so tests can change it further.
 */
package com.example.developer.aloma;

import android.content.Context;

import com.example.developer.aloma.constructors.Account;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.ConstructionTrucks;
import com.example.developer.aloma.constructors.CostCenter;
import com.example.developer.aloma.constructors.MaterialStat;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local store as a download from the server leaves it: account 4711/17 with three deliveries
 * in KS-100, one of another account there, and the material stats.
 */
public class TestData {
    public static final Account ACCOUNT = new Account("4711", "17");
    public static final CostCenter NORTH = new CostCenter("KS-100", "Baustelle Nord");

    public static Database seed(Context context) {
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // reads in the same process see the account right away.
        context.getSharedPreferences("com.example.developer.aloma", Context.MODE_PRIVATE).edit()
                .putString("account", ACCOUNT.getAccount()).putString("userId", ACCOUNT.getUserId()).apply();
        Database database = new Database(context);
        database.saveCostCenters(Arrays.asList(NORTH, new CostCenter("KS-200", "Baustelle Süd")));

        List<ConstructionTruck> trucks = new ArrayList<>();
        // The status lists go from one entry to five: 1001 has only 0, 1002 ends at 200 with a
        // comment, and 1003 runs through to 300.
        trucks.add(new ConstructionTruck(1001, "M-AB 101", "Kies", 25500, false, "KS-100", statuses(0, "Schranke")));
        trucks.add(new ConstructionTruck(1002, "M-CD 202", "Asphalt", 24000, true, "KS-100", statuses(0, null, 100, null, 200, "Tor 2")));
        trucks.add(new ConstructionTruck(1003, "M-EF 303", "Asphalt", 22000, false, "KS-100", statuses(0, null, 100, null, 200, null, 202, null, 300, null)));
        database.saveConstructionTrucks(new ConstructionTrucks(ACCOUNT, trucks));
        // A delivery of another account at the same site, saved in its own batch under that
        // account.
        database.saveConstructionTrucks(new ConstructionTrucks(new Account("4712", "18"), Arrays.asList(
                new ConstructionTruck(1004, "S-GH 404", "Beton", 18000, false, "KS-100", statuses(100, null)))));

        // The arguments are installed, inflow and rejected in kg: Kies has 25500 inflow, Asphalt
        // has 22000 installed and 24000 inflow, and nothing is rejected.
        database.saveMaterialStats(Arrays.asList(
                new MaterialStat("Kies", 0, 25500, 0, "KS-100"),
                new MaterialStat("Asphalt", 22000, 24000, 0, "KS-100")));
        return database;
    }

    /** Pairs of status and comment, as the server sends them (time 0). */
    private static List<TicketStatus> statuses(Object... pairs) {
        List<TicketStatus> statuses = new ArrayList<>();
        // Reads two arguments per entry; an odd count throws ArrayIndexOutOfBoundsException, and a
        // non-Integer code or a non-String comment throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            statuses.add(new TicketStatus((Integer) pairs[i], 0L, (String) pairs[i + 1]));
        }
        return statuses;
    }
}
