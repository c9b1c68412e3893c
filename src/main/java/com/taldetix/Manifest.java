/*
 * Holds the app's custom permission name as a string constant.
 */
package com.taldetix;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.taldetix.permission.MAPS_RECEIVE";
  }
}
