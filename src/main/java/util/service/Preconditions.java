/*
 * Static checks that throw IllegalArgumentException, NullPointerException or IllegalStateException
 * carrying String.valueOf of the message, plus a null-safe equality test.
 */
package util.service;

public abstract class Preconditions {
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }

  /**
   * Returns obj unchanged, so a check can sit inside an assignment.
   */
  public static Object checkNotNull(Object obj, Object errorMessage) {
    if (obj == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return obj;
  }

  public static void checkState(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
  }

  /**
   * Two nulls count as equal.
   */
  public static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
