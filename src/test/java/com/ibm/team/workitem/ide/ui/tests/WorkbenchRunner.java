/*
 * Collects every test method of the *UITest classes as one suite description, then runs them all
 * in a single IDE process and replays that process's results into JUnit. The IDE writes one
 * tab-separated line per test to a results file, whose path reaches it as a VM argument. Each line
 * is matched back to a listed test by its class and method name. A test with no matching line
 * fails with a reason built from the process's exit state and the tail of its log.
 */
package com.ibm.team.workitem.ide.ui.tests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.runner.Description;
import org.junit.runner.Request;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

/**
 * Surefire's side of the in-IDE tests: lists the test methods of every *UITest class in
 * target/test-classes, starts the IDE through bin/start-ide with the test fragment
 * (UITestStartup runs the tests there), and reports each result as a test of its own, a failure in
 * the IDE with its stack trace. An IDE that gives no result within 10 minutes fails every test.
 */
public class WorkbenchRunner extends Runner {

    /**
     * Falls back to the working directory when the basedir property is not set.
     */
    private static final String BASE = System.getProperty("basedir", System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$

    private final Description suite;

    public WorkbenchRunner(Class<?> klass) throws Exception {
        suite = Description.createSuiteDescription(klass);
        Path classes = Paths.get(BASE, "target", "test-classes"); //$NON-NLS-1$ //$NON-NLS-2$
        List<String> names;
        try (Stream<Path> files = Files.walk(classes)) {
            // Keeps top-level classes only, since a "$" marks a nested class; e.g.
            // "a/b/FooUITest.class" loses its 6-character ".class" suffix and becomes
            // "a.b.FooUITest".
            names = files.map(p -> classes.relativize(p).toString()).filter(p -> p.endsWith("UITest.class") && !p.contains("$")) //$NON-NLS-1$ //$NON-NLS-2$
                    .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.')).sorted().collect(Collectors.toList());
        }
        for (String name : names) {
            // Loads without running static initializers; the class's own JUnit runner supplies one
            // child description per test method.
            suite.addChild(Request.aClass(Class.forName(name, false, klass.getClassLoader())).getRunner().getDescription());
        }
    }

    @Override
    public Description getDescription() {
        return suite;
    }

    @Override
    public void run(RunNotifier notifier) {
        // Without any *UITest class, no IDE is started.
        if (suite.getChildren().isEmpty()) {
            return;
        }
        Path target = Paths.get(BASE, "target"); //$NON-NLS-1$
        Path out = target.resolve("ide-test-results.txt"); //$NON-NLS-1$
        Path log = target.resolve("ide-test.log"); //$NON-NLS-1$
        Map<String, String> results = new HashMap<>();
        String why;
        try {
            // Removes a file left by an earlier run so that its lines cannot count as results of
            // this run.
            Files.deleteIfExists(out);
            ProcessBuilder pb = new ProcessBuilder("bash", Paths.get(BASE, "bin", "start-ide").toString(), "--no-build"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            pb.environment().put("IDE_EXTRA_BUNDLES", target.resolve("bundles/com.ibm.team.workitem.ide.ui.tests.jar").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            pb.environment().put("IDE_VMARGS", "-Dworkitem.test.results=" + out); //$NON-NLS-1$ //$NON-NLS-2$
            Process ide = pb.redirectErrorStream(true).redirectOutput(log.toFile()).start();
            if (ide.waitFor(10, TimeUnit.MINUTES)) {
                why = "the IDE ended with exit code " + ide.exitValue(); //$NON-NLS-1$
            } else {
                why = "timeout after 10 minutes"; //$NON-NLS-1$
                // Descendants are killed first, because destroying only the bash process would
                // leave the IDE it launched running.
                ide.descendants().forEach(ProcessHandle::destroyForcibly);
                ide.destroyForcibly();
            }
            if (Files.exists(out)) {
                for (String line : Files.readAllLines(out)) {
                    // Each line holds class, method, status and detail; a limit of -1 keeps a
                    // trailing empty detail, so f[3] exists.
                    String[] f = line.split("\t", -1); //$NON-NLS-1$
                    results.put(f[0] + '\t' + f[1], f[2] + '\t' + f[3]);
                }
            }
            List<String> tail = Files.readAllLines(log);
            why += ", no result; the IDE's output (" + log + ") ends with:\n" //$NON-NLS-1$ //$NON-NLS-2$
                    + String.join("\n", tail.subList(Math.max(0, tail.size() - 60), tail.size())); //$NON-NLS-1$
        } catch (Exception e) {
            why = "the IDE could not be started: " + e; //$NON-NLS-1$
        }
        for (Description testClass : suite.getChildren()) {
            for (Description test : testClass.getChildren()) {
                // Removing matched entries leaves only results for tests this runner did not list.
                report(notifier, test, results.remove(test.getClassName() + '\t' + test.getMethodName()), why);
            }
        }
        for (Map.Entry<String, String> extra : results.entrySet()) {
            String[] name = extra.getKey().split("\t"); //$NON-NLS-1$
            report(notifier, Description.createTestDescription(name[0], name[1]), extra.getValue(), why);
        }
    }

    private static void report(RunNotifier notifier, Description test, String result, String why) {
        // A skipped test is reported as ignored, with no start event.
        if (result != null && result.startsWith("SKIP")) { //$NON-NLS-1$
            notifier.fireTestIgnored(test);
            return;
        }
        notifier.fireTestStarted(test);
        if (result == null || result.startsWith("FAIL")) { //$NON-NLS-1$
            String message = result == null ? why
                    : new String(Base64.getDecoder().decode(result.substring(5)), StandardCharsets.UTF_8);
            AssertionError error = new AssertionError(message);
            // Clears the trace so the report shows only the IDE's message, not this runner's
            // frames; any status other than SKIP or FAIL passes.
            error.setStackTrace(new StackTraceElement[0]);
            notifier.fireTestFailure(new Failure(test, error));
        }
        notifier.fireTestFinished(test);
    }
}
