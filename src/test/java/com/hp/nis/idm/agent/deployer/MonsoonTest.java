/*
 * Checks Monsoon's command line from the outside by starting it in child JVMs and asserting on
 * what each prints and on its exit code. Before each test, a temporary working directory gets the
 * project's two Monsoon profiles, a service manager file and a stub server file that share one
 * free port, and a saved agent file naming localhost. Tests that need a management server call
 * startServer, which launches the stub server in that directory and waits until it reports that it
 * is listening. An agent started by runAgent keeps running until repeated "-stop" runs make it
 * exit. Every child process is recorded so that tearDown can kill it.
 */
package com.hp.nis.idm.agent.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Monsoon.main as the user does, in a child JVM with its own working directory, config/ and
 * management server stand-in on a free port.
 */
public class MonsoonTest {

    /**
     * JUnit gives each test a new, empty folder and deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * This is the working directory of every child process, and write resolves its paths against
     * it.
     */
    private Path dir;
    /**
     * Holds every child launched, including the stub server, so tearDown can kill them all.
     */
    private final List<Process> processes = new ArrayList<>();
    /**
     * The exit value of the latest run or runAgent call, which tests read straight after that
     * call.
     */
    private int exitCode;
    /**
     * Bumped by start so each Monsoon process writes its own file: the first run writes run0.txt,
     * and the next writes run1.txt.
     */
    private int outputs;

    @Before
    public void setUp() throws IOException {
        dir = folder.getRoot().toPath();
        int port;
        // The socket is closed at once, so the port is free for the stub server to take later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.createDirectories(dir.resolve("config"));
        // Paths here are relative to the test JVM's directory, so the project's config folder must
        // be reachable from it.
        for (String cfg : new String[] {"Monsoon.cfg", "MonsoonLoginTest.cfg"}) {
            Files.copy(Path.of("config", cfg), dir.resolve("config").resolve(cfg));
        }
        write("config/ServiceManagerCfg.prp", "PORT=" + port + "\nLOOKUP_HOSTS=127.0.0.3 localhost\n");
        // Rewrites every PORT=<digits> line of the stub server file so the server listens where
        // the lookup asks.
        write("server.cfg", read(Path.of("stubs/server.cfg")).replaceAll("PORT=\\d+", "PORT=" + port));
        // A saved server address lets runs without -host go ahead.
        write("idm/data/idm.agent.properties", "MGMT_SERVER_IP=localhost\n");
    }

    @After
    public void tearDown() throws InterruptedException {
        for (Process process : processes) {
            // Waiting for each process to exit ensures none still holds files when the temporary
            // folder is deleted.
            process.destroyForcibly().waitFor();
        }
    }

    @Test
    public void helpAndUnusableArguments() throws Exception {
        assertTrue(run("-?").contains("Monsoon [-host <host>]"));
        assertEquals(0, exitCode);
        // "-sav" is rejected as unknown, while "-save" in the next test is accepted for -savehost.
        assertTrue(run("-sav", "h1").contains("Unknown option -sav"));
        assertEquals(1, exitCode);
        // -host is the last argument here, so it has no value.
        assertTrue(run("-host").contains("Option -host needs a value"));
        assertEquals(1, exitCode);
    }

    @Test
    public void savehostAloneSavesAndExitsFour() throws Exception {
        // The saved file lacks MGMT_SERVER_IP, so a save becomes visible, and OTHER=1 later shows
        // the file was kept.
        write("idm/data/idm.agent.properties", "OTHER=1\n");
        run("-save", "h1");
        assertEquals(4, exitCode);
        assertTrue(read(dir.resolve("idm/data/idm.agent.properties")).contains("MGMT_SERVER_IP=h1"));

        // -host and -savehost differ; the saved value is the -host one, and the other keys
        // survive.
        assertTrue(run("-host", "h2", "-savehost", "h3", "-stop").contains("must be the same"));
        assertEquals(0, exitCode);
        String saved = read(dir.resolve("idm/data/idm.agent.properties"));
        assertTrue(saved.contains("MGMT_SERVER_IP=h2") && saved.contains("OTHER=1"));
    }

    @Test
    public void withoutHostOrSavedFileExitsZero() throws Exception {
        Files.delete(dir.resolve("idm/data/idm.agent.properties"));
        assertTrue(run().contains("not found. Please rerun with the -host switch"));
        assertEquals(0, exitCode);
    }

    @Test
    public void missingConfigFileExitsOne() throws Exception {
        assertTrue(run("-config", "none.cfg")
                .contains("Unable to find configuration file <none.cfg>"));
        assertEquals(1, exitCode);
    }

    @Test
    public void localeIsOverriddenOnlyWithACountry() throws Exception {
        // fr_CA has a country and is used; plain fr has none, so en_US is reported instead.
        assertTrue(run("-locale", "fr_CA", "-stop").contains("Overriden locale is <fr_CA>"));
        assertTrue(run("-locale", "fr", "-stop").contains("Overriden locale is <en_US>"));
    }

    @Test
    public void testloginExitsWithTheLoginResult() throws Exception {
        // With no server started yet, the lookup finds nobody.
        assertTrue(run("-testlogin").contains("No management server answered"));
        assertEquals(1, exitCode);
        startServer();
        run("-testlogin");
        assertEquals(0, exitCode);
    }

    @Test
    public void ipfileAddressIsReportedUnlessProfileHasLocalhost() throws Exception {
        File server = startServer();
        // Starts with a blank line and a padded address: the test expects the first address,
        // trimmed, and not the second.
        write("ip.txt", "\n  127.0.0.5 \n127.0.0.7\n");
        run("-testlogin", "-ipfile", "ip.txt");
        assertTrue(read(server.toPath()).contains("Logon from 127.0.0.5\n"));
        // The server log keeps growing, so the second check looks for the LOCALHOST address the
        // profile now sets.
        write("config/Monsoon.cfg", read(dir.resolve("config/Monsoon.cfg")) + "LOCALHOST=127.0.0.6\n");
        run("-testlogin", "-ipfile", "ip.txt");
        assertTrue(read(server.toPath()).contains("Logon from 127.0.0.6\n"));
    }

    @Test
    public void agentInstallsStartsComponentsAndStops() throws Exception {
        File server = startServer();
        // The first run has no component database yet, so the component shows up in the
        // out-of-date listing.
        String first = runAgent(null, "-verbose");
        assertTrue(first.contains("ClientFramework: Logging on to localhost"));
        assertTrue(first.contains("\nUserClientComponent\n"));
        assertTrue(first.contains("Started: UserClientComponent\n"));
        assertTrue(first.contains("Monsoon: Shutting down"));
        assertEquals(0, exitCode);
        assertTrue(read(server.toPath()).contains("Logoff from "));

        // Runs in the same directory, so it finds the component database written by the first run.
        String second = runAgent(null);
        assertFalse(second.contains("\nUserClientComponent\n"));
        assertTrue(second.contains("Started: UserClientComponent\n"));
    }

    @Test
    public void agentWithoutServerReportsAndStillWaits() throws Exception {
        // Even when logon fails, the agent keeps running until -stop reaches it.
        String output = runAgent(null);
        assertTrue(output.contains("Client failed to log in to server. No management server answered."));
        assertTrue(output.contains("Monsoon: Shutting down"));
    }

    @Test
    public void credentialsReachUserClientComponent() throws Exception {
        File server = startServer();
        String started = "Started UserClientComponent for 127.0.0.1 user admin\n";
        runAgent(null, "-user", "admin", "-password", "secret");
        assertTrue(read(server.toPath()).contains(started));

        // Uses the short forms -u and -p with a wrong password, which the server refuses.
        assertFalse(runAgent(null, "-u", "admin", "-p", "wrong")
                .contains("Started: UserClientComponent"));
        assertTrue(read(server.toPath()).contains("Refused UserClientComponent for 127.0.0.1 user admin"));

        // These stdin bytes carry the user name and password that -stdinLogin reads.
        byte[] piped = {5, 0, 6, 0, 'a', 'd', 'm', 'i', 'n', 's', 'e', 'c', 'r', 'e', 't'};
        runAgent(piped, "-stdinLogin", "-user", "x");
        // A second started line is expected, showing that the piped user replaced "-user x".
        assertEquals(3, read(server.toPath()).split(started).length);
    }

    @Test
    public void outRedirectsLaterOutputToTraceFile() throws Exception {
        // With -out, later output goes to CoreServices.out instead of the child's own output.
        assertFalse(runAgent(null, "-out", "-err").contains("Monsoon: Shutting down"));
        assertTrue(read(dir.resolve("CoreServices.out")).contains(" out Monsoon: Shutting down"));
    }

    @Test
    public void discoverPromptsAgainThenSavesTheChosenServer() throws Exception {
        startServer();
        File output = dir.resolve("discover.txt").toFile();
        write("idm/data/idm.agent.properties", "MGMT_SERVER_IP=old.example\n");
        Process monsoon = start(output, "-discover");
        OutputStream stdin = monsoon.getOutputStream();
        // A non-number comes first, so the list is printed again before "0" picks its first entry.
        stdin.write("x\n".getBytes());
        stdin.flush();
        await(output, "is not a valid number");
        stdin.write("0\n".getBytes());
        stdin.close();
        assertEquals(0, monsoon.waitFor());
        String printed = read(output.toPath());
        // The list appears twice and holds a single entry.
        assertEquals(2, printed.split("0\\) localhost").length - 1);
        assertFalse(printed.contains("1) "));
        // The chosen server replaces old.example in the saved file.
        assertTrue(read(dir.resolve("idm/data/idm.agent.properties")).contains("MGMT_SERVER_IP=localhost"));
    }

    /** Starts the agent, knocks on its stop port until it exits, and returns what it printed. */
    private String runAgent(byte[] input, String... args) throws Exception {
        // The agent gets its own file, separate from those of the -stop runs made below.
        File output = dir.resolve("agent" + outputs + ".txt").toFile();
        Process agent = start(output, args);
        // Closing stdin after the optional input lets the agent see the end of its input.
        try (OutputStream stdin = agent.getOutputStream()) {
            if (input != null) {
                stdin.write(input);
            }
        }
        // Knocks up to 60 times, each a full Monsoon -stop run followed by a 250 ms wait, because
        // the agent may not be listening for a stop yet.
        for (int knock = 0; knock < 60 && agent.isAlive(); knock++) {
            run("-stop");
            agent.waitFor(250, TimeUnit.MILLISECONDS);
        }
        assertTrue("agent did not stop", agent.waitFor(10, TimeUnit.SECONDS));
        exitCode = agent.exitValue();
        return read(output.toPath());
    }

    private String run(String... args) throws Exception {
        File output = dir.resolve("run" + outputs + ".txt").toFile();
        Process monsoon = start(output, args);
        // Closing stdin at once makes a child that reads it see end of stream instead of blocking.
        monsoon.getOutputStream().close();
        assertTrue(monsoon.waitFor(60, TimeUnit.SECONDS));
        exitCode = monsoon.exitValue();
        return read(output.toPath());
    }

    private File startServer() throws Exception {
        File output = dir.resolve("server.txt").toFile();
        // Does not bump outputs; every test writes server.txt, which grows as the server logs.
        launch(output, "stubs.ManagementServer", "server.cfg");
        await(output, "listening on");
        return output;
    }

    private Process start(File output, String... args) throws IOException {
        outputs++;
        return launch(output, Monsoon.class.getName(), args);
    }

    private Process launch(File output, String main, String... args) throws IOException {
        // Uses the test's own java binary; the classpath must be absolute because the child runs
        // in dir.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", new File("target/classes").getAbsolutePath(), main));
        command.addAll(List.of(args));
        // stderr is merged into the same file, so error messages and usage text reach the
        // assertions.
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(output).start();
        processes.add(process);
        return process;
    }

    private void await(File output, String text) throws Exception {
        // Polls every 100 ms for up to 300 tries, which is about 30 seconds.
        for (int wait = 0; wait < 300 && !read(output.toPath()).contains(text); wait++) {
            Thread.sleep(100);
        }
        assertTrue("no <" + text + "> in " + output, read(output.toPath()).contains(text));
    }

    private void write(String file, String text) throws IOException {
        Path path = dir.resolve(file);
        // Creates folders such as idm/data on first use.
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    private static String read(Path file) throws IOException {
        // A file not created yet reads as "", so polling can begin before the child writes
        // anything.
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }
}
