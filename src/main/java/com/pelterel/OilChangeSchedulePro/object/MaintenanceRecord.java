package com.pelterel.OilChangeSchedulePro.object;

/**
 * One performed maintenance of one car: the item's name id, when and at what mileage it was
 * done, its price and a note. The record id is 0 until the record comes from the database.
 */
public class MaintenanceRecord {
    private int mRecordId;
    /**
     * The id of the maintenance item's name, not of the record itself.
     */
    private int mId;
    private int carId;
    private long date;
    private double mileage;
    private double price;
    private String note;

    /**
     * For a record not yet stored: its record id is 0.
     */
    public MaintenanceRecord(int mId, int carId, long date, double mileage, double price, String note){
        this(0, mId, carId, date, mileage, price, note);
    }

    public MaintenanceRecord(int recordId, int mId, int carId, long date, double mileage, double price, String note){
        this.mRecordId = recordId;
        this.mId = mId;
        this.carId = carId;
        this.date = date;
        this.mileage = mileage;
        this.price = price;
        this.note = note;
    }

    public int getMRecordId() {
        return mRecordId;
    }

    /**
     * The only setter, so a record built with id 0 can take its id later.
     */
    public void setMRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    public int getMId() {
        return mId;
    }

    public int getCarId() {
        return carId;
    }

    public long getDate() {
        return date;
    }

    public double getMileage() {
        return mileage;
    }

    public double getPrice() {
        return price;
    }

    public String getNote() {
        return note;
    }
}
