/*
 * Records one status change of a ticket: a status code, its time as a long, a comment, the ticket
 * id, and flags for whether it came from the server and whether it is deleted.
 * ConstructionTruckComperator ranks trucks by getStatus of the first entry and breaks ties with
 * getTicketTime. Each constructor sets a different subset of fields, leaving the rest at 0, null
 * or false.
 */
package com.example.developer.aloma.constructors;

public class TicketStatus {
    private int status;
    private long ticketTime;
    private String comment;
    private int ticketId;
    private boolean fromServer;
    private boolean deleted;

    /**
     * ticketTime stays 0, so when ranks tie this entry sorts before any positive time.
     */
    public TicketStatus(int ticketId, int status) {
        this.ticketId = ticketId;
        this.status = status;
    }

    /**
     * ticketId stays 0.
     */
    public TicketStatus(int status, long ticketTime, String comment) {
        this.status = status;
        this.ticketTime = ticketTime;
        this.comment = comment;
    }

    public TicketStatus(int ticketId, int status, long ticketTime, String comment) {
        this.ticketId = ticketId;
        this.status = status;
        this.ticketTime = ticketTime;
        this.comment = comment;
    }

    /**
     * The only constructor that sets fromServer and deleted.
     */
    public TicketStatus(int ticketId, int status, long ticketTime, String comment, boolean fromServer, boolean deleted) {
        this.ticketId = ticketId;
        this.status = status;
        this.ticketTime = ticketTime;
        this.comment = comment;
        this.fromServer = fromServer;
        this.deleted = deleted;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTicketTime() {
        return ticketTime;
    }

    public void setTicketTime(long ticketTime) {
        this.ticketTime = ticketTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public boolean isFromServer() { return fromServer; }

    public void setFromServer(boolean fromServer) { this.fromServer = fromServer; }

    public boolean isDeleted() { return deleted; }

    public void setDeleted(boolean deleted) { this.deleted = deleted; }
}
