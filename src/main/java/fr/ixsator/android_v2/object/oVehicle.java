/*
 * Declares an empty class that holds no state and no methods.
 */
package fr.ixsator.android_v2.object;

public class oVehicle {
}
