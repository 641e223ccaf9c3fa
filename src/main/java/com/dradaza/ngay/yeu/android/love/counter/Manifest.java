/*
 * Holds the package's C2D_MESSAGE permission name as one string constant.
 */
package com.dradaza.ngay.yeu.android.love.counter;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dradaza.ngay.yeu.android.love.counter.permission.C2D_MESSAGE";
  }
}
