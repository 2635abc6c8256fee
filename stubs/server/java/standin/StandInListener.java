/*
 * Part of the back-end stand-in (see StandInServer): surefire's RunListener, which starts the
 * server once, through the system class loader, before the first Robolectric sandbox exists.
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        System.out.println("standin: " + StandInServer.ensureStarted());
    }
}
