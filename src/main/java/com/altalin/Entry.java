/*
 * Holds one record made of an id, a name and a set of int and float body measurements, with a
 * getter and setter for each field. copyEntry builds a fresh Entry from the getters, and
 * areEntriseEqual compares two entries field by field, leaving the id out of the match.
 */
package com.altalin;

public class Entry
{
    /**
     * These starting values are always replaced, because the single constructor assigns every
     * field.
     */
    private int         _id         = -1;
    private String      strName     = null;

    private int         measures    = 0;
    private int         sex         = 0;
    private int         age         = 0;
    private float       tall        = 0;
    private float       hat         = 0;
    private float       chest       = 0;
    private float       bosom       = 0;
    private float       waist       = 0;
    private float       foot        = 0;
    private float       palm        = 0;

    /**
     * Takes every field in declaration order. The seven float measurements share one type, so two
     * of them passed in swapped order still compile; keep the order tall, hat, chest, bosom,
     * waist, foot, palm.
     */
    public Entry(                // constructor for Entry object
            int _id, String strName, int measures, int sex, int age   ,
            float tall, float hat, float chest   , float bosom, float waist   ,
            float foot, float palm
    ) {
        this._id        = _id;
        this.strName    = strName;
        this.measures   = measures;
        this.sex        = sex;
        this.age        = age;
        this.tall       = tall;
        this.hat        = hat;
        this.chest      = chest;
        this.bosom      = bosom;
        this.waist      = waist;
        this.foot       = foot;
        this.palm       = palm;
    }

////////////////////////////////////////////////////////////////////////////////////
    public Entry
    copyEntry()
    {
        // The copy shares the name String, which cannot change in place, and gets its own copy of
        // every primitive field, so setters called on the copy leave this entry unchanged.
        return new Entry(getId()  , getName() , getMeasures(), getSex() , getAge(),
                getTall(), getHat() , getChest()  , getBosom(), getWaist(),
                getFoot(), getPalm()
        );
    };

    /**
     * Returns false for null. Otherwise this entry's name must be non-null, because equals is
     * called on it. The _id is not compared, so a copy given a new id still matches. Floats are
     * compared with ==, so 0.0 matches -0.0, and a NaN field never matches, not even in the
     * entry's own copy.
     */
    public boolean
    areEntriseEqual(Entry anotherEntry){
        return ( (anotherEntry != null)                                  &&
                (getName()     .equals(anotherEntry.getName()))         &&   /*1*/
                (getMeasures() == anotherEntry.getMeasures())         &&   /*2*/
                (getSex()      == anotherEntry.getSex())              &&   /*3*/
                (getAge()      == anotherEntry.getAge())              &&   /*4*/
                (getTall()     == anotherEntry.getTall())             &&   /*5*/
                (getHat()      == anotherEntry.getHat())              &&   /*6*/
                (getChest()    == anotherEntry.getChest())            &&   /*7*/
                (getBosom()    == anotherEntry.getBosom())            &&   /*8*/
                (getWaist()    == anotherEntry.getWaist())            &&   /*9*/
                (getFoot()     == anotherEntry.getFoot())             &&   /*10*/
                (getPalm()     == anotherEntry.getPalm())                  /*11*/
        );
    };

////////////////////////////////////////////////////////////////////////////////////
    public int getId() { return _id; };
    /**
     * The id can change here after construction, and areEntriseEqual ignores it.
     */
    public void setId(int anId){ _id = anId;}; 

    public String getName() { return strName; };
    public void setName( String aName){ strName = aName;};

    public int getMeasures(){ return measures;};
    public void setMeasures(int measures){ this.measures = measures;};

    public int getSex(){ return sex;};
    public void setSex( int aSex){ sex = aSex;};

    public int getAge(){ return age;};
    public void setAge( int anAge){ age = anAge;};

    public float getTall(){ return tall;};
    public void setTall( float aTall){ tall = aTall;};

    public float getHat(){ return hat;};
    public void setHat( float aHat){ hat = aHat;};

    public float getChest(){ return chest;};
    public void setChest( float aChest){ chest = aChest;};

    public float getBosom(){ return bosom;};
    public void setBosom( float aBosom){ bosom = aBosom;};

    public float getWaist(){ return waist;};
    public void setWaist( float aWaist){ waist = aWaist;};

    public float getFoot(){ return foot;};
    public void setFoot( float aFoot){ foot = aFoot;};

    public float getPalm(){ return palm;};
    public void setPalm( float aPalm){ palm = aPalm;};
}
