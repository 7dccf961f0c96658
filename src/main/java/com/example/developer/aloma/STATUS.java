/*
 * Plain int codes naming ticket stages; AddNewTransportActivity gives a new truck atConstructionPl
 * (100) as its first status. Declaration order differs from numeric order: unloadWaiting is 211,
 * above unloadEnd's 202.
 */
package com.example.developer.aloma;

public class STATUS {
    public static final int toConstructionPl = 0;
    public static final int unloadWaiting = 211;
    public static final int unloadStart = 201;
    public static final int atConstructionPl = 100;
    public static final int unloading = 200;
    public static final int unloadEnd = 202;
    public static final int reject = 222;
    public static final int toScalePl = 300;
    public static final int atScalePl = 400;
    public static final int finish = 500;
    public static final int constructionZoneEnd = 600;
}
