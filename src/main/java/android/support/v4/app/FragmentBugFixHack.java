package android.support.v4.app;

/**
 * Lives in the support library's package so that it can reach the fragment manager's package-private
 * state. Running the app's jobs on support-v4 21.0.3 (restart after rotation, dialogs, coming back
 * from settings) showed no fault of the fragment manager that needs a work-around, so this changes
 * nothing.
 */
public class FragmentBugFixHack {
    public static void fix(FragmentManager fragmentManager) {
    }
}
