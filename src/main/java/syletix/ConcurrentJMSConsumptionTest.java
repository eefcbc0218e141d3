/*
 * Reads an optional thread count from the command line, passes it to a ThreadManager that spawns
 * prompters, then prints a status line. processArgsForThreads runs before runTest because runTest
 * reads numOfThreads. Any argument error ends the process through printUsageAndExit.
 */
package syletix;

public class ConcurrentJMSConsumptionTest {
    /**
     * Default of 10 holds unless a "--t" value parses; a parsed value replaces it.
     */
    private int numOfThreads = 10;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        ConcurrentJMSConsumptionTest concurrentJMSTest =
            new ConcurrentJMSConsumptionTest();
        if (args != null || args.length > 0) {
            concurrentJMSTest.processArgsForThreads(args);
        }

        concurrentJMSTest.runTest();
    }

    private void runTest() {
        ThreadManager tMan = new ThreadManager();
        tMan.setNumberOfThreads(this.numOfThreads);
        tMan.spawnPrompters();
        System.out.println("test is running, consuming with " +
                           this.numOfThreads +
                           " threads, check GlassFish server.log and status of INPUT.Q on OpenMQ broker.");


    }

    /**
     * Accepts exactly "--t N", so "--t 4" sets 4 threads. A lone "?" or "help" prints plain usage,
     * while any other shape or a non-integer N prints the incorrect-usage text. Zero or negative N
     * is not rejected here.
     */
    private void processArgsForThreads(String[] args) {
        if (args == null || args.length == 0)
            return;
        if (args.length == 1 && (args[0].equals("?") ||
            args[0].equals("help"))) {
            printUsageAndExit(false);
        }
        if (args.length != 2 || !args[0].equals("--t")) {
            printUsageAndExit(true);
        }

        try {
            this.numOfThreads = Integer.parseInt(args[1]);
        } catch (NumberFormatException nfe) {
            System.err.println(nfe);
            printUsageAndExit(true);
        }
    }

    private void printUsageAndExit(boolean incorrectUse) {
        StringBuilder sb = new StringBuilder();
        if (incorrectUse) {
            sb.append("Incorrect usage detected, u");
        } else {
            sb.append("U");
        }
        sb.append("sage is limited to a single optional argument: [--t numberOfThreads]");
        System.out.println(sb.toString());
        System.exit(0);
    }
}
