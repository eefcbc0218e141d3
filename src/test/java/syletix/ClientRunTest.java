package syletix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Runs the client, and the stand-in in stubs/, as separate java processes, the way the README does.
 */
class ClientRunTest {
    /**
     * Launcher of the JVM running the tests, so child processes use the same runtime.
     */
    private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    private static final String CLIENT = "syletix.ConcurrentJMSConsumptionTest";

    /**
     * Merging stderr into stdout lets output and readUntil see log records and stack traces as
     * well.
     */
    private static Process start(String classpath, String main, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(JAVA, "-cp", classpath, main));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /**
     * Joins the two classpath entries with ':', the separator on Unix-like systems.
     */
    private static Process client(String... args) throws IOException {
        return start("target/classes:stubs", CLIENT, args);
    }

    /**
     * Blocks until the process closes its output, normally when it exits.
     */
    private static String output(Process p) throws IOException {
        return new String(p.getInputStream().readAllBytes());
    }

    /** Reads the process's output up to the first line that holds the text (fails at its end). */
    private static BufferedReader readUntil(Process p, String text) throws IOException {
        // The reader is returned open, so callers can go on reading later lines from the same
        // stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = reader.readLine();
        // readLine gives null at end of stream, so text that never appears ends in a
        // NullPointerException.
        while (!line.contains(text)) {
            line = reader.readLine();
        }
        return reader;
    }

    private static Process standIn(String... messages) throws IOException {
        // Naming a .java file as the main class makes the source launcher compile and run it;
        // target/classes supplies the remote interface.
        return start("target/classes", "stubs/GlassFishStandIn.java", messages);
    }

    @Test
    void usageAndIncorrectUsageExitZero() throws Exception {
        Process help = client("?");
        assertTrue(output(help).startsWith("Usage is limited to a single optional argument"));
        assertEquals(0, help.waitFor());

        Process nonNumeric = client("--t", "x");
        String out = output(nonNumeric);
        assertTrue(out.contains("java.lang.NumberFormatException"), out);
        assertTrue(out.contains("Incorrect usage detected"), out);
        assertEquals(0, nonNumeric.waitFor());

        Process helpWithMore = client("help", "x");
        assertTrue(output(helpWithMore).startsWith("Incorrect usage detected"));
        assertEquals(0, helpWithMore.waitFor());
    }

    @Test
    void threadsDrainInputQueueAndEnd() throws Exception {
        // Five messages shared by three threads; each must be consumed exactly once.
        Process server = standIn("m1", "m2", "m3", "m4", "m5");
        try {
            BufferedReader serverLog = readUntil(server, "ready");
            Process run = client("--t", "3");
            String out = output(run);
            assertEquals(0, run.waitFor(), out);
            assertTrue(out.contains("consuming with 3 threads"), out);

            server.toHandle().destroy(); // unlike Process.destroy, leaves its output open to read
            server.waitFor();
            // A line such as "consumed from INPUT.Q: m3, depth left: 2" yields m3; sorting removes
            // any dependence on thread order.
            List<String> consumed = serverLog.lines()
                .filter(line -> line.startsWith("consumed from INPUT.Q: "))
                .map(line -> line.substring("consumed from INPUT.Q: ".length(), line.indexOf(',')))
                .sorted().collect(Collectors.toList());
            assertEquals(List.of("m1", "m2", "m3", "m4", "m5"), consumed);
        } finally {
            // Also frees the port when an assertion above fails.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    void failedLookupOrRemoteCallExitsOne() throws Exception {
        Process noServer = client();
        String out = output(noServer);
        assertEquals(1, noServer.waitFor(), out);
        assertTrue(out.contains("consuming with 10 threads"), out);
        assertTrue(out.contains("SEVERE: NamingException encountered, ensure application is deployed"), out);

        // The server goes away after the thread's lookup, so its next consume call fails.
        Process server = standIn("m1");
        try {
            readUntil(server, "ready");
            Process run = client("--t", "1");
            // Waiting for this line shows that the lookup and first call succeeded before the
            // server is stopped.
            readUntil(server, "consumed from INPUT.Q: m1");
            server.destroy();
            server.waitFor();
            out = output(run);
            assertEquals(1, run.waitFor(), out);
            assertTrue(out.contains("SEVERE: JMSException encountered, exiting in error"), out);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
