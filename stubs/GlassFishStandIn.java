// Stand-in for the GlassFish server that runs the consumer bean, and for the queue INPUT.Q on its
// OpenMQ broker. Not the real server: an in-memory INPUT.Q holding the arguments, one message each,
// and the bean bound under its interface's name in an RMI registry on port 1099 of this machine.
// Start: java -cp target/classes stubs/GlassFishStandIn.java m1 m2 m3 (runs until stopped)

import com.example.company.ejb.StatelessSessionConsumerEjbBeanRemote;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class GlassFishStandIn implements StatelessSessionConsumerEjbBeanRemote {
    // Held here so that neither the bean nor the registry is collected while the server runs.
    private static GlassFishStandIn bean;
    private static Registry registry;

    private final Deque<String> inputQ = new ArrayDeque<>();

    @Override
    public synchronized boolean consumeFromQueue() {
        String message = inputQ.poll();
        if (message == null) {
            return false;
        }
        System.out.println("consumed from INPUT.Q: " + message + ", depth left: " + inputQ.size());
        return true;
    }

    public static void main(String[] args) throws Exception {
        bean = new GlassFishStandIn();
        bean.inputQ.addAll(Arrays.asList(args));
        registry = LocateRegistry.createRegistry(1099);
        registry.bind(StatelessSessionConsumerEjbBeanRemote.class.getName(),
                      UnicastRemoteObject.exportObject(bean, 0));
        System.out.println("ready: " + args.length + " messages on INPUT.Q, bean bound at rmi://localhost:1099");
    }
}
