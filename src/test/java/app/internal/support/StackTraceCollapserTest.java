/*
 * Tests StackTraceCollapser on traces whose frames differ only in a one-letter method name, so a
 * whole trace can be written and read back as a short string.
 */
package app.internal.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StackTraceCollapserTest {

    /** One frame per letter, the letter as its method. */
    static StackTraceElement[] frames(String methods) {
        StackTraceElement[] frames = new StackTraceElement[methods.length()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new StackTraceElement("app.Game", methods.substring(i, i + 1), "Game.java", 1);
        }
        return frames;
    }

    static String methods(StackTraceElement[] frames) {
        StringBuilder methods = new StringBuilder();
        for (StackTraceElement frame : frames) methods.append(frame.getMethodName());
        return methods.toString();
    }

    @Test
    public void runsKeepAtMostMaxRepeatsCopies() {
        StackTraceElement[] frames = frames("abcbcbcbcdddde");
        // "abcbcbcbcdddde" repeats "bc" four times and "d" four times. A limit of 2 keeps two
        // copies of each run, giving "abcbcdde", and a limit of 1 keeps one, giving "abcde".
        assertEquals("abcbcdde", methods(new StackTraceCollapser(2).collapse(frames)));
        assertEquals("abcde", methods(new StackTraceCollapser(1).collapse(frames)));
    }

    @Test
    public void traceWithNothingRemovedIsReturnedAsIs() {
        StackTraceElement[] frames = frames("abcbcd");
        // assertSame rather than assertEquals: when no run goes past the limit, the very same
        // array object must come back.
        assertSame(frames, new StackTraceCollapser(2).collapse(frames));
    }
}
