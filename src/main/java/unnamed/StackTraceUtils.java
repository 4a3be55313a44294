package unnamed;

/** Stack trace helpers of rx.exceptions. */
public final class StackTraceUtils {
    /**
     * Reports that an assembly trace was not attached because the error's cause chain loops back
     * on itself.
     */
    public static void markCycle(Throwable assemblyTrace) {
        new IllegalStateException("cause chain has a cycle; assembly trace not attached", assemblyTrace).printStackTrace();
    }
}
