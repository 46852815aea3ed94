/*
 * Declares the app's map-receive permission name as a string constant that other code can
 * reference.
 */
package org.evvonia.risk.riskahead;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "org.evvonia.risk.riskahead.permission.MAPS_RECEIVE";
    }
}
