/*
 * Keeps an offline SQLite copy of cost centers, construction trucks, their ticket statuses,
 * accounts and material statistics, and turns local edits back into JSON for upload. Every public
 * data method calls open() before its work and close() after it, while the private helpers use the
 * db field directly and rely on a caller having opened it. Trucks are tied to accounts through a
 * link table and statuses hang off trucks by delivery id. Foreign keys with ON DELETE CASCADE,
 * switched on by the nested DBmanager at each open, remove dependent rows when a parent row goes.
 * Each status row carries from-server, deleted and comment-changed flags. These flags decide
 * whether an undo removes the row or only marks it, and which rows getAllUpdatedConstructionTrucks
 * reports.
 */
package com.example.developer.aloma.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.STATUS;
import com.example.developer.aloma.constructors.Account;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.ConstructionTruckComperator;
import com.example.developer.aloma.constructors.ConstructionTrucks;
import com.example.developer.aloma.constructors.CostCenter;
import com.example.developer.aloma.constructors.MaterialStat;
import com.example.developer.aloma.constructors.TicketStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Database
{

    /**
     * Passed to SQLiteOpenHelper; raising it makes DBmanager.onUpgrade drop and recreate every
     * table, so stored rows do not survive the upgrade.
     */
    private final String DB_NAME = "aloma";
    private final int DB_VERSION = 9;
    /**
     * Every column name defined below differs from those of the other five tables. This lets the
     * joined SELECT * queries use bare column names in WHERE clauses and read each result column
     * by name without ambiguity.
     */
    private final String COST_CENTER = "cost_center";
    private final String COST_CENTER_ID = COST_CENTER +"_id";
    private final String COST_CENTER_DESCRIPTION = COST_CENTER + "_DESCRIPTION";


    private final String CONSTRUCTION_TRUCK = "construction_truck";
    private final String CONSTRUCTION_TRUCK_DELIVERY_ID = CONSTRUCTION_TRUCK + "_delivery_id";
    private final String CONSTRUCTION_TRUCK_MARK = "mark";
    private final String CONSTRUCTION_TRUCK_MATERIAL ="material";
    private final String CONSTRUCTION_TRUCK_MASS ="mass";
    private final String CONSTRUCTION_TRUCK_GPS ="gps";
    private final String CONSTRUCTION_TRUCK_TICKET = CONSTRUCTION_TRUCK + "_ticket";
    private final String CONSTRUCTION_TRUCK_NEW = CONSTRUCTION_TRUCK + "_new";
    private final String CONSTRUCTION_TRUCK_COST_CENTER_ID = CONSTRUCTION_TRUCK + "_cost_center_id";

    private final String TICKET_STATUS = "ticket_status";
    private final String TICKET_STATUS_ID = TICKET_STATUS + "_id";
    /**
     * The status-code column reuses the table name, so ticket_status is both the table and one of
     * its columns.
     */
    private final String TICKET_STATUS_STATUS = TICKET_STATUS ;
    private final String TICKET_STATUS_TIME = "ticket_time";
    private final String TICKET_STATUS_COMMENT = "ticket_comment";
    private final String TICKET_STATUS_FROM_SERVER = "ticket_from_server";
    private final String TICKET_STATUS_DELETED= "ticket_deleted";
    private final String TICKET_STATUS_COMMENT_CHANGE = "ticket_comment_change";
    private final String TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID = TICKET_STATUS + "_construction_truck_id";

    private final String ACCOUNT  = "acount";
    private final String ACCOUNT_ID  = ACCOUNT  + "_id";
    private final String ACCOUNT_ACCOUNT = "account_account";
    private final String ACCOUNT_USER_ID = "user_id";

    private final String ACCOUNT_CONSTRUCTION_TRUCK = ACCOUNT + "_" + CONSTRUCTION_TRUCK;
    private final String ACCOUNT_CONSTRUCTION_TRUCK_ID = ACCOUNT_CONSTRUCTION_TRUCK + "_id";
    private final String ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID = "account_construction_truck_account_id";
    private final String ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID = ACCOUNT_CONSTRUCTION_TRUCK + "_" + CONSTRUCTION_TRUCK_DELIVERY_ID ;

    private final String MATERIAL_STATS = "material_stats";
    private final String MATERIAL_STATS_ID = MATERIAL_STATS + "_ID";
    private final String MATERIAL_STATS_MATERIAL = MATERIAL_STATS + "_material";
    private final String MATERIAL_STATS_INSTALLED = MATERIAL_STATS + "_installed";
    private final String MATERIAL_STATS_INFLOW = MATERIAL_STATS + "_inflow";
    private final String MATERIAL_STATS_REJECTED = MATERIAL_STATS + "_rejected";
    private final String MATERIAL_STATS_COST_CENTER_ID = MATERIAL_STATS + "_cost_center_id";


    Context context;
    /**
     * Created on the first open(); close() dereferences it, so open() must have run before the
     * first close().
     */
    private DBmanager dbManager;
    /**
     * The handle every query uses. open() replaces it, and after close() it points at a closed
     * database until the next open().
     */
    private SQLiteDatabase db;

    /**
     * Only keeps the context; nothing touches the database until open() runs.
     */
    public Database(Context context)
    {
        this.context = context;
    }

    /**
     * Closes the helper and with it the database that db refers to; called before any open() it
     * throws because dbManager is still null.
     */
    public void close()
    {
        dbManager.close();
    }

    /**
     * Opens or reopens the writable database. A SQLException is only logged and db keeps its
     * previous value, which is null if no open has succeeded yet.
     */
    public void open()
    {
        try
        {
            // The helper is built once and reused, so a nested open() leaves no helper unclosed.
            // getWritableDatabase opens it again after close().
            if (dbManager == null)
                dbManager = new DBmanager(context);
            db = dbManager.getWritableDatabase();
        }
        catch (SQLException e)
        {
            Log.e("DBHelper ", "Error openning db " + e.getMessage());
        }
    }

    /**
     * Inserts each stat as a new row without checking for an existing material and cost center
     * pair, unlike saveNewMaterialStat; an empty list only opens and closes the database.
     */
    public void saveMaterialStats(List<MaterialStat> materialStats)
    {
        open();
        for (MaterialStat materialStat : materialStats)
            saveMaterialStat(materialStat);
        close();
    }

    /**
     * Stores a batch of server trucks for one account. Each truck gets its row with its first
     * status, an account link, and then its remaining statuses, all flagged as coming from the
     * server. Every truck's status list must be non-empty, because get(0) and subList(1, size)
     * throw on an empty list.
     */
    public void saveConstructionTrucks(ConstructionTrucks constructionTrucks)
    {
        open();
        // Found or created once for the whole batch, and that id is reused for every link row in
        // the loop.
        int accountId = saveAccount(constructionTrucks.getAccount());
        for (ConstructionTruck constructionTruck : constructionTrucks.getConstructionTrucks())
        {
            // An insert whose delivery id already exists fails on the primary key.
            // SQLiteDatabase.insert then returns -1 and the stored truck stays unchanged.
            // saveConstructionTruck writes the first status, so the loop starts at the second.
            saveConstructionTruck(constructionTruck);
            saveAccountConstructionTruck(constructionTruck.getDeliveryId(), accountId);
            for (TicketStatus ticketStatus : constructionTruck.getTicketStatuses().subList(1, constructionTruck.getTicketStatuses().size()))
                savePrivateTicketStatus(ticketStatus, constructionTruck.getDeliveryId());
        }
        close();
    }

    public void saveCostCenters(List<CostCenter> costCenters)
    {
        open();
        for (CostCenter costCenter : costCenters)
            saveCostCenter(costCenter);
        close();
    }

    /**
     * Updates or inserts one stat. materialStatExist picks between overwriting the counts of the
     * existing material and cost center row and inserting a new one. updateMaterialStat opens and
     * closes the database itself, nested inside this call.
     */
    public void saveNewMaterialStat(MaterialStat materialStat)
    {
        open();
        if (materialStatExist(materialStat.getCostCenterId(), materialStat.getMaterial()))
            updateMaterialStat(materialStat);
        else
            saveMaterialStat(materialStat);
        close();
    }

    /**
     * Creates a truck entered on the device and links it to the account. The status list must hold
     * at least one element. The account must already have a row: getAccountId returns 0 otherwise,
     * AUTOINCREMENT ids start at 1, and the link insert then fails its foreign key check and
     * returns -1.
     */
    public void saveNewConstructionTruck(ConstructionTruck constructionTruck, Account account)
    {
        open();
        // One above the highest stored delivery id. Example: with ids 7 and 12 stored the new
        // truck gets 13; with an empty table it gets 1.
        int deliveryId = getUniqueDeliveryId();

        //construction truck save
        ContentValues values = new ContentValues();
        values.put(CONSTRUCTION_TRUCK_DELIVERY_ID, deliveryId);
        values.put(CONSTRUCTION_TRUCK_MARK, constructionTruck.getMark());
        values.put(CONSTRUCTION_TRUCK_MATERIAL, constructionTruck.getMaterial());
        values.put(CONSTRUCTION_TRUCK_MASS, constructionTruck.getMass());
        // New trucks start without GPS and with the new flag 1, which is what
        // getAllNewConstructionTrucks selects on and what makes getAllUpdatedConstructionTrucks
        // drop their first change.
        values.put(CONSTRUCTION_TRUCK_GPS, 0);
        values.put(CONSTRUCTION_TRUCK_TICKET, constructionTruck.getTicket());
        values.put(CONSTRUCTION_TRUCK_NEW, 1);
        values.put(CONSTRUCTION_TRUCK_COST_CENTER_ID, constructionTruck.getCostCenterId());
        db.insert(CONSTRUCTION_TRUCK, null, values);


        TicketStatus ticketStatus = constructionTruck.getTicketStatuses().get(0);
        ContentValues ticketValues = new ContentValues();

        ticketValues.put(TICKET_STATUS_STATUS, ticketStatus.getStatus());
        ticketValues.put(TICKET_STATUS_TIME, ticketStatus.getTicketTime());
        ticketValues.put(TICKET_STATUS_COMMENT, ticketStatus.getComment());
        // A local status gets from-server 0, so undoTicketStatus later removes it outright instead
        // of marking it deleted.
        ticketValues.put(TICKET_STATUS_FROM_SERVER, 0);
        ticketValues.put(TICKET_STATUS_DELETED, 0);
        ticketValues.put(TICKET_STATUS_COMMENT_CHANGE, 0);
        ticketValues.put(TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID, deliveryId);
        db.insert(TICKET_STATUS, null, ticketValues);


        ContentValues accountConstructionTruckValues = new ContentValues();
        accountConstructionTruckValues.put(ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID, getAccountId(account));
        accountConstructionTruckValues.put(ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID, deliveryId);
        db.insert(ACCOUNT_CONSTRUCTION_TRUCK, null, accountConstructionTruckValues);

        close();
    }

    /**
     * Adds a status to a stored truck without writing the from-server column, unlike
     * savePrivateTicketStatus which writes 1. A deliveryId with no truck row is rejected by the
     * foreign key and insert returns -1.
     */
    public void saveTicketStatus(TicketStatus ticketStatus, int deliveryId)
    {
        open();
        ContentValues values = new ContentValues();
        values.put(TICKET_STATUS_STATUS, ticketStatus.getStatus());
        values.put(TICKET_STATUS_TIME, ticketStatus.getTicketTime());
        values.put(TICKET_STATUS_COMMENT, ticketStatus.getComment());
        values.put(TICKET_STATUS_DELETED, 0);
        values.put(TICKET_STATUS_COMMENT_CHANGE, 0);
        values.put(TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID, deliveryId);
        db.insert(TICKET_STATUS, null, values);
        close();
    }

    /**
     * Replaces the comment and raises the comment-changed flag. With the flag set,
     * getAllUpdatedConstructionTrucks reports the status even while its time is still 0. An id
     * with no row changes nothing.
     */
    public void updateTicketStatus(String comment, int ticketStatusId)
    {
        open();
        ContentValues values = new ContentValues();
        values.put(TICKET_STATUS_COMMENT, comment);
        values.put(TICKET_STATUS_COMMENT_CHANGE, 1);
        db.update(TICKET_STATUS, values, TICKET_STATUS_ID + " = " + ticketStatusId, null);
        close();
    }

    /**
     * Sets only the time and leaves the comment-changed flag alone; once the time is non-zero, the
     * status is reported as a change through that time.
     */
    public void updateTicketStatus(long ticketTime, int ticketStatusId)
    {
        open();
        ContentValues values = new ContentValues();
        values.put(TICKET_STATUS_TIME, ticketTime);
        db.update(TICKET_STATUS, values, TICKET_STATUS_ID + " = " + ticketStatusId, null);
        close();
    }

    /**
     * Sets time and comment together but, unlike the comment-only overload, leaves the
     * comment-changed flag as it was.
     */
    public void updateTicketStatus(long ticketTime, String comment, int ticketStatusId)
    {
        open();
        ContentValues values = new ContentValues();
        values.put(TICKET_STATUS_COMMENT, comment);
        values.put(TICKET_STATUS_TIME, ticketTime);
        db.update(TICKET_STATUS, values, TICKET_STATUS_ID + " = " + ticketStatusId, null);
        close();
    }
    //--------------------------------------------------------------------------------------------

    private void saveMaterialStat(MaterialStat materialStat)
    {
        // Plain insert shared by the bulk and single saves; the caller must have opened the
        // database. The cost center id must exist in cost_center, or the foreign key rejects the
        // row and insert returns -1.
        ContentValues values = new ContentValues();
        values.put(MATERIAL_STATS_MATERIAL, materialStat.getMaterial());
        values.put(MATERIAL_STATS_INSTALLED, materialStat.getInstalled());
        values.put(MATERIAL_STATS_INFLOW, materialStat.getInflow());
        values.put(MATERIAL_STATS_REJECTED, materialStat.getRejected());
        values.put(MATERIAL_STATS_COST_CENTER_ID, materialStat.getCostCenterId());
        db.insert(MATERIAL_STATS, null, values);

    }

    /**
     * Writes a server status with from-server 1, so an undo marks it deleted rather than removing
     * it. saveConstructionTrucks uses it for every status after a truck's first.
     */
    private void savePrivateTicketStatus(TicketStatus ticketStatus, int deliveryId)
    {
        ContentValues values = new ContentValues();
        values.put(TICKET_STATUS_STATUS, ticketStatus.getStatus());
        values.put(TICKET_STATUS_TIME, ticketStatus.getTicketTime());
        values.put(TICKET_STATUS_COMMENT, ticketStatus.getComment());
        values.put(TICKET_STATUS_DELETED, 0);
        values.put(TICKET_STATUS_FROM_SERVER, 1);
        values.put(TICKET_STATUS_COMMENT_CHANGE, 0);
        values.put(TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID, deliveryId);
        db.insert(TICKET_STATUS, null, values);
    }

    /**
     * Inserts a server truck with the new flag 0, so getAllNewConstructionTrucks never returns it.
     * The truck row goes in before its first status because the status's foreign key needs that
     * delivery id to exist.
     */
    private void saveConstructionTruck(ConstructionTruck constructionTruck)
    {
        ContentValues values = new ContentValues();
        values.put(CONSTRUCTION_TRUCK_DELIVERY_ID, constructionTruck.getDeliveryId());
        values.put(CONSTRUCTION_TRUCK_MARK, constructionTruck.getMark());
        values.put(CONSTRUCTION_TRUCK_MATERIAL, constructionTruck.getMaterial());
        values.put(CONSTRUCTION_TRUCK_MASS, constructionTruck.getMass());
        values.put(CONSTRUCTION_TRUCK_GPS, constructionTruck.hasGps());
        values.put(CONSTRUCTION_TRUCK_NEW, 0);
        values.put(CONSTRUCTION_TRUCK_COST_CENTER_ID, constructionTruck.getCostCenterId());
        db.insert(CONSTRUCTION_TRUCK, null, values);

        // The status list must not be empty; get(0) throws otherwise.
        TicketStatus ticketStatus = constructionTruck.getTicketStatuses().get(0);
        ContentValues ticketValues = new ContentValues();

        ticketValues.put(TICKET_STATUS_STATUS, ticketStatus.getStatus());
        ticketValues.put(TICKET_STATUS_TIME, ticketStatus.getTicketTime());
        ticketValues.put(TICKET_STATUS_COMMENT, ticketStatus.getComment());
        ticketValues.put(TICKET_STATUS_FROM_SERVER, 1);
        ticketValues.put(TICKET_STATUS_DELETED, 0);
        ticketValues.put(TICKET_STATUS_COMMENT_CHANGE, 0);
        ticketValues.put(TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID, constructionTruck.getDeliveryId());
        db.insert(TICKET_STATUS, null, ticketValues);
    }

    /**
     * Inserts a full copy of a truck, keeping its ticket and new flag unchanged; updateDeliveryId
     * uses it to recreate a truck under another delivery id.
     */
    private void copyConstructionTruck(ConstructionTruck constructionTruck)
    {
        ContentValues values = new ContentValues();
        values.put(CONSTRUCTION_TRUCK_DELIVERY_ID, constructionTruck.getDeliveryId());
        values.put(CONSTRUCTION_TRUCK_MARK, constructionTruck.getMark());
        values.put(CONSTRUCTION_TRUCK_MATERIAL, constructionTruck.getMaterial());
        values.put(CONSTRUCTION_TRUCK_MASS, constructionTruck.getMass());
        values.put(CONSTRUCTION_TRUCK_GPS, constructionTruck.hasGps());
        values.put(CONSTRUCTION_TRUCK_TICKET, constructionTruck.getTicket());
        values.put(CONSTRUCTION_TRUCK_NEW, constructionTruck.isNewConstructionTruck());
        values.put(CONSTRUCTION_TRUCK_COST_CENTER_ID, constructionTruck.getCostCenterId());
        db.insert(CONSTRUCTION_TRUCK, null, values);
    }

    /**
     * Both ids must already exist, because the link table has foreign keys to account and to
     * construction_truck; otherwise insert returns -1.
     */
    private void saveAccountConstructionTruck(int deliveryId, int accountId)
    {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID, accountId);
        values.put(ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID, deliveryId);
        db.insert(ACCOUNT_CONSTRUCTION_TRUCK, null, values);
    }

    /**
     * Cost centers must be stored before the trucks and material stats that point at them, since
     * both of those tables reference cost_center_id.
     */
    private void saveCostCenter(CostCenter costCenter)
    {

        //если такой costCenterId уже есть в базе данных тогда мы ничего не делаем
        //если такого заказа еще нет тогда мы вносим 1 строку в базу данных cost_center
        ContentValues values = new ContentValues();
        values.put(COST_CENTER_ID, costCenter.getCostCenterId());
        values.put(COST_CENTER_DESCRIPTION, costCenter.getDescription());
        db.insert(COST_CENTER, null, values);

    }

    /**
     * Returns the id of the matching account, inserting it first when getAccountId reports 0. A
     * failed insert yields -1 through the cast. Example: on an empty table a new account gets 1,
     * and a later call with the same account and user id finds that row and returns 1 again.
     */
    private int saveAccount(Account account)
    {

        ContentValues values = new ContentValues();
        //если такой аакаунта нет в базе тогда мы заносим его в базу и возвращаем его уже с id аакаунтом
        int accountId = getAccountId(account);
        if (accountId == 0)
        {
            values.put(ACCOUNT_ACCOUNT, account.getAccount());
            values.put(ACCOUNT_USER_ID, account.getUserId());
            accountId = (int) db.insert(ACCOUNT, null, values);
        }

        return accountId;
    }

//-----------------------------DELETE-----------------------------------------------------------------------------------------------------------------------------------------

    //TODO: сделать проверку с помощью foregn key вместо этого говнокода (все delete в этом плане требуют доработки)
    public boolean deleteConstructionTrucks(int deliveryId)
    {
        // The truck is removed only when hasAnyStatus finds no matching status. So the result is
        // true only for a truck with no statuses, or whose statuses all have a non-zero time and
        // status 100. The delete cascades to its statuses and account links.
        open();
        boolean isDeleted = false;
        if (hasAnyStatus(deliveryId) != true)
            isDeleted = db.delete(CONSTRUCTION_TRUCK, CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId, null) > 0;
        close();

        return isDeleted;
    }

    /**
     * Removes the account's trucks one per pass. The subquery is scalar, so each delete matches
     * only the first delivery id it yields, and the loop stops when a pass removes nothing.
     * Example: three linked trucks take four delete calls, the last returning 0. Cascades remove
     * each truck's statuses and link rows.
     */
    public void deleteAllConstructionTrucks(Account account)
    {
        open();
        int count = 1;
        while (count != 0) //убираю команду Android studio не эффективное условие
        {
            count = db.delete(CONSTRUCTION_TRUCK
                    , CONSTRUCTION_TRUCK_DELIVERY_ID + " = (SELECT " + CONSTRUCTION_TRUCK_DELIVERY_ID + " FROM " + CONSTRUCTION_TRUCK + ", " + ACCOUNT_CONSTRUCTION_TRUCK + ", " + ACCOUNT +
                            " WHERE " + ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + CONSTRUCTION_TRUCK_DELIVERY_ID +
                            " AND " + ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID + " = " + ACCOUNT_ID +
                            " AND " + ACCOUNT_ACCOUNT + " = ? AND " + ACCOUNT_USER_ID + " = ?)"
                    , new String[]{String.valueOf(account.getAccount()), String.valueOf(account.getUserId())});
        }
        close();
    }

    /**
     * Removes one truck's statuses that have the given status code and deleted flag. A single
     * delete already removes every matching row, so the second pass returns 0 and ends the loop.
     */
    public void deleteStatus(int deliveryId, int statusId, int deleted)
    {
        open();
        int count = 1;
        while (count != 0) //убираю команду Android studio не эффективное условие
            count = db.delete(TICKET_STATUS, TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId +
                    " AND " + TICKET_STATUS_STATUS + " = " + statusId +
                    " AND " + TICKET_STATUS_DELETED + " = " + deleted, null);

        close();
    }

    /**
     * Rows removed here cascade to the trucks and material stats that reference them, and through
     * the trucks to their statuses and account links, because onOpen turns foreign keys on.
     */
    public void deleteAllCostCenters()
    {
        open();
        db.delete(COST_CENTER, "", null);
        close();
    }

    /**
     * Removes the account matched on account and user id. The cascade removes its link rows but
     * leaves the trucks themselves in construction_truck.
     */
    public void deleteAccount(Account account)
    {
        open();
        db.delete(ACCOUNT, ACCOUNT_ACCOUNT + " = ? AND " + ACCOUNT_USER_ID + " = ?",
                new String[]{String.valueOf(account.getAccount()), String.valueOf(account.getUserId())});
        close();
    }

    /**
     * A server status is kept but flagged deleted, so getAllUpdatedConstructionTrucks can still
     * send it under statusDeleted. A local status is removed. An id with no row reads as not from
     * the server, and the delete then matches nothing.
     */
    public void undoTicketStatus(int ticketId)
    {
        open();
        if (isTicketStatusFromServer(ticketId)) //проверяем тот ли статус мы хотим удалить он с сервера или от рабочего после поэтому выполняем действие
            updateDeletedTicketStatus(ticketId);
        else
            deleteTicketStatus(ticketId);
        close();
    }

    /**
     * Removal by primary key, used only for statuses created on the device.
     */
    private void deleteTicketStatus(int ticketId)
    {
        db.delete(TICKET_STATUS, TICKET_STATUS_ID + " = " + ticketId, null);
    }

    /**
     * Flags the status deleted, so every query filtering on deleted = 0 stops returning it. The
     * time is set to the moment of the undo. The comment becomes the string "null", which
     * getComment skips.
     */
    private void updateDeletedTicketStatus(int ticketId)
    {
        long ticketTime = Utilities.getUnixTime();
        ContentValues values = new ContentValues();
        values.put(TICKET_STATUS_DELETED, 1);
        values.put(TICKET_STATUS_COMMENT, "null");  //TODO: может быть в комментарии может быть null это будет баг и нужно написать логику в вообще взято из разных полей (комментарий и различные замены)
        values.put(TICKET_STATUS_TIME, ticketTime);
        db.update(TICKET_STATUS, values, TICKET_STATUS_ID + " = " + ticketId, null);
    }

    /**
     * Renames a truck from oldId to newId. If newId is taken, the truck holding it is moved to a
     * free id first, so both survive. Example: old 13, new 7, with 7 and 13 stored. The highest id
     * is 13, so truck 7 becomes 14, then truck 13 becomes 7.
     */
    public void updateConstructionTruckId(int oldId, int newId)
    {
        open();
        if (deliveryIdExist(newId))
        {
            int freeId = getUniqueDeliveryId();
            // getUniqueDeliveryId already returns one above the highest stored id, so this check
            // finds that id free on its first test.
            while (deliveryIdExist(freeId))
                freeId++;
            updateDeliveryId(newId, freeId);
        }
        updateDeliveryId(oldId, newId);
        close();
    }

    /**
     * Moves one truck in the order the foreign keys need. The copy under newId is inserted first,
     * so statuses and account links can be pointed at an existing row. The old row goes last, when
     * its cascade has no dependent rows left to remove. oldId must exist: getConstructionTruck
     * returns null otherwise and setDeliveryId throws.
     */
    private void updateDeliveryId(int oldId, int newId)
    {
        ConstructionTruck constructionTruck = getConstructionTruck(oldId);
        constructionTruck.setDeliveryId(newId);
        copyConstructionTruck(constructionTruck);

        ContentValues statusValues = new ContentValues();
        statusValues.put(TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID, newId);
        db.update(TICKET_STATUS, statusValues, TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + oldId, null);
        ContentValues accountConstructionTruckValues = new ContentValues();
        accountConstructionTruckValues.put(ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID, newId);
        db.update(ACCOUNT_CONSTRUCTION_TRUCK, accountConstructionTruckValues, ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + oldId, null);
        db.delete(CONSTRUCTION_TRUCK, CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + oldId, null);
    }

    /**
     * Overwrites installed, inflow and rejected on every row with this material and cost center
     * id; the material and cost center id themselves stay as stored.
     */
    public void updateMaterialStat(MaterialStat materialStat)
    {
        open();
        ContentValues values = new ContentValues();
        values.put(MATERIAL_STATS_INSTALLED, materialStat.getInstalled());
        values.put(MATERIAL_STATS_INFLOW, materialStat.getInflow());
        values.put(MATERIAL_STATS_REJECTED, materialStat.getRejected());
        db.update(MATERIAL_STATS, values, MATERIAL_STATS_MATERIAL + " = ? AND " + MATERIAL_STATS_COST_CENTER_ID + " = ?",
                new String[]{String.valueOf(materialStat.getMaterial()), String.valueOf(materialStat.getCostCenterId())});
        close();
    }

    //------------------------------HELPER-----------------------------------------------------------------------------------------------------------------------------------

    private boolean isTicketStatusFromServer(int ticketId) throws SQLException
    {
        // Reads the from-server flag of one status by primary key; with no matching row the result
        // stays false.
        boolean isStatusFromServer = false;
        Cursor c = db.rawQuery("SELECT " + TICKET_STATUS_FROM_SERVER + " from " + TICKET_STATUS + " WHERE " + TICKET_STATUS_ID + " = " + ticketId + ";", new String[]{});
        if (c.moveToFirst())
            do
            {
                int fromServer = c.getInt(c.getColumnIndex(TICKET_STATUS_FROM_SERVER));
                isStatusFromServer = (fromServer != 0) ? true : false;

            } while (c.moveToNext());
        return isStatusFromServer;
    }

    /**
     * Returns 0 when no account row matches. saveAccount treats 0 as not found, which works
     * because AUTOINCREMENT ids start at 1. If duplicate rows exist, the last one read wins.
     */
    private int getAccountId(Account account) throws SQLException
    {
        int accountId = 0;
        Cursor c = db.rawQuery("SELECT " + ACCOUNT_ID + " from " + ACCOUNT +
                " WHERE " + ACCOUNT_ACCOUNT + " = ? AND " + ACCOUNT_USER_ID + " = ?",
                new String[]{String.valueOf(account.getAccount()), String.valueOf(account.getUserId())});
        if (c.moveToFirst())
            do
            {
                accountId = c.getInt(c.getColumnIndex(ACCOUNT_ID));
            } while (c.moveToNext());
        return accountId;
    }

    /**
     * The cost center id in each returned stat is the argument, not a value read back from the
     * row; no match gives an empty list.
     */
    public List<MaterialStat> getAllMaterialStats(String costCenterId) throws SQLException
    {
        open();
        Cursor c = db.rawQuery("SELECT * from " + MATERIAL_STATS + " WHERE " + MATERIAL_STATS_COST_CENTER_ID + " = ?", new String[]{String.valueOf(costCenterId)});
        List<MaterialStat> materialStats = new ArrayList<MaterialStat>();
        if (c.moveToFirst())
            do
            {
                String material = c.getString(c.getColumnIndex(MATERIAL_STATS_MATERIAL));
                double installed = c.getDouble(c.getColumnIndex(MATERIAL_STATS_INSTALLED));
                double inflow = c.getDouble(c.getColumnIndex(MATERIAL_STATS_INFLOW));
                double rejected = c.getDouble(c.getColumnIndex(MATERIAL_STATS_REJECTED));

                materialStats.add(new MaterialStat(material, installed, inflow, rejected, costCenterId));
            } while (c.moveToNext());

        close();
        return materialStats;
    }

    /**
     * Returns the account's trucks in one cost center, joining trucks to accounts through the link
     * table. Each truck gets a list from getLastStatus holding at most its newest non-deleted
     * status. That helper uses the still-open db, so it must run before close(). The list is then
     * sorted with ConstructionTruckComperator.
     */
    public List<ConstructionTruck> getAllConstructionTrucks(CostCenter costCenter, Account account) throws SQLException
    {
        open();
        Cursor c = db.rawQuery("SELECT * from " + CONSTRUCTION_TRUCK + ", "
                + ACCOUNT_CONSTRUCTION_TRUCK + ", " + ACCOUNT +
                " WHERE " + CONSTRUCTION_TRUCK_COST_CENTER_ID + " = ?"
                + " AND " + ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID + " = " + ACCOUNT_ID
                + " AND " + CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID +
                " AND " + ACCOUNT_ACCOUNT + " = ? AND "
                + ACCOUNT_USER_ID + " = ?",
                new String[]{String.valueOf(costCenter.getCostCenterId()), String.valueOf(account.getAccount()), String.valueOf(account.getUserId())});
        List<ConstructionTruck> constructionTrucks = new ArrayList<ConstructionTruck>();
        if (c.moveToFirst())
            do
            {
                int deliveryId = c.getInt(c.getColumnIndex(CONSTRUCTION_TRUCK_DELIVERY_ID));
                String mark = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_MARK));
                String material = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_MATERIAL));
                double mass = c.getDouble(c.getColumnIndex(CONSTRUCTION_TRUCK_MASS));
                boolean hasGps = (c.getInt(c.getColumnIndex(CONSTRUCTION_TRUCK_GPS)) != 0) ? true : false;
                String costCenterId = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_COST_CENTER_ID));
                List<TicketStatus> ticketStatuses = getLastStatus(deliveryId);
                constructionTrucks.add(new ConstructionTruck(deliveryId, mark, material, mass, hasGps, costCenterId, ticketStatuses));
            } while (c.moveToNext());

        close();

        Collections.sort(constructionTrucks, new ConstructionTruckComperator()); //TODO(важно): возможно здесь надо отсортировать статусы а не далее сами грузовики (хотя вроде бы это не нужно)
        return constructionTrucks;
    }

    /**
     * Returns null when no row matches. Because of the join with cost_center, a stat whose cost
     * center row is missing is not found either. With several matching rows, the last one read is
     * returned.
     */
    public MaterialStat getMaterialStat(String costCenterId, String material) throws SQLException
    {
        MaterialStat materialStat = null;
        open();
        Cursor c = db.rawQuery("SELECT * from " + MATERIAL_STATS + ", " + COST_CENTER +
                " WHERE " + MATERIAL_STATS_COST_CENTER_ID + " = " + COST_CENTER_ID +
                " AND " + MATERIAL_STATS_COST_CENTER_ID + " = ? " +
                "AND " + MATERIAL_STATS_MATERIAL + " = ?", new String[]{String.valueOf(costCenterId), String.valueOf(material)});
        if (c.moveToFirst())
            do
            {
                double installed = c.getDouble(c.getColumnIndex(MATERIAL_STATS_INSTALLED));
                double inflow = c.getDouble(c.getColumnIndex(MATERIAL_STATS_INFLOW));
                double rejected = c.getDouble(c.getColumnIndex(MATERIAL_STATS_REJECTED));
                materialStat = new MaterialStat(material, installed, inflow, rejected, costCenterId);

            } while (c.moveToNext());
        close();
        return materialStat;
    }

    /**
     * Uses the same join as getMaterialStat, so a stat counts as existing only while its cost
     * center row exists; saveNewMaterialStat uses the answer to choose between update and insert.
     */
    private boolean materialStatExist(String costCenterId, String material) throws SQLException
    {
        Cursor c = db.rawQuery("SELECT * from " + MATERIAL_STATS + ", " + COST_CENTER +
                " WHERE " + MATERIAL_STATS_COST_CENTER_ID + " = " + COST_CENTER_ID +
                " AND " + MATERIAL_STATS_COST_CENTER_ID + " = ? " +
                "AND " + MATERIAL_STATS_MATERIAL + " = ?", new String[]{String.valueOf(costCenterId), String.valueOf(material)});

        if (c.moveToFirst())
        {
            return true;
        }
        return false;
    }

    /**
     * Matches any status of the truck whose time is 0, or whose time is set but whose status is
     * not 100. Example: statuses (100, time 50) and (100, time 80) match nothing, so the truck may
     * be deleted. Adding (3, time 60) or (100, time 0) makes this true.
     */
    private boolean hasAnyStatus(int deliveryId) throws SQLException
    {
        Cursor c = db.rawQuery("SELECT * from " + TICKET_STATUS + " WHERE " + TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId
                + " AND (" + TICKET_STATUS_TIME + " = 0 OR (" + TICKET_STATUS_TIME + " != 0 AND " + TICKET_STATUS_STATUS + " != 100))", new String[]{});
        if (c.moveToFirst())
        {
            return true;
        }
        return false;
    }

    /**
     * Checks whether any truck of any account already uses the delivery id.
     */
    private boolean deliveryIdExist(int deliveryId) throws SQLException
    {
        Cursor c = db.rawQuery("SELECT * from " + CONSTRUCTION_TRUCK + " WHERE " + CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId, new String[]{});
        if (c.moveToFirst())
        {
            return true;
        }
        return false;
    }

    /**
     * Despite the shared name, this overload tells whether the account has at least one linked
     * truck; it looks at no particular delivery id.
     */
    public boolean deliveryIdExist(Account account) throws SQLException
    {
        open();
        Cursor c = db.rawQuery("SELECT * from " + CONSTRUCTION_TRUCK + ", " + ACCOUNT_CONSTRUCTION_TRUCK + ", " + ACCOUNT +
                " WHERE " + CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID +
                " AND " + ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID + " = " + ACCOUNT_ID +
                " AND " + ACCOUNT_ACCOUNT + " = ? AND " + ACCOUNT_USER_ID + " = ?;",
                new String[]{String.valueOf(account.getAccount()), String.valueOf(account.getUserId())});
        if (c.moveToFirst())
        {
            close();
            return true;
        }
        close();
        return false;
    }

    /**
     * Picks the newest non-deleted status: highest time first, and the higher status code on equal
     * times. Example: (status 2, time 100) and (status 5, time 100) give status 5. Only id and
     * status are filled, and the result is null when no non-deleted status exists.
     */
    public TicketStatus getLastTicketStatus(int deliveryId) throws SQLException
    {
        open();
        String query = "SELECT * from " + TICKET_STATUS +
                " WHERE " + TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId +
                "  AND " + TICKET_STATUS_DELETED + " = 0" +
                " ORDER BY " + TICKET_STATUS_TIME + " DESC, " + TICKET_STATUS_STATUS + " DESC LIMIT 1;";  //выти последний статус из базы данных с помощью сортировки по статусу и колонке

        Cursor c = db.rawQuery(query, new String[]{});
        TicketStatus lastStatus = null;
        if (c.moveToFirst())
            do
            {
                int ticketStatusId = c.getInt(c.getColumnIndex(TICKET_STATUS_ID));
                int status = c.getInt(c.getColumnIndex(TICKET_STATUS_STATUS));
                lastStatus = new TicketStatus(ticketStatusId, status);
            } while (c.moveToNext());
        close();

        return lastStatus;
    }

    /**
     * Same selection as getLastTicketStatus, but the returned status also carries its time and
     * comment.
     */
    public TicketStatus getLastTicketStatusWithComment(int deliveryId) throws SQLException
    {
        open();
        String query = "SELECT * from " + TICKET_STATUS +
                " WHERE " + TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId +
                "  AND " + TICKET_STATUS_DELETED + " = 0" +
                " ORDER BY " + TICKET_STATUS_TIME + " DESC, " + TICKET_STATUS_STATUS + " DESC LIMIT 1;";  //выти последний статус из базы данных с помощью сортировки по статусу и колонке

        Cursor c = db.rawQuery(query, new String[]{});
        TicketStatus lastStatus = null;
        if (c.moveToFirst())
            do
            {
                int ticketStatusId = c.getInt(c.getColumnIndex(TICKET_STATUS_ID));
                int status = c.getInt(c.getColumnIndex(TICKET_STATUS_STATUS));
                long ticketTime = c.getLong(c.getColumnIndex(TICKET_STATUS_TIME));
                String comment = c.getString(c.getColumnIndex(TICKET_STATUS_COMMENT));
                lastStatus = new TicketStatus(ticketStatusId, status, ticketTime, comment);
            } while (c.moveToNext());
        close();

        return lastStatus;
    }

    /**
     * Lists every status of the truck newest first, rows flagged deleted included, filling only id
     * and status.
     */
    public List<TicketStatus> getAllTicketStatus(ConstructionTruck constructionTruck) throws SQLException
    {
        open();
        List<TicketStatus> statuses = new ArrayList<TicketStatus>();
        String query = "SELECT * from " + TICKET_STATUS +
                " WHERE " + TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + constructionTruck.getDeliveryId() +
                "  ORDER BY " + TICKET_STATUS_TIME + " DESC;";

        Cursor c = db.rawQuery(query, new String[]{});
        if (c.moveToFirst())
            do
            {
                int ticketStatusId = c.getInt(c.getColumnIndex(TICKET_STATUS_ID));
                int status = c.getInt(c.getColumnIndex(TICKET_STATUS_STATUS));
                statuses.add(new TicketStatus(ticketStatusId, status));
            } while (c.moveToNext());
        close();

        return statuses;
    }

    //эта функция помощник для функции getAllConstructionTrucks
    private List<TicketStatus> getLastStatus(int deliveryId) throws SQLException
    {
        // Runs the newest-non-deleted-status query without opening or closing, so
        // getAllConstructionTrucks can call it inside its own cursor loop. LIMIT 1 keeps the list
        // at zero or one element.
        List<TicketStatus> ticketStatuses = new ArrayList<TicketStatus>();
        String query = "SELECT * from " + TICKET_STATUS +
                " WHERE " + TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId +
                "  AND " + TICKET_STATUS_DELETED+ " = 0" +
                " ORDER BY " + TICKET_STATUS_TIME + " DESC, " + TICKET_STATUS_STATUS + " DESC LIMIT 1;";  //выти последний статус из базы данных с помощью сортировки по статусу и колонке
        Cursor c = db.rawQuery(query, new String[]{});
        if (c.moveToFirst())
            do
            {
                int ticketStatusId = c.getInt(c.getColumnIndex(TICKET_STATUS_ID));
                int status = c.getInt(c.getColumnIndex(TICKET_STATUS_STATUS));
                long ticketTime = c.getInt(c.getColumnIndex(TICKET_STATUS_TIME));
                String comment = c.getString(c.getColumnIndex(TICKET_STATUS_COMMENT));
                ticketStatuses.add(new TicketStatus(ticketStatusId, status, ticketTime, comment));
            } while (c.moveToNext());

        return ticketStatuses;
    }

    /**
     * Earliest status time of the truck, deleted statuses included, or 0 when it has none;
     * getAllNewConstructionTrucks sends this with each new truck.
     */
    private long getFirstStatusTicketTime(int deliveryId) throws SQLException
    {
        long firstStatusTime = 0;
        String query = "SELECT " + TICKET_STATUS_TIME + " from " + TICKET_STATUS +
                " WHERE " + TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId +
                " ORDER BY " + TICKET_STATUS_TIME + " ASC LIMIT 1;";

        Cursor c = db.rawQuery(query, new String[]{});
        if (c.moveToFirst())
        {
            do
            {
                firstStatusTime = c.getInt(c.getColumnIndex(TICKET_STATUS_TIME));
            } while (c.moveToNext());
        }
        return firstStatusTime;
    }

    /**
     * Walks the statuses newest first and returns the first acceptable comment, or null if none
     * qualifies. Null and the string "null" are skipped. A blank comment counts only for a super
     * driver. Example: comments "  " then "late", newest first: a normal user gets "late", a super
     * driver gets "  ".
     */
    public String getComment(ConstructionTruck constructionTruck, boolean isSuperDriver) throws SQLException
    {
        open();
        String query = "SELECT " + TICKET_STATUS_COMMENT + " from " + TICKET_STATUS +
                " WHERE " + TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + constructionTruck.getDeliveryId() +
                " ORDER BY " + TICKET_STATUS_TIME + " DESC, " + TICKET_STATUS_STATUS + " DESC;";

        Cursor c = db.rawQuery(query, new String[]{});
        if (c.moveToFirst())
        {
            do
            {
                String comment = c.getString(c.getColumnIndex(TICKET_STATUS_COMMENT));
                if (comment != null &&
                        !comment.equals("null") &&
                        (!comment.trim().isEmpty() || isSuperDriver)) //я должен проверить для обычной роли так как пользователям с обычной ролью нужно проверять на пустой комментарий но пользователям с роли SuperDriver не должны проверить этот параметр так как у них есть выбор показывать пустой комментарий или нет
                {
                    close();
                    return comment;
                }
            } while (c.moveToNext());
        }
        close();

        return null;
    }

    /**
     * Reads every status row of every truck, with no filter on the deleted flag and in no set
     * order.
     */
    public List<TicketStatus> getTicketStatuses() throws SQLException
    {
        open();
        List<TicketStatus> ticketStatuses = new ArrayList<TicketStatus>();
        Cursor c = db.rawQuery("SELECT * from " + TICKET_STATUS + ";", new String[]{});
        if (c.moveToFirst())
        {
            do
            {
                int ticketStatusId = c.getInt(c.getColumnIndex(TICKET_STATUS_ID));
                int ticketStatusStatus = c.getInt(c.getColumnIndex(TICKET_STATUS_STATUS));
                long ticketTime = c.getLong(c.getColumnIndex(TICKET_STATUS_TIME));
                String ticketComment = c.getString(c.getColumnIndex(TICKET_STATUS_COMMENT));
                ticketStatuses.add(new TicketStatus(ticketStatusId, ticketStatusStatus, ticketTime, ticketComment));
            } while (c.moveToNext());
        }
        close();
        return ticketStatuses;
    }

    /**
     * Builds the status upload for the account's trucks as a JSON object with a statusChanges
     * array and a statusDeleted array. Both are filled truck by truck through
     * Utilities.addToJsonArray, tagged with the delivery id.
     */
    public JSONObject getAllUpdatedConstructionTrucks(Account account) throws SQLException
    {
        open();
        JSONObject deliveryIdTicketStatuses = new JSONObject();
        Cursor c = db.rawQuery("SELECT * from " + CONSTRUCTION_TRUCK + ", " + ACCOUNT_CONSTRUCTION_TRUCK + ", " + ACCOUNT +
                " WHERE " + CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID +
                " AND " + ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID + " = " + ACCOUNT_ID +
                " AND " + ACCOUNT_ACCOUNT + " = ?" +
                " AND " + ACCOUNT_USER_ID + " = ?",
                new String[]{String.valueOf(account.getAccount()), String.valueOf(account.getUserId())});


        JSONArray ticketStatuses = new JSONArray();
        JSONArray deletedTicketStatuses = new JSONArray();
        if (c.moveToFirst())
            do
            {
                int deliveryId = c.getInt(c.getColumnIndex(CONSTRUCTION_TRUCK_DELIVERY_ID));
                boolean isNewConstructionTruck = (c.getInt(c.getColumnIndex(CONSTRUCTION_TRUCK_NEW)) != 0) ? true : false;
                // A second cursor reads this truck's statuses while the outer cursor stays open;
                // it is closed after each truck.
                Cursor ts = db.rawQuery("SELECT * from " + TICKET_STATUS +
                        " WHERE " + TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId, new String[]{});
                List<TicketStatus> finalTicketStatuses = new ArrayList<TicketStatus>();
                List<TicketStatus> finalDeletedTicketStatuses = new ArrayList<TicketStatus>();
                if (ts.moveToFirst())
                    do
                    {
                        int status = ts.getInt(ts.getColumnIndex(TICKET_STATUS_STATUS));
                        long ticketTime = ts.getInt(ts.getColumnIndex(TICKET_STATUS_TIME));
                        String comment = ts.getString(ts.getColumnIndex(TICKET_STATUS_COMMENT));
                        boolean isDeleted = (ts.getInt(ts.getColumnIndex(TICKET_STATUS_DELETED)) != 0) ? true : false;
                        boolean isCommentChange = (ts.getInt(ts.getColumnIndex(TICKET_STATUS_COMMENT_CHANGE)) != 0) ? true : false;
                        TicketStatus ticketStatus = new TicketStatus(status, ticketTime, comment);
                        // A row goes to changes when not deleted and either timed or
                        // comment-changed, and to deletions when flagged deleted. A row that is
                        // untimed, unchanged and not deleted goes nowhere. Example: (time 0,
                        // comment changed) is a change, (time 50, deleted) a deletion, (time 0,
                        // unchanged) neither.
                        if (ticketTime != 0 && !isDeleted || isCommentChange && !isDeleted)  //Пусть будет вот так тяжелее чем !isDeleted && (ticketTime != 0 || isCommentChange) но зато понятней
                            finalTicketStatuses.add(ticketStatus);
                        else if (isDeleted)
                            finalDeletedTicketStatuses.add(ticketStatus);
                    } while (ts.moveToNext());
                ts.close();

                // For a new truck the first change is dropped, unless it is the only change and
                // its status is STATUS.toConstructionPl. Example: changes [A, B] become [B]. A
                // lone toConstructionPl stays. A lone other status is dropped, leaving that truck
                // no changes.
                if (isNewConstructionTruck) //Если грузовик новый тогда мы возвращаем dateTime прибытие на завод но нам этого не надо посылать обратно
                    if (finalTicketStatuses.size() > 0)
                        if (finalTicketStatuses.size() != 1 || finalTicketStatuses.get(0).getStatus() != STATUS.toConstructionPl)  //добавляем проверку если статус не пустой нам не надо его отсекать
                            finalTicketStatuses.remove(0);

                // The array returned by Utilities.addToJsonArray is assigned back each time and
                // carried into the next truck's pass.
                ticketStatuses = Utilities.addToJsonArray(ticketStatuses, finalTicketStatuses, deliveryId);
                deletedTicketStatuses = Utilities.addToJsonArray(deletedTicketStatuses, finalDeletedTicketStatuses, deliveryId);
            }
            while (c.moveToNext());

        close();

        // A JSONException from put is only printed, so the caller may get an object missing one or
        // both keys.
        try
        {
            deliveryIdTicketStatuses.put("statusChanges", ticketStatuses); //обработать пустые строки
            deliveryIdTicketStatuses.put("statusDeleted", deletedTicketStatuses); //обработать пустые строки

        } catch (JSONException e)
        {
            e.printStackTrace(); //допишу потом добавлю toast
        }

        return deliveryIdTicketStatuses;
    }

    /**
     * Returns the account's trucks still flagged new as a JSON array. Each one is added through
     * Utilities.addToJsonArray together with its earliest status time from
     * getFirstStatusTicketTime.
     */
    public JSONArray getAllNewConstructionTrucks(Account account) throws SQLException
    {
        open();
        JSONArray constructionTrucks = new JSONArray();
        Cursor c = db.rawQuery("SELECT * from " + CONSTRUCTION_TRUCK + ", " + ACCOUNT_CONSTRUCTION_TRUCK + ", " + ACCOUNT +
                " WHERE " + CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID +
                " AND " + ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID + " = " + ACCOUNT_ID +
                " AND " + ACCOUNT_ACCOUNT + " = ?" +
                " AND " + ACCOUNT_USER_ID + " = ? AND " + CONSTRUCTION_TRUCK_NEW + " = 1;",
                new String[]{String.valueOf(account.getAccount()), String.valueOf(account.getUserId())});
        if (c.moveToFirst())
        {
            do
            {
                int deliveryId = c.getInt(c.getColumnIndex(CONSTRUCTION_TRUCK_DELIVERY_ID));
                String costCenterId = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_COST_CENTER_ID));
                String ticket = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_TICKET));
                String mark = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_MARK));
                String material = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_MATERIAL));
                double mass = c.getDouble(c.getColumnIndex(CONSTRUCTION_TRUCK_MASS));
                long ticketTime = getFirstStatusTicketTime(deliveryId);
                ConstructionTruck constructionTruck = new ConstructionTruck(deliveryId, costCenterId, ticket, mark, material, mass);
                constructionTrucks = Utilities.addToJsonArray(constructionTrucks, constructionTruck, ticketTime);

            } while (c.moveToNext());
        }
        close();
        return constructionTrucks;
    }


    //может вернуть null
    private ConstructionTruck getConstructionTruck(int deliveryId) throws SQLException
    {
        // Rebuilds a truck from its row, ticket and new flag included but not the delivery id,
        // which updateDeliveryId sets afterwards. Returns null when no row has that id.
        ConstructionTruck constructionTruck = null;
        Cursor c = db.rawQuery("SELECT * from " + CONSTRUCTION_TRUCK + " WHERE " + CONSTRUCTION_TRUCK_DELIVERY_ID + " = " + deliveryId + ";", new String[]{});
        if (c.moveToFirst())
            do
            {
                String mark = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_MARK));
                String material = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_MATERIAL));
                double mass = c.getDouble(c.getColumnIndex(CONSTRUCTION_TRUCK_MASS));
                boolean gps = (c.getDouble(c.getColumnIndex(CONSTRUCTION_TRUCK_GPS)) != 0) ? true : false;
                String ticket = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_TICKET));
                boolean isNewConstructionTruck = (c.getInt(c.getColumnIndex(CONSTRUCTION_TRUCK_NEW)) != 0) ? true : false;
                String costCenterId = c.getString(c.getColumnIndex(CONSTRUCTION_TRUCK_COST_CENTER_ID));
                constructionTruck = new ConstructionTruck(mark, material, mass, gps, ticket, isNewConstructionTruck, costCenterId);
            } while (c.moveToNext());
        return constructionTruck;
    }

    /**
     * Lists every cost center row; an empty table gives an empty list.
     */
    public List<CostCenter> getAllCostCenters() throws SQLException
    {
        open();
        Cursor c = db.rawQuery("SELECT * from " + COST_CENTER, new String[]{});
        List<CostCenter> costCenters = new ArrayList<CostCenter>();
        if (c.moveToFirst())
            do
            {
                String costCenterId = c.getString(c.getColumnIndex(COST_CENTER_ID));
                String description = c.getString(c.getColumnIndex(COST_CENTER_DESCRIPTION));
                costCenters.add(new CostCenter(costCenterId, description));
            } while (c.moveToNext());
        close();
        return costCenters;
    }

    /**
     * Never returns null. When no row matches, the object built by the no-argument CostCenter
     * constructor is returned instead.
     */
    public CostCenter getCostCenter(String costCenterId) throws SQLException
    {
        open();
        Cursor c = db.rawQuery("SELECT * from " + COST_CENTER + " WHERE " + COST_CENTER_ID + " = ?", new String[]{String.valueOf(costCenterId)});
        CostCenter costCenter = new CostCenter();
        if (c.moveToFirst())
            do
            {
                String costCenterIdLocal = c.getString(c.getColumnIndex(COST_CENTER_ID));
                String description = c.getString(c.getColumnIndex(COST_CENTER_DESCRIPTION));
                costCenter = new CostCenter(costCenterIdLocal, description);
            } while (c.moveToNext());
        close();
        return costCenter;  //Особые случаи когда costCenter не будет найден
    }

    /**
     * Returns one above the highest stored delivery id. On an empty table MAX yields NULL; if
     * reading it throws, the exception is swallowed, the maximum stays 0 and the result is 1.
     */
    private int getUniqueDeliveryId() throws SQLException
    {
        int deliveryMaxId = 0;
        Cursor c = db.rawQuery("SELECT MAX(" + CONSTRUCTION_TRUCK_DELIVERY_ID + ") from " + CONSTRUCTION_TRUCK, new String[]{});
        if (c.moveToFirst())
            do
            {
                try
                {  //если в колонке пусто, чтение может бросить exception
                    deliveryMaxId = c.getInt(0);
                } catch (Exception e)
                {
                }
            } while (c.moveToNext());
        deliveryMaxId++;
        return deliveryMaxId;
    }

    /**
     * As an inner class it reads the enclosing Database's table and column name fields when
     * building the schema.
     */
    class DBmanager extends SQLiteOpenHelper
    {

        /**
         * When the stored database has an older version than DB_VERSION, SQLiteOpenHelper runs
         * onUpgrade on the next open.
         */
        public DBmanager(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Creates parent tables before the tables that reference them: cost_center and account
            // first, then construction_truck, then statuses, links and material stats. A
            // SQLException stops the remaining statements and is only logged.
            try
            {
                db.execSQL("create table IF NOT EXISTS " + COST_CENTER
                        + "(" + COST_CENTER_ID + " text primary key," +
                        COST_CENTER_DESCRIPTION + " text" +
                        ")");

                db.execSQL("create table IF NOT EXISTS " + ACCOUNT +
                        "(" + ACCOUNT_ID + " integer primary key autoincrement," +
                        ACCOUNT_USER_ID + " text," +
                        ACCOUNT_ACCOUNT + " text" +
                        ")");

                // The delivery id is an integer primary key without AUTOINCREMENT, so the code
                // chooses ids itself, either from the server or from getUniqueDeliveryId. A
                // duplicate id makes insert return -1.
                db.execSQL("create table IF NOT EXISTS " + CONSTRUCTION_TRUCK
                        + "(" + CONSTRUCTION_TRUCK_DELIVERY_ID + " integer primary key," +
                        CONSTRUCTION_TRUCK_MARK + " text," +
                        CONSTRUCTION_TRUCK_MATERIAL + " text," +
                        CONSTRUCTION_TRUCK_MASS + " double," +
                        CONSTRUCTION_TRUCK_GPS + " integer," +
                        CONSTRUCTION_TRUCK_TICKET + " text," +
                        CONSTRUCTION_TRUCK_NEW + " integer," +
                        CONSTRUCTION_TRUCK_COST_CENTER_ID + " text NOT NULL," +
                        "FOREIGN KEY(" + CONSTRUCTION_TRUCK_COST_CENTER_ID + ") REFERENCES " + COST_CENTER + "(" + COST_CENTER_ID + ") " + " ON DELETE CASCADE" +
                        ")");

                // Every status needs an existing truck, and deleting the truck removes its
                // statuses through the cascade.
                db.execSQL("create table IF NOT EXISTS " + TICKET_STATUS
                        + "(" + TICKET_STATUS_ID + " integer primary key autoincrement," +
                        TICKET_STATUS_STATUS + " integer," +
                        TICKET_STATUS_TIME + " long," +
                        TICKET_STATUS_COMMENT + " text," +
                        TICKET_STATUS_FROM_SERVER + " integer," +
                        TICKET_STATUS_DELETED + " integer," +
                        TICKET_STATUS_COMMENT_CHANGE + " integer," +
                        TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + " integer NOT NULL," +
                        "FOREIGN KEY(" + TICKET_STATUS_CONSTRUCTION_TRUCK_DELIVERY_ID + ") REFERENCES " + CONSTRUCTION_TRUCK + "(" + CONSTRUCTION_TRUCK_DELIVERY_ID + ") " + " ON DELETE CASCADE" +
                        ")");

                // Links accounts and trucks many to many; removing either side removes the link
                // row.
                db.execSQL("create table IF NOT EXISTS " + ACCOUNT_CONSTRUCTION_TRUCK
                        + "(" + ACCOUNT_CONSTRUCTION_TRUCK_ID + " integer primary key autoincrement," +
                        ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID + " integer " + " NOT NULL," +
                        ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID + " integer " + " NOT NULL," +
                        "FOREIGN KEY(" + ACCOUNT_CONSTRUCTION_TRUCK_ACCOUNT_ID + ") REFERENCES " + ACCOUNT + "(" + ACCOUNT_ID + ") " + " ON DELETE CASCADE," +
                        "FOREIGN KEY(" + ACCOUNT_CONSTRUCTION_TRUCK_CONSTRUCTION_TRUCK_DELIVERY_ID + ") REFERENCES " + CONSTRUCTION_TRUCK + "(" + CONSTRUCTION_TRUCK_DELIVERY_ID + ") " + " ON DELETE CASCADE" +
                        ")");

                // The cascade from cost_center removes a cost center's stats, and NOT NULL on
                // every column rejects a stat with a missing value.
                db.execSQL("create table IF NOT EXISTS " + MATERIAL_STATS
                        + "(" + MATERIAL_STATS_ID + " integer primary key autoincrement," +
                        MATERIAL_STATS_MATERIAL + " text " + " NOT NULL," +
                        MATERIAL_STATS_INSTALLED + " double " + " NOT NULL," +
                        MATERIAL_STATS_INFLOW + " double " + " NOT NULL," +
                        MATERIAL_STATS_REJECTED + " double " + " NOT NULL," +
                        MATERIAL_STATS_COST_CENTER_ID + " text " + " NOT NULL," +
                        "FOREIGN KEY(" + MATERIAL_STATS_COST_CENTER_ID + ") REFERENCES " + COST_CENTER + "(" + COST_CENTER_ID + ") " + " ON DELETE CASCADE" +
                        ")");

            } catch (SQLException e)
            {
                Log.e("DBHelper onCreate  ", "Error creating table " + e.getMessage());
            }

        }

        /**
         * Drops all six tables and recreates them, so each upgrade discards every stored truck,
         * status, account, cost center and statistic.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            db.execSQL("drop table IF EXISTS " + TICKET_STATUS);
            db.execSQL("drop table IF EXISTS " + ACCOUNT_CONSTRUCTION_TRUCK);
            db.execSQL("drop table IF EXISTS " + CONSTRUCTION_TRUCK);
            db.execSQL("drop table IF EXISTS " + COST_CENTER);
            db.execSQL("drop table IF EXISTS " + ACCOUNT);
            db.execSQL("drop table IF EXISTS " + MATERIAL_STATS);
            onCreate(db);
        }

        /**
         * SQLite keeps foreign key enforcement off per connection, so it is switched on at each
         * open. Only then do the cascades and reference checks that the insert and delete methods
         * rely on take effect.
         */
        @Override
        public void onOpen(SQLiteDatabase db)
        {
            super.onOpen(db);
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
    }
}
