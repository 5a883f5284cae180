/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package cl.peltanex.alejandrob.gogps;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="cl.peltanex.alejandrob.gogps.permission.C2D_MESSAGE";
  }
}
