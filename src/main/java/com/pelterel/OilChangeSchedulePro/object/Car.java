/*
 * A mutable holder for one car: a long id, a name, a make and a daily mileage. The constructor
 * stores all four values without checks, and each field has its own getter and setter.
 */
package com.pelterel.OilChangeSchedulePro.object;

public class Car {
    private long carId;
    private String name;
    private String make;
    /**
     * Kept as a double, unlike the int daily mileage in CarOld, so fractional values survive.
     */
    private double dailyMile;


    public Car(long carId, String name, String make, double dailyMile){
        this.carId = carId;
        this.name = name;
        this.make = make;
        this.dailyMile = dailyMile;
    }

    public String getMake(){
        return make;
    }

    public void setMake(String make){
        this.make = make;
    }

    public long getCarId(){
        return carId;
    }
    public void setCarId(long carId){
        this.carId = carId;
    }
    public String getName(){
        return name;
    }
    public void setName(String name) {this.name=name;}
    public double getDailyMile() {
        return dailyMile;
    }

    public void setDailyMile(double dailyMile) {
        this.dailyMile = dailyMile;
    }

}
