package stubs;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Before;

/**
 * Test helper: a fresh store, session and host for each test, and console commands run the way a
 * user types them, returning the printed lines.
 */
public abstract class ConsoleRun {

    @Before
    public void resetHost() {
        // Each test starts from the same data, logged in as admin.
        Store.reset();
        Records.reset();
        Alerts.reset();
        Host.reset();
        Session.login("admin");
        // Printing goes to a discarded stream. take() here drops any lines left over from earlier.
        Out.setStream(new PrintStream(new ByteArrayOutputStream()));
        Out.take();
    }

    protected static List<String> run(String... lines) {
        for (String line : lines) {
            Console.execute(line);
        }
        // Tests count lines per call (for example, exactly three warnings), so each call must see
        // only its own output.
        return Out.take();
    }

    /** The first printed line that starts with the prefix. */
    protected static String line(List<String> out, String prefix) {
        for (String line : out) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        fail("no line starting with " + prefix + " in " + out);
        // Only satisfies the compiler, because fail throws.
        return null;
    }

    /** Whether some printed line contains the text. */
    protected static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }
}
