/*
 * An immutable record of one entry for a car: a long car id, a date, a mileage, a volume, a price
 * and an int partial value. The constructor sets every field and the getters read them back; there
 * are no setters.
 */
package com.pelterel.OilChangeSchedulePro.object;

public class MPGOld {

    private long carId;
    private long date;
    private double mileage;
    private double volume;
    private double price;
    /**
     * Stored and returned as the raw int given; nothing here limits its range.
     */
    private int partial;

    public MPGOld(long carId,long date, double mileage, double volume, double price, int partial){
        this.carId = carId;
        this.date = date;
        this.mileage = mileage;
        this.volume = volume;
        this.price = price;
        this.partial = partial;
    }

    public long getCarId(){
        return carId;
    }

    public long getDate() {
        return date;
    }

    public double getMileage() {
        return mileage;
    }

    public double getVolume() {
        return volume;
    }

    public double getPrice() {
        return price;
    }

    public int getPartial() {
        return partial;
    }
}
