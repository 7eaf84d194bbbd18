/*
 * A mutable description of one maintenance item for a car: a name, a time interval, a mile
 * interval and two int flags. The constructor stores all six values unchecked, and each field has
 * a getter and a setter. The fields have no access modifier, so other classes in this package can
 * read and write them directly, bypassing the setters.
 */
package com.pelterel.OilChangeSchedulePro.object;

public class Maintenance {
    long carId;
    String mName;
    /**
     * A long, while mileInterval is a double, so the two intervals are kept with different
     * precision.
     */
    long timeInterval;
    double mileInterval;
    /** 1: hasTime, 2: hasMile, 3: both*/
    int displayed;
    /** 0 = built-ins
     * 1 = custom*/
    int isCustom;


    /**
     * Stores the arguments as given; displayed and isCustom are not checked against their
     * documented values, so an out-of-range number is kept as is.
     */
    public Maintenance(long carId, String mName, long timeInterval, double mileInterval, int displayed, int isCustom){
        this.carId = carId;
        this.mName = mName;
        this.timeInterval = timeInterval;
        this.mileInterval = mileInterval;
        this.displayed = displayed;
        this.isCustom = isCustom;
    }
    public long getCarId() {
        return carId;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    public String getMName() {
        return mName;
    }

    public void setMName(String mName) {
        this.mName = mName;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public double getMileInterval() {
        return mileInterval;
    }

    public void setMileInterval(double mileInterval) {
        this.mileInterval = mileInterval;
    }

    public int getDisplayed() {
        return displayed;
    }

    public void setDisplayed(int displayed) {
        this.displayed = displayed;
    }

    public int getIsCustom() {
        return isCustom;
    }

    public void setIsCustom(int isCustom) {
        this.isCustom = isCustom;
    }
}
