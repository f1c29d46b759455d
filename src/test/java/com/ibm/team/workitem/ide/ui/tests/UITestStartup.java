package com.ibm.team.workitem.ide.ui.tests;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs inside the IDE, as the test fragment's org.eclipse.ui.startup hook: once the workbench
 * window is open, runs every *UITest class of the fragment with JUnitCore on the UI thread, writes
 * one line per test to the file named by -Dworkitem.test.results (read by WorkbenchRunner) and
 * closes the workbench.
 */
public class UITestStartup implements IStartup {

    /**
     * Insertion order keeps the file in run order; a later put for the same test replaces its
     * earlier entry.
     */
    private final Map<String, String> results = new LinkedHashMap<>();

    @Override
    public void earlyStartup() {
        String out = System.getProperty("workitem.test.results"); //$NON-NLS-1$
        // Without the property this is a normal IDE start, and nothing runs.
        if (out == null) {
            return;
        }
        // not from the early startup job: its syncExec would interrupt the UI thread while a test waits there for a scheduling rule
        new Thread(() -> run(out), "UI tests").start(); //$NON-NLS-1$
    }

    private void run(String out) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        Display display = workbench.getDisplay();
        try {
            // An array so that the lambda run on the UI thread can write the flag.
            boolean[] open = { false };
            while (!open[0]) {
                Thread.sleep(200);
                // Polls every 200 ms, reading workbench state on the UI thread until it has
                // finished starting and a window is open.
                display.syncExec(() -> open[0] = !workbench.isStarting() && workbench.getWorkbenchWindowCount() > 0);
            }
            Bundle bundle = FrameworkUtil.getBundle(UITestStartup.class);
            List<Class<?>> classes = new ArrayList<>();
            Enumeration<URL> entries = bundle.findEntries("/", "*UITest.class", true); //$NON-NLS-1$ //$NON-NLS-2$
            while (entries != null && entries.hasMoreElements()) {
                String path = entries.nextElement().getPath();
                // "/a/b/XUITest.class" becomes "a.b.XUITest": the leading "/" and the 6-character
                // ".class" are removed.
                classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
            }
            JUnitCore core = new JUnitCore();
            core.addListener(new RunListener() {
                public void testStarted(Description d) {
                    // Recorded as PASS when the test starts; a failure, assumption failure or
                    // ignore puts a new value under the same key.
                    results.put(key(d), "PASS\t"); //$NON-NLS-1$
                }
                public void testFailure(Failure f) {
                    results.put(key(f.getDescription()), "FAIL\t" + encode(f.getTrace())); //$NON-NLS-1$
                }
                public void testAssumptionFailure(Failure f) {
                    results.put(key(f.getDescription()), "SKIP\t" + encode(f.getMessage())); //$NON-NLS-1$
                }
                public void testIgnored(Description d) {
                    results.put(key(d), "SKIP\t"); //$NON-NLS-1$
                }
            });
            // Blocks this thread until every test has run on the UI thread.
            display.syncExec(() -> core.run(classes.toArray(new Class<?>[0])));
        } catch (Throwable t) {
            java.io.StringWriter trace = new java.io.StringWriter();
            t.printStackTrace(new java.io.PrintWriter(trace));
            // Any error while waiting, loading or running becomes a pseudo-test, which
            // WorkbenchRunner reports as an extra failure.
            results.put(UITestStartup.class.getName() + "\tearlyStartup", "FAIL\t" + encode(trace.toString())); //$NON-NLS-1$ //$NON-NLS-2$
        }
        StringBuilder text = new StringBuilder();
        // Each line is "class\tmethod\tSTATUS\tpayload"; the payload is empty for PASS, and
        // WorkbenchRunner splits lines on these tabs.
        results.forEach((test, result) -> text.append(test).append('\t').append(result).append('\n'));
        try {
            // If writing fails, the error is only printed; the runner then finds no file and fails
            // every test with its own reason.
            Files.writeString(Paths.get(out), text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes asynchronously so this thread can end. Exiting the IDE ends the runner's wait.
        display.asyncExec(workbench::close);
    }

    private static String key(Description d) {
        // A description with no method name, such as a class-level failure, is keyed as
        // "classSetup".
        return d.getClassName() + '\t' + (d.getMethodName() == null ? "classSetup" : d.getMethodName()); //$NON-NLS-1$
    }

    private static String encode(String s) {
        // Base64 keeps tabs and newlines in traces from breaking the one-line tab format; a null
        // message is encoded as "null".
        return Base64.getEncoder().encodeToString(String.valueOf(s).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
