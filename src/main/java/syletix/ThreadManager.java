package syletix;

/**
 * Starts the prompter threads. They are not daemons, so the program ends when the last one ends.
 */
public class ThreadManager {
    private int numberOfThreads;

    /**
     * Zero or a negative count starts no thread.
     */
    public void setNumberOfThreads(int numberOfThreads) {
        this.numberOfThreads = numberOfThreads;
    }

    public void spawnPrompters() {
        for (int i = 0; i < numberOfThreads; i++) {
            // Nothing here waits for or joins the threads.
            new Thread(new EJBPrompter()).start();
        }
    }
}
