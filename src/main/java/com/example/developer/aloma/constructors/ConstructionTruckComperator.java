/*
 * Orders trucks by the first entry of their ticket status lists. The status code is mapped to a
 * rank from 1 to 6, lower ranks sort first, and equal ranks fall back to ascending ticket time.
 * For example, a truck whose first status is unloadStart (rank 1) sorts before one at toScalePl
 * (rank 4), since 1 - 4 = -3.
 */
package com.example.developer.aloma.constructors;

import com.example.developer.aloma.STATUS;

import java.util.Comparator;

public class ConstructionTruckComperator implements Comparator<ConstructionTruck> {
    @Override
    public int compare(ConstructionTruck o1, ConstructionTruck o2) {
        // Stays 0 when either list is empty, so such a truck compares as equal to any other.
        int res = 0;
        if(o1.getTicketStatuses().size() > 0 && o2.getTicketStatuses().size() > 0 ){
            TicketStatus o1TS = o1.getTicketStatuses().get(0);
            TicketStatus o2TS = o2.getTicketStatuses().get(0);
            res = getSortkey(o1TS.getStatus()) - getSortkey(o2TS.getStatus());
            if(res == 0 ){
                // Long.compare avoids the overflow that subtracting two long times could cause.
                res = Long.compare(o1TS.getTicketTime(), o2TS.getTicketTime());
            }
        }
        return res;
    }

    // Maps a ticket status code to its position in the sort order.
    private static int getSortkey(int status){
        switch (status){
            case STATUS.toConstructionPl:
                return SortKeys.TO_CONSTRUCTION_PL.getValue();
            case STATUS.atConstructionPl:
            case STATUS.unloading:
                return SortKeys.AT_CONSTRUCTION_PL.getValue();
            case STATUS.unloadStart:
            case STATUS.unloadWaiting:
                return SortKeys.ULOAD_IN_PROGRESS.getValue();
            case STATUS.unloadEnd:
            case STATUS.toScalePl:
                return SortKeys.TO_SCALE_PL.getValue();
            case STATUS.atScalePl:
                return SortKeys.AT_SCALE_PL.getValue();
            case STATUS.finish:
                return SortKeys.CONSTRUCTION_ZONE_END.getValue();
            // Any unlisted code gets rank 6, the same as finish, so it sorts last.
            default:
                return SortKeys.CONSTRUCTION_ZONE_END.getValue();
        }
    }
    private enum SortKeys{
        ULOAD_IN_PROGRESS(1),
        AT_CONSTRUCTION_PL(2),
        TO_CONSTRUCTION_PL(3),
        TO_SCALE_PL(4),
        AT_SCALE_PL(5),
        CONSTRUCTION_ZONE_END(6);
        private int value;

        SortKeys(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

}
