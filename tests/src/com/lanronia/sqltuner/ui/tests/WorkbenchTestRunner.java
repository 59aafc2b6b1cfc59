/*
 * Runs this fragment's workbench tests once the workbench has started, but only when a report path
 * is given. earlyStartup gathers the test classes, then hands each public @Test method to the UI
 * thread through syncExec and waits for it, so tests run one at a time in name order. Each run
 * makes a fresh instance, calls its @BeforeEach methods, the test and its @AfterEach methods, then
 * closes any dialogs left open. The passed and failed counters are shared across runs and make up
 * the closing line, which is printed, written to the report file, and followed by closing the
 * workbench.
 */
package com.lanronia.sqltuner.ui.tests;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * Runs the workbench tests inside the started workbench: every class of this fragment whose name ends in
 * "Test", each {@link Test} method on the UI thread, with its {@link BeforeEach} and {@link AfterEach}
 * methods. Prints one line per failure and the closing line "N passed, N failed", writes it to the file
 * named by -Dsqltuner.tests.report, then closes the workbench. -Dsqltuner.tests.filter=Name runs only the
 * classes whose simple name contains Name.
 */
public class WorkbenchTestRunner implements IStartup {

    /**
     * Only run changes the counters, and run is always on the UI thread; earlyStartup reads them
     * after the last syncExec has returned.
     */
    private int passed;

    private int failed;

    @Override
    public void earlyStartup() {
        String report = System.getProperty("sqltuner.tests.report");
        // A normal start sets no report path, so no tests run and the workbench stays open.
        if (report == null) {
            return;
        }
        Display display = PlatformUI.getWorkbench().getDisplay();
        List<Class<?>> classes = testClasses();
        for (Class<?> testClass : classes) {
            // getMethods gives only public methods, inherited ones included; sorting by name makes
            // the order repeatable.
            for (Method method : sorted(testClass.getMethods())) {
                if (method.isAnnotationPresent(Test.class)) {
                    display.syncExec(() -> run(testClass, method));
                }
            }
        }
        String closing = passed + " passed, " + failed + " failed";
        System.out.println(closing);
        try {
            // CREATE with TRUNCATE_EXISTING replaces an older report; if the write fails, the
            // error is printed and the workbench is still closed.
            Files.writeString(Paths.get(report), closing + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            System.out.println("cannot write " + report + ": " + e);
        }
        // asyncExec queues the close on the UI thread to run after earlyStartup returns, not
        // inside it.
        display.asyncExec(() -> PlatformUI.getWorkbench().close());
    }

    private void run(Class<?> testClass, Method method) {
        String name = testClass.getSimpleName() + "." + method.getName();
        Object instance = null;
        // A failure in the constructor or in a BeforeEach method counts as a failure without
        // running the test.
        try {
            instance = testClass.getDeclaredConstructor().newInstance();
            invokeAll(instance, BeforeEach.class);
            method.invoke(instance);
            passed++;
            System.out.println("PASS " + name);
        } catch (Throwable t) {
            failed++;
            // Reflection wraps what the test threw in InvocationTargetException, so the cause is
            // unwrapped to report the test's own error.
            Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
            System.out.println("FAIL " + name + ": " + cause);
            cause.printStackTrace(System.out);
        } finally {
            try {
                // AfterEach runs whenever an instance exists, even after a failure; its own error
                // is printed but changes neither count.
                if (instance != null) {
                    invokeAll(instance, AfterEach.class);
                }
            } catch (Throwable t) {
                System.out.println("AfterEach of " + name + " failed: " + t);
            }
            closeDialogs();
        }
    }

    /**
     * Calls the public methods that carry the annotation, in name order; the first one that throws
     * stops the rest.
     */
    private static void invokeAll(Object instance, Class<? extends java.lang.annotation.Annotation> annotation)
            throws Exception {
        for (Method m : sorted(instance.getClass().getMethods())) {
            if (m.isAnnotationPresent(annotation)) {
                m.invoke(instance);
            }
        }
    }

    private static List<Method> sorted(Method[] methods) {
        // List.of returns an immutable list, so it is copied into an ArrayList before sorting.
        List<Method> list = new ArrayList<>(List.of(methods));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    /** Every *Test class of this fragment, loaded through the host bundle's class loader. */
    private static List<Class<?>> testClasses() {
        // An OSGi fragment has no class loader of its own, so the classes found in the fragment
        // are loaded through its host bundle.
        Bundle fragment = Platform.getBundle("com.lanronia.sqltuner.ui.tests");
        Bundle host = Platform.getBundle("com.lanronia.sqltuner.ui");
        String filter = System.getProperty("sqltuner.tests.filter", "");
        List<Class<?>> classes = new ArrayList<>();
        // findEntries searches subfolders and returns null when nothing matches, which is treated
        // as an empty list.
        Enumeration<URL> entries = fragment.findEntries("/", "*Test.class", true);
        for (URL url : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
            String path = url.getPath();
            // A path such as "/com/lanronia/sqltuner/ui/tests/ScanSGATest.class" becomes
            // "com.lanronia.sqltuner.ui.tests.ScanSGATest".
            String className = path.substring(1, path.length() - ".class".length()).replace('/', '.');
            // Nested classes ($) are skipped, as are classes whose simple name lacks the filter;
            // the default empty filter is contained in every name, so all classes pass.
            if (className.contains("$") || !className.substring(className.lastIndexOf('.') + 1).contains(filter)) {
                continue;
            }
            try {
                classes.add(host.loadClass(className));
            } catch (ClassNotFoundException e) {
                System.out.println("cannot load " + className + ": " + e);
            }
        }
        classes.sort((a, b) -> a.getName().compareTo(b.getName()));
        return classes;
    }

    /** Closes the dialogs a test left open. */
    private static void closeDialogs() {
        Display display = Display.getCurrent();
        // Only shells with a parent are closed, so the first workbench window and parentless
        // shells, such as the one StatisticsTabsTest creates and disposes itself, are left alone.
        Shell main = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
        for (Shell shell : display.getShells()) {
            if (shell != main && !shell.isDisposed() && shell.getParent() != null) {
                shell.close();
            }
        }
    }
}
