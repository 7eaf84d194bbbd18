package com.pelterel.OilChangeSchedulePro.object;

/**
 * One row of the fill table: a fill-up, or with mode 4 an odometer reading alone.
 */
public class MPG {
    private long carId;
    private long date;
    private double price;
    private double volume;
    /**
     * The odometer reading at this row, which is also the only value a mode-4 row needs.
     */
    private double mileage;
    /** 0: full, 1: partial, 2: full without the last fill-up logged, 3: partial and not logged, 4: odometer only */
    private int mode;
    private String gasType;
    private String note;

    /**
     * Values are stored as given. No field is checked, and a mode outside 0 to 4 is kept as is.
     */
    public MPG(long carId, long date, double price, double volume, double mileage, int mode, String gasType, String note){
        this.carId = carId;
        this.date = date;
        this.price = price;
        this.volume = volume;
        this.mileage = mileage;
        this.mode = mode;
        this.gasType = gasType;
        this.note = note;
    }

    public long getCarId() {
        return carId;
    }

    public long getDate() {
        return date;
    }

    public double getPrice() {
        return price;
    }

    public double getVolume() {
        return volume;
    }

    public double getMileage() {
        return mileage;
    }

    public int getMode() {
        return mode;
    }

    public String getGasType() {
        return gasType;
    }

    public String getNote() {
        return note;
    }
}
