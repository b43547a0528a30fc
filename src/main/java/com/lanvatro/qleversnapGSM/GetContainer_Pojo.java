/*
 * Plain holder for one container record's five string fields, each with a getter and setter, all
 * null until set.
 */
package com.lanvatro.qleversnapGSM;

public class GetContainer_Pojo {
    /**
     * Package-private, so classes in this package can also read and write these directly without
     * the accessors.
     */
    String bId,bookingId,containerNo,bcontId,entryTime;

    public String getBcontId() {
        return bcontId;
    }

    public String getbId() {
        return bId;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getContainerNo() {
        return containerNo;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setBcontId(String bcontId) {
        this.bcontId = bcontId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public void setContainerNo(String containerNo) {
        this.containerNo = containerNo;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }
}
