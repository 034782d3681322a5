package com.pelmenex.hr_maintenance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Runs the help servers' stand-in (stubs/HelpServer.java) as a child JVM, once per test JVM, on
 * a copy of stubs/help in target/stub-root that each start() lays anew, so a test may change it.
 */
final class HelpStub {
    static final Path ROOT = Paths.get("target", "stub-root");
    static final Path VER_INFO = ROOT.resolve("help/ver_info/vi_HRMaintenance.xml");
    /** Held so that the child's standard input, whose end stops it, stays open. */
    private static Process server;

    static void start() throws IOException {
        Path src = Paths.get("stubs");
        try (Stream<Path> files = Files.walk(src.resolve("help"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = ROOT.resolve(src.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // System properties span the JVM, whatever class loader Robolectric gives this class.
        if (System.getProperty("stub.running") != null) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = server = new ProcessBuilder(java, "stubs/HelpServer.java", ROOT.toString(),
                System.getProperty("stub.keystore"), System.getProperty("stub.storepass"))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        StringBuilder said = new StringBuilder();
        while ((line = out.readLine()) != null && !line.equals("ready")) said.append(line).append('\n');
        if (line == null) throw new IOException("the stand-in did not start:\n" + said);
        System.setProperty("stub.running", "1");
    }

    /** Waits for ActMain's worker threads to end, then runs what they posted to the UI. */
    static void awaitWorkers() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof ActMain.HttpThread && t.isAlive())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("worker still running");
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
