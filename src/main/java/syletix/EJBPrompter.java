/*
 * Each instance runs on its own thread and looks up a remote stateless bean through JNDI by its
 * interface class name. It then calls consumeFromQueue repeatedly until that returns false. After
 * a false, it retries up to three times with randomized waits of about 0.5 to 1 s, 1 to 2 s and 2
 * to 4 s, and any true result resumes the loop. A lookup or remote failure terminates the whole
 * JVM with status 1.
 */
package syletix;

import com.example.company.ejb.StatelessSessionConsumerEjbBeanRemote;

import java.rmi.RemoteException;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBPrompter implements Runnable {
    @Override
    public void run() {
        try {
            InitialContext ctx = new InitialContext();
            StatelessSessionConsumerEjbBeanRemote remoteI =
                (StatelessSessionConsumerEjbBeanRemote)ctx.lookup(StatelessSessionConsumerEjbBeanRemote.class.getName());
            // The context is closed right after the lookup, and only the returned stub is used
            // afterwards.
            ctx.close();
            promptUntilExhaustedQueue(remoteI);
        } catch (NamingException ex) {
            Logger.getLogger(EJBPrompter.class.getName()).log(Level.SEVERE,
                                                              "NamingException encountered, ensure application is deployed and jndi names are configured correctly, exiting in error",
                                                              ex);
            System.exit(1);
        } catch (RemoteException ex) {
            Logger.getLogger(EJBPrompter.class.getName()).log(Level.SEVERE,
                                                              "JMSException encountered, exiting in error",
                                                              ex);
            System.exit(1);
        }
    }

    /**
     * Returns only after the initial call and all three delayed retries each return false.
     * nextInt(500) yields 0 to 499, so the first wait is 500 to 999 ms, and the longest idle
     * before giving up is 999 + 1999 + 3999 = 6997 ms.
     */
    private void promptUntilExhaustedQueue(StatelessSessionConsumerEjbBeanRemote bean) throws RemoteException {
        boolean moreMessages = true;
        while (moreMessages) {
            moreMessages = prompt(bean);
            if (!moreMessages) {
                // retry with growing random waits before giving up
                long randomWait = 500 + new Random().nextInt(500);
                moreMessages = promptAfterInterval(bean, randomWait);
                if (!moreMessages) {
                    randomWait = 1000 + new Random().nextInt(1000);
                    moreMessages = promptAfterInterval(bean, randomWait);
                    if (!moreMessages) {
                        randomWait = 2000 + new Random().nextInt(2000);
                        moreMessages = promptAfterInterval(bean, randomWait);
                    }
                }
            }
        }
    }

    private boolean promptAfterInterval(StatelessSessionConsumerEjbBeanRemote bean, long waitTime) throws RemoteException {
        // wait requires holding this object's monitor, hence the synchronized block. No code in
        // this class calls notify, so the call acts as a timed pause. An interrupt ends the pause
        // early, and consumeFromQueue is still called.
        synchronized(this) {
            try {
                wait(waitTime);
            } catch (InterruptedException ie) {
            }
        }
        return bean.consumeFromQueue();
    }

    private boolean prompt(StatelessSessionConsumerEjbBeanRemote bean) throws RemoteException {
        return bean.consumeFromQueue();
    }
}
