package com.bralavio.user;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * On a device the app runs in a process named after its package, and the app reads that name from
 * /proc/<pid>/cmdline before it sets up EaseMob. Robolectric's pid is 0, so this gives the app the
 * pid of a helper process named after the package (it lives as long as this JVM holds its input).
 */
@Implements(Process.class)
public class AppProcessShadow extends ShadowProcess {
    private static int pid;

    @Implementation
    protected static synchronized int myPid() {
        if (pid == 0) {
            try {
                java.lang.Process named = new ProcessBuilder("bash", "-c", "echo $$; exec -a com.bralavio.user cat").start();
                pid = Integer.parseInt(new java.io.BufferedReader(new java.io.InputStreamReader(named.getInputStream())).readLine().trim());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return pid;
    }
}
