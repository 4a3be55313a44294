/*
 * A marker exception that skips stack capture. It can be appended to the end of another error's
 * cause chain and found there again, and a loop in the chain stops both walks.
 */
package rx.exceptions;

import java.util.HashSet;
import java.util.Set;

import rx.plugins.RxJavaHooks;

public final class AssemblyStackTraceException extends RuntimeException {

    private static final long serialVersionUID = 2038859767182585852L;

    public AssemblyStackTraceException(String message) {
        super(message);
    }

    /**
     * Returns without capturing a stack, so creating one is cheap and its trace stays empty.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }

    /**
     * Attaches this exception as the cause of the last Throwable in the given causal chain,
     * or reports it if the chain contains a loop.
     */
    public void attachTo(Throwable error) {
        Set<Throwable> seen = new HashSet<Throwable>();
        Throwable e = error;
        while (e.getCause() != null) {
            e = e.getCause();
            // A cause seen twice means a loop with no end to attach to, so this exception goes to
            // RxJavaHooks.onError instead.
            if (!seen.add(e)) {
                RxJavaHooks.onError(this);
                return;
            }
        }
        e.initCause(this);
    }

    public static AssemblyStackTraceException find(Throwable error) {
        Set<Throwable> seen = new HashSet<Throwable>();
        Throwable e = error;
        while (!(e instanceof AssemblyStackTraceException)) {
            // Returns null for a null input, a chain that ends without a match, or a loop.
            if (e == null || e.getCause() == null) {
                return null;
            }
            e = e.getCause();
            if (!seen.add(e)) {
                return null;
            }
        }
        return (AssemblyStackTraceException) e;
    }
}
