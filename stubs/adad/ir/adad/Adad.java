/*
 * Stand-in for the Adad ad SDK, which no package registry serves. It shows no ads: it only keeps
 * the flag that the app sets.
 */
package ir.adad;

public class Adad {
    public static boolean disabled;

    public static void setDisabled(boolean disabled) {
        Adad.disabled = disabled;
    }
}
