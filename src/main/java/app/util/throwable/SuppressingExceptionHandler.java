package app.util.throwable;

import i9.g_2;

/**
 * Keeps a second failure visible by attaching it to the first as suppressed.
 */
public class SuppressingExceptionHandler extends c9.a_2 {

    @Override
    public void a(Throwable cause, Throwable exception) {
        g_2.f(cause, "cause");
        g_2.f(exception, "exception");

        cause.addSuppressed(exception);
    }
}
