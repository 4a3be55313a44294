/*
 * A public, non-final static field, so any code can read or reassign the group at run time.
 */
package unnamed;

/**
 * The A/B group of this install for the AR screens: "B" loads a scene with a record shortcut and
 * hides the go-to-record button. No experiment service assigns groups, so every install is "A".
 */
public class AbTest {
    public static String group = "A";
}
