package app.internal.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Limits adjacent repeating sequences of stack trace elements.
 */
public class StackTraceCollapser implements StackTraceFilter {

    /**
     * A value of 1 or less keeps only the first instance of each run, since that one is always
     * copied.
     */
    public final int maxRepeats;

    public StackTraceCollapser(int maxRepeats) {
        this.maxRepeats = maxRepeats;
    }

    /**
     * Collapses the given {@code trace} such that each run of adjacent
     * repeating sequences of stack trace elements keeps at most
     * {@code maxRepeats} instances of the sequence. Elements are compared
     * with <tt>equals()</tt>.
     */
    @Override
    public StackTraceElement[] collapse(StackTraceElement[] trace) {

        // matchSize counts the instances of the current repeat kept so far; the first instance
        // counts as 1.
        final int maxRepeats = this.maxRepeats;
        Map<StackTraceElement, Integer> latest = new HashMap<StackTraceElement, Integer>();
        // The output never grows past the input, so a buffer of trace.length is enough.
        StackTraceElement[] copy = new StackTraceElement[trace.length];
        int sSize = 0, matchSize = 1;

        for (int i = 0; i < trace.length; i++) {
            StackTraceElement current = trace[i];
            Integer previousIndex = latest.get(current);
            // Elements of a found repeat that are skipped after this one
            int skip = 0;
            if (previousIndex != null) {
                int prevIndex = previousIndex;
                // The candidate repeat runs from index i over the same length as the gap to the
                // element's last position; it must fit inside the trace.
                int matchLength = i - prevIndex;
                boolean matchFound = i + matchLength <= trace.length;
                if (matchFound) {
                    for (int pos = 0; pos < matchLength; pos++) {
                        if (!trace[prevIndex + pos].equals(trace[i + pos])) {
                            matchFound = false;
                            break;
                        }
                    }
                }
                if (matchFound) {
                    // Example with maxRepeats 2: A B A B A B becomes A B A B, and the third pair
                    // is skipped.
                    if (matchSize < maxRepeats) {
                        System.arraycopy(trace, i, copy, sSize, matchLength);
                        sSize += matchLength;
                        matchSize++;
                    }
                    // The loop's own i++ adds 1, so i ends just past the repeat.
                    skip = matchLength - 1;
                } else {
                    copy[sSize++] = trace[i];
                    matchSize = 1;
                }
            } else {
                copy[sSize++] = trace[i];
                matchSize = 1;
            }
            // Only the current element's position is updated; skipped elements keep their older
            // index.
            latest.put(current, i);
            i += skip;
        }
        StackTraceElement[] res = new StackTraceElement[sSize];
        System.arraycopy(copy, 0, res, 0, res.length);

        // Return the original trace when nothing was removed.
        return res.length < trace.length ? res : trace;
    }
}
