/*
 * Holds one truck delivery: its mark, material, mass, GPS flag, ticket, cost center id, ticket
 * status list and a flag marking it as new. Four constructors fill different subsets of these
 * fields, and any field a constructor does not set keeps Java's default of 0, false or null.
 * ConstructionTruckComperator reads the ticket status list, which is only assigned by the second
 * or third constructor or by setTicketStatuses.
 */
package com.example.developer.aloma.constructors;

import java.util.List;

public class ConstructionTruck {
    private int deliveryId;
    private String mark;
    private String material;
    private double mass;
    private boolean gps;
    /**
     * Has no access modifier, so classes in the same package can read it directly; it stays null
     * unless a constructor or setter assigns it.
     */
    List<TicketStatus> ticketStatuses;
    private String costCenterId;
    private String ticket;
    boolean newConstructionTruck;

    /**
     * The only constructor that sets newConstructionTruck; deliveryId stays 0 and ticketStatuses
     * stays null.
     */
    public ConstructionTruck(String mark, String material, double mass, boolean gps, String ticket, boolean newConstructionTruck, String costCenterId) {
        this.mark = mark;
        this.material = material;
        this.mass = mass;
        this.gps = gps;
        this.ticket = ticket;
        this.newConstructionTruck = newConstructionTruck;
        this.costCenterId = costCenterId;
    }

    /**
     * Leaves ticket null and newConstructionTruck false.
     */
    public ConstructionTruck(int deliveryId, String mark, String material, double mass, boolean gps, String costCenterId, List<TicketStatus> ticketStatuses) {
        this.deliveryId = deliveryId;
        this.ticketStatuses = ticketStatuses;
        this.mark = mark;
        this.material = material;
        this.mass = mass;
        this.gps = gps;
        this.costCenterId = costCenterId;
    }

    /**
     * Leaves deliveryId at 0 and gps false.
     */
    public ConstructionTruck(String mark, String material, double mass, String ticket, String costCenterId, List<TicketStatus> ticketStatuses) {
        this.mark = mark;
        this.material = material;
        this.mass = mass;
        this.ticket = ticket;
        this.costCenterId = costCenterId;
        this.ticketStatuses = ticketStatuses;
    }

    /**
     * Parameter order differs from the other constructors: costCenterId and ticket come before
     * mark. gps stays false and ticketStatuses stays null.
     */
    public ConstructionTruck(int deliveryId, String costCenterId, String ticket, String mark, String material, double mass) {
        this.deliveryId = deliveryId;
        this.mark = mark;
        this.material = material;
        this.mass = mass;
        this.ticket = ticket;
        this.costCenterId = costCenterId;
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public double getMass() {
        return mass;
    }

    public void setMass(double mass) {
        this.mass = mass;
    }

    public boolean hasGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public String getCostCenterId() { return costCenterId; }

    public String getTicket(){return ticket;}

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setCostCenterId(String costCenterId) {
        this.costCenterId = costCenterId;
    }

    /**
     * Returns the stored list object itself, so changes made through it are seen by this truck and
     * by any comparator sorting it.
     */
    public List<TicketStatus> getTicketStatuses() {
        return ticketStatuses;
    }

    public void setTicketStatuses(List<TicketStatus> ticketStatuses) {
        this.ticketStatuses = ticketStatuses;
    }

    public boolean isNewConstructionTruck() {
        return newConstructionTruck;
    }

    public void setNewConstructionTruck(boolean newConstructionTruck) {
        this.newConstructionTruck = newConstructionTruck;
    }
}
