/*
 * Runs the compiled plug-in inside StandInServer with scripted console lines, then checks the
 * lines printed to players and the per-player log files under plugins/IpManager. Each console line
 * is either join name host:port [op], quit name, or name /command args. Input ends without stop,
 * so onDisable still runs. Each test gets a fresh temporary folder, and a second run in the same
 * test sees the logs the first run wrote, which is how offline lookups are exercised.
 */
package galdenix.ipmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class IpManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captures both the server's output stream and System.out in one buffer, and restores
     * System.out in finally even if the run throws. It also strips each § together with the
     * character after it, the Minecraft colour-code form, so assertions match plain text.
     */
    private String run(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, "UTF-8");
        PrintStream console = System.out;
        System.setOut(out);
        try {
            new StandInServer(this.folder.getRoot(), out).run(new File("target/classes"),
                    new StringReader(String.join("\n", lines)));
        } finally {
            System.setOut(console);
        }
        return bytes.toString("UTF-8").replaceAll("§.", "");
    }

    private File log(String name) {
        return new File(this.folder.getRoot(), "plugins/IpManager/" + name);
    }

    @Test
    public void enablesAndDisables() throws Exception {
        String out = run();
        assertTrue(out.contains("[IpManager]Is Now Enabled."));
        assertTrue(out.contains("[IpManager]Is Now Disabled."));
        assertTrue(log("").isDirectory());
    }

    @Test
    public void logsEachJoin() throws Exception {
        // Two joins must leave exactly two entries. Each is a bracketed two/two/four-digit date
        // and a time, followed by name:ip:port, with only whitespace between entries.
        run("join bob 127.0.0.2:50002", "quit bob", "join bob 127.0.0.2:50003");
        assertTrue(new String(Files.readAllBytes(log("bob.txt").toPath()), "UTF-8")
                .matches("(\\s*\\[\\d\\d/\\d\\d/\\d{4}\\|\\d\\d:\\d\\d:\\d\\d\\]bob:127.0.0.2:5000[23]){2}\\s*"));
    }

    @Test
    public void alertsOpsToSharedIp() throws Exception {
        String out = run("join alice 127.0.0.1:50001 op", "join bob 127.0.0.2:50002", "join carl 127.0.0.2:50003");
        assertTrue(out.contains("alice: [IpManager] carl Has The Same Ip As bob."));
        assertFalse(out.contains("\nbob: "));
    }

    @Test
    public void noAlertAfterQuit() throws Exception {
        String out = run("join alice 127.0.0.1:50001 op", "join bob 127.0.0.2:50002", "quit bob",
                "join carl 127.0.0.2:50003");
        assertFalse(out.contains("Has The Same Ip"));
    }

    @Test
    public void gciForOnlinePlayers() throws Exception {
        String out = run("join alice 127.0.0.1:50001 op", "join bob 127.0.0.2:50002", "alice /gci bob",
                "alice /gci alice", "bob /gci alice", "alice /gci");
        assertTrue(out.contains("alice: [IpManager] Ip And Port For bob: 127.0.0.2:50002"));
        assertTrue(out.contains("alice: [IpManager] Cant Resolve An Op's Ip Sorry."));
        assertTrue(out.contains("alice: /gci <player>"));
        assertFalse(out.contains("\nbob: "));
    }

    @Test
    public void gciForOfflineAndUnknownPlayers() throws Exception {
        run("join bob 127.0.0.2:50002", "quit bob", "join bob 127.0.0.2:50003");
        // The second run reuses the folder, so bob is offline with two logged ports. x.txt sits
        // beside the plug-in folder, which is where the name ../x would lead if it were used as a
        // path.
        this.folder.newFile("plugins/x.txt");
        String out = run("join alice 127.0.0.1:50001 op", "alice /gci bob", "alice /gci nobody", "alice /gci ../x");
        assertTrue(out.contains("alice: [IpManager] Is Offline Searching Log's Instead."));
        assertTrue(out.contains("alice: [IpManager] Latest Ip And Port For bob: 127.0.0.2:50003"));
        assertTrue(out.contains("alice: [IpManager] Cant Find nobody's Ip."));
        assertTrue(out.contains("alice: [IpManager] Cant Find ../x's Ip."));
    }

    @Test
    public void gllTellsLastLogin() throws Exception {
        run("join bob 127.0.0.2:50002");
        // Index 1 holds the entry, since the regex above allows leading whitespace. substring(1,
        // 20) drops the opening bracket and keeps the 19 characters of date, bar and time.
        String time = Files.readAllLines(log("bob.txt").toPath()).get(1).substring(1, 20);
        String out = run("join carl 127.0.0.3:50003", "carl /gll bob", "carl /gll nobody");
        assertTrue(out.contains("carl: [IpManager] bob Last Logged In On " + time.replace("|", " At ") + "."));
        assertTrue(out.contains("carl: [IpManager] Cant Find nobody's Ip."));
    }

    @Test
    public void gcipurgeDeletesLogs() throws Exception {
        String out = run("join bob 127.0.0.2:50002", "bob /gcipurge");
        assertTrue(out.contains("bob: [IpManager] All Ip Logs Deleted."));
        assertEquals(0, log("").list().length);
    }
}
