/*
 * Holds this app's custom C2D_MESSAGE permission name as a constant.
 */
package aul.irm.trivia2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="aul.irm.trivia2.permission.C2D_MESSAGE";
    }
}
