/*
 * Holds a car's whole service schedule in one flat object: name, make, oil change data, and for
 * each service item a last-done date, a long frequency and an int mileage, plus two named custom
 * items and a note. The full constructor copies every argument as is. The minimal constructor sets
 * only the oil change and inspection values. It seeds the tire rotation, air filter and cabin
 * filter items from the current clock with fixed intervals and leaves every other field at Java's
 * default. The class has no setters, so values are fixed once built, and @Deprecated makes the
 * compiler warn at each use.
 */
package com.pelterel.OilChangeSchedulePro.object;

import java.util.Calendar;

@Deprecated
public class CarOld {
    private String name;
    private String make;
    private long oilChangeDate;    //last oil change date in ms
    /**
     * A long, like the other frequency fields; the minimal constructor fills those other
     * frequencies with durations in milliseconds.
     */
    private long dateFrequency;
    private int mileFrequency;
    /**
     * An int here, so fractional daily distances cannot be stored in this class.
     */
    private int dailyMileage;
    private int lastMileage;
    private long lastInspectionDate;
    private long tireRotationDate;
    /**
     * The dates are epoch milliseconds; the minimal constructor sets both to the same clock
     * reading as tireRotationDate.
     */
    private long airFilterDate, cabinAirFilterDate;
    /**
     * Durations in milliseconds when set by the minimal constructor, for example 360 days for tire
     * rotation and air filter.
     */
    private long tireRotationFrequency, airFilterFrequency, cabinAirFilterFrequency;
    private int tireRotationMileage, AIRFILTERMileage, CABINAIRFILTERMileage;

    /**
     * Ten built-in items follow, each a Date, Frequency and Mileage triple; the minimal
     * constructor leaves all of them at 0.
     */
    private long WIPERDate, WIPERFrequency;
    private long TRANSMISSIONDate, TRANSMISSIONFrequency;
    private long COOLANTDate, COOLANTFrequency;
    private long BRAKEFLUIDDate, BRAKEFLUIDFrequency;
    private long SPARKDate, SPARKFrequency;
    private long ALIGNMENTDate, ALIGNMENTFrequency;
    private long BRAKEPADDate, BRAKEPADFrequency;
    private long STEERINGDate, STEERINGFrequency;
    private long TIMINGDate, TIMINGFrequency;
    private long BATTERYDate, BATTERYFrequency;
    private int WIPERMileage, TRANSMISSIONMileage, COOLANTMileage, BRAKEFLUIDMileage, SPARKMileage, ALIGNMENTMileage,
        BRAKEPADMileage, STEERINGMileage, TIMINGMileage, BATTERYMileage;

    /**
     * Two fixed custom slots, each with its own name; after the minimal constructor the names are
     * null and the numbers 0.
     */
    private String CUSTOM1Name;
    private long CUSTOM1Date, CUSTOM1Frequency;
    private int CUSTOM1Mileage;
    private String CUSTOM2Name;
    private long CUSTOM2Date, CUSTOM2Frequency;
    private int CUSTOM2Mileage;
    private String NOTE;

    //constructor for adding whole new car object into database
    public CarOld(String name, String make, long dateInMs, long dateFrequency, int mileFrequency, int dailyMileage,
     int lastMileage, long lastInspectionDate, long tireRotationDate, long tireRotationFrequency, int tireRotationMileage,
     long airFilterDate, long airFilterFrequency, long cabinAirFilterDate, long cabinAirFilterFrequency,
     int AIRFILTERMileage, int CABINAIRFILTERMileage,
     long WIPERDate, long WIPERFrequency, int WIPERMileage,
     long TRANSMISSIONDate, long TRANSMISSIONFrequency, int TRANSMISSIONMileage,
     long COOLANTDate, long COOLANTFrequency, int COOLANTMileage,
     long BRAKEFLUIDDate, long BRAKEFLUIDFrequency, int BRAKEFLUIDMileage,
     long SPARKDate, long SPARKFrequency, int SPARKMileage,
     long ALIGNMENTDate, long ALIGNMENTFrequency, int ALIGNMENTMileage,
     long BRAKEPADDate, long BRAKEPADFrequency, int BRAKEPADMileage,
     long STEERINGDate, long STEERINGFrequency, int STEERINGMileage,
     long TIMINGDate, long TIMINGFrequency, int TIMINGMileage,
     long BATTERYDate, long BATTERYFrequency, int BATTERYMileage,
     String CUSTOM1Name, long CUSTOM1Date, long CUSTOM1Frequency, int CUSTOM1Mileage,
     String CUSTOM2Name, long CUSTOM2Date, long CUSTOM2Frequency, int CUSTOM2Mileage,
     String NOTE
     ){
        // Each argument is stored unchanged, with no range or null check. Many neighbouring
        // parameters share a type, so passing a date where a frequency belongs still compiles but
        // stores wrong values; callers must follow the declared order exactly.
        this.name = name;
        this.make = make;
        // The constructor parameter is named dateInMs, but it fills oilChangeDate.
        oilChangeDate = dateInMs;
        this.dateFrequency = dateFrequency;
        this.mileFrequency = mileFrequency;
        this.dailyMileage = dailyMileage;
        this.lastMileage = lastMileage;
        this.lastInspectionDate = lastInspectionDate;
        this.tireRotationDate = tireRotationDate;
        this.airFilterDate = airFilterDate;
        this.cabinAirFilterDate = cabinAirFilterDate;
        this.tireRotationFrequency = tireRotationFrequency;
        this.airFilterFrequency = airFilterFrequency;
        this.cabinAirFilterFrequency = cabinAirFilterFrequency;
        this.tireRotationMileage = tireRotationMileage;
        this.AIRFILTERMileage = AIRFILTERMileage;
        this.CABINAIRFILTERMileage= CABINAIRFILTERMileage;

        this.WIPERDate = WIPERDate;
        this.WIPERFrequency = WIPERFrequency;
        this.WIPERMileage = WIPERMileage;
        this.TRANSMISSIONDate = TRANSMISSIONDate;
        this.TRANSMISSIONFrequency = TRANSMISSIONFrequency;
        this.TRANSMISSIONMileage = TRANSMISSIONMileage;
        this.COOLANTDate = COOLANTDate;
        this.COOLANTFrequency = COOLANTFrequency;
        this.COOLANTMileage = COOLANTMileage;
        this.BRAKEFLUIDDate = BRAKEFLUIDDate;
        this.BRAKEFLUIDFrequency = BRAKEFLUIDFrequency;
        this.BRAKEFLUIDMileage = BRAKEFLUIDMileage;
        this.SPARKDate = SPARKDate;
        this.SPARKFrequency = SPARKFrequency;
        this.SPARKMileage = SPARKMileage;
        this.ALIGNMENTDate = ALIGNMENTDate;
        this.ALIGNMENTFrequency = ALIGNMENTFrequency;
        this.ALIGNMENTMileage = ALIGNMENTMileage;
        this.BRAKEPADDate = BRAKEPADDate;
        this.BRAKEPADFrequency = BRAKEPADFrequency;
        this.BRAKEPADMileage = BRAKEPADMileage;
        this.STEERINGDate = STEERINGDate;
        this.STEERINGFrequency = STEERINGFrequency;
        this.STEERINGMileage = STEERINGMileage;
        this.TIMINGDate = TIMINGDate;
        this.TIMINGFrequency = TIMINGFrequency;
        this.TIMINGMileage = TIMINGMileage;
        this.BATTERYDate = BATTERYDate;
        this.BATTERYFrequency = BATTERYFrequency;
        this.BATTERYMileage = BATTERYMileage;

        this.CUSTOM1Name = CUSTOM1Name;
        this.CUSTOM1Date = CUSTOM1Date;
        this.CUSTOM1Frequency = CUSTOM1Frequency;
        this.CUSTOM1Mileage = CUSTOM1Mileage;
        this.CUSTOM2Name = CUSTOM2Name;
        this.CUSTOM2Date = CUSTOM2Date;
        this.CUSTOM2Frequency = CUSTOM2Frequency;
        this.CUSTOM2Mileage = CUSTOM2Mileage;
        this.NOTE = NOTE;
    }

    //constructor for adding minimal car object into system
    public CarOld(String name, String make, long dateInMs, long dateFrequency, int mileFrequency, int dailyMileage,
                int lastMileage, long lastInspectionDate){
        // The clock is read once, so the three seeded dates below share the same instant to the
        // millisecond.
        long millis = Calendar.getInstance().getTimeInMillis();
        this.name = name;
        this.make = make;
        this.oilChangeDate = dateInMs;
        this.dateFrequency = dateFrequency;
        this.mileFrequency = mileFrequency;
        this.dailyMileage = dailyMileage;
        this.lastMileage = lastMileage;
        this.lastInspectionDate = lastInspectionDate;
        this.tireRotationDate = millis;
        // Copies from the field just set, not from the clock again, which keeps all three dates
        // equal.
        this.airFilterDate = tireRotationDate;
        cabinAirFilterDate = airFilterDate;
        // 1000 ms × 3600 s × 24 h × 360 days = 31,104,000,000 ms. The L on the first factor makes
        // the whole product long; in int arithmetic it would overflow past about 2.1 billion and
        // wrap to a wrong value.
        tireRotationFrequency = 1000L * 3600 * 24 * 360;
        airFilterFrequency = 1000L * 3600 * 24 * 360;
        // The same formula with 540 days gives 46,656,000,000 ms, so the cabin filter interval is
        // 1.5 times the other two.
        cabinAirFilterFrequency = 1000L * 3600 * 24 * 540;
        // Only tire rotation gets a default mileage. AIRFILTERMileage and CABINAIRFILTERMileage
        // stay 0, as do every Date, Frequency and Mileage of the ten built-in items and both
        // custom slots, while the custom names and NOTE stay null.
        tireRotationMileage = 10000;
    }

    /**
     * Read-only accessors follow; each returns its field directly, with no conversion of units.
     */
    public String getName(){
        return name;
    }

    public String getMake(){return make;}

    /**
     * Returns the epoch millisecond value passed as dateInMs to either constructor.
     */
    public long getOilChangeDate(){
        return oilChangeDate;
    }

    public long getDateFrequency(){
        return dateFrequency;
    }

    public int getMileFrequency(){
        return mileFrequency;
    }

    public int getDailyMileage(){return dailyMileage;}

    public int getLastMileage(){return lastMileage;}

    public long getLastInspectionDate(){return lastInspectionDate;}

    /**
     * Equals airFilterDate and cabinAirFilterDate when the minimal constructor was used.
     */
    public long getTireRotationDate(){return tireRotationDate;}

    public long getTireRotationFrequency(){return tireRotationFrequency;}

    public long getAirFilterFrequency(){return airFilterFrequency;}

    public long getAirFilterDate(){return airFilterDate;}

    public long getCabinAirFilterFrequency(){return cabinAirFilterFrequency;}

    public long getCabinAirFilterDate(){return cabinAirFilterDate;}

    public int getTireRotationMileage(){return tireRotationMileage;}

    /**
     * Returns null for an object built by the minimal constructor; callers that show this value
     * need to handle that case.
     */
    public String getCUSTOM1Name(){return CUSTOM1Name;}

    public String getCUSTOM2Name(){return CUSTOM2Name;}

    /**
     * Also null after the minimal constructor, since it never sets the note.
     */
    public String getNOTE(){return NOTE;}

    /**
     * For the ten built-in items a 0 date, frequency or mileage is what the minimal constructor
     * leaves, and it is indistinguishable from an explicit 0 passed to the full constructor.
     */
    public long getWIPERDate(){return WIPERDate;}

    public long getWIPERFrequency(){return WIPERFrequency;}

    public long getTRANSMISSIONDate(){return TRANSMISSIONDate;}

    public long getTRANSMISSIONFrequency(){return TRANSMISSIONFrequency;}

    public long getCOOLANTDate(){return COOLANTDate;}

    public long getCOOLANTFrequency(){return COOLANTFrequency;}

    public long getBRAKEFLUIDDate(){return BRAKEFLUIDDate;}

    public long getBRAKEFLUIDFrequency(){return BRAKEFLUIDFrequency;}

    public long getSPARKDate(){return SPARKDate;}

    public long getSPARKFrequency(){return SPARKFrequency;}

    public long getALIGNMENTDate(){return ALIGNMENTDate;}

    public long getALIGNMENTFrequency(){return ALIGNMENTFrequency;}

    public long getBRAKEPADDate(){return BRAKEPADDate;}

    public long getBRAKEPADFrequency(){return BRAKEPADFrequency;}

    public long getSTEERINGDate(){return STEERINGDate;}

    public long getSTEERINGFrequency(){return STEERINGFrequency;}

    public long getTIMINGDate(){return TIMINGDate;}

    public long getTIMINGFrequency(){return TIMINGFrequency;}

    public long getBATTERYDate(){return BATTERYDate;}

    public long getBATTERYFrequency(){return BATTERYFrequency;}

    public long getCUSTOM1Date(){return CUSTOM1Date;}

    public long getCUSTOM1Frequency(){return CUSTOM1Frequency;}

    public long getCUSTOM2Date(){return CUSTOM2Date;}

    public long getCUSTOM2Frequency(){return CUSTOM2Frequency;}

    /**
     * Returns 0 after the minimal constructor, even though that constructor gives the air filter a
     * date and a frequency.
     */
    public int getAIRFILTERMileage(){return AIRFILTERMileage;}

    public int getCABINAIRFILTERMileage(){return CABINAIRFILTERMileage;}

    public int getWIPERMileage(){return WIPERMileage;}

    public int getTRANSMISSIONMileage(){return TRANSMISSIONMileage;}

    public int getCOOLANTMileage(){return COOLANTMileage;}

    public int getBRAKEFLUIDMileage(){return BRAKEFLUIDMileage;}

    public int getSPARKMileage(){return SPARKMileage;}

    public int getALIGNMENTMileage(){return ALIGNMENTMileage;}

    public int getBRAKEPADMileage(){return BRAKEPADMileage;}

    public int getSTEERINGMileage(){return STEERINGMileage;}

    public int getTIMINGMileage(){return TIMINGMileage;}

    public int getBATTERYMileage(){return BATTERYMileage;}

    /**
     * Like all custom values, 0 unless the full constructor supplied it.
     */
    public int getCUSTOM1Mileage(){return CUSTOM1Mileage;}

    public int getCUSTOM2Mileage(){return CUSTOM2Mileage;}
}
