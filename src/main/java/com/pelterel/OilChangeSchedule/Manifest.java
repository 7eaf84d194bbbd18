/*
 * Declares the custom permission name string used for C2D messaging.
 */
package com.pelterel.OilChangeSchedule;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.pelterel.OilChangeSchedule.permission.C2D_MESSAGE";
    }
}
