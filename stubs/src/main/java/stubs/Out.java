package stubs;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the host console (a stand-in for the browser): prints each effect a user would see, one
 * per line as "[tag] text", and keeps the lines for tests.
 */
public class Out {
    private static PrintStream stream = System.out;
    private static final List<String> LINES = new ArrayList<>();

    public static synchronized void print(String tag, String text) {
        String line = "[" + tag + "] " + text;
        LINES.add(line);
        stream.println(line);
    }

    public static synchronized void setStream(PrintStream out) {
        stream = out;
    }

    /** A mark for since(): the number of lines kept so far. */
    public static synchronized int mark() {
        return LINES.size();
    }

    /** The lines printed after the mark. */
    public static synchronized List<String> since(int mark) {
        return new ArrayList<>(LINES.subList(Math.min(mark, LINES.size()), LINES.size()));
    }

    /** The lines printed since the last call, which clears them. */
    public static synchronized List<String> take() {
        List<String> lines = new ArrayList<>(LINES);
        LINES.clear();
        return lines;
    }
}
