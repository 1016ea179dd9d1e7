/*
 * Drives the TrueAntiSpam plug-in end to end through the stub server. Each test writes a
 * config.yml into a JUnit temporary folder, starts a fresh Server whose console is a byte buffer,
 * and loads the plug-in that plugin.yml names on the test class path. It then types chat lines and
 * runs scheduler ticks. say and checkPeriod clear the buffer first, so each assertion sees only
 * the output of one line or one run of 2000 ticks. A line that passes is echoed as "<name> text",
 * while a blocked or silenced one prints only what the plug-in sent the player, and that is how
 * the tests tell the two apart.
 */
package us.jalnerio.trueantispam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs against 001 and against 002: each plug-in module points its test sources here.
class TASPluginTest {

    /**
     * What the stub Player prints when alice is sent the filter notice (§c is what the stub
     * ChatColor.RED prints); no "<alice>" echo follows it because the event was cancelled.
     */
    private static final String BLOCKED = "[to alice] §c[TAS] Your message has been blocked due to our filters.\n";

    // Two messages a check are allowed; a check runs every 20 ticks in 001 and every 2000 ticks in 002.
    private static final String CONFIG = "enabled: true\n"
            + "mode: {silenceMode: true, kickMode: false}\n"
            + "modeSettings:\n"
            + "  silenceMode: {thresholdAmount: 2, thresholdTimeframe: 1000, silenceTime: 1, message: '&6Hush'}\n"
            + "  kickMode: {thresholdAmount: 2, thresholdTimeframe: 1000, message: '&6Bye'}\n"
            + "wordFilter: [creeper]\n"
            + "linkFilter: {enabled: true, whitelist: [example.org]}\n";

    /**
     * Each test gets a new empty folder, so no config leaks between tests; the data folder is
     * plugins/NAME under it, so plugin.yml must name the plug-in TrueAntiSpam for the config
     * written by start to be found.
     */
    @TempDir
    File folder;

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private Server server;

    private void start(String config) throws Exception {
        File file = new File(folder, "plugins/TrueAntiSpam/config.yml");
        // With null nothing is written, so the plug-in starts without a config file and has to
        // save its own defaults.
        if (config != null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        // Each call builds a new Server with its own plug-in manager and scheduler, so a second
        // start in one test leaves the first plug-in's listeners and tasks behind.
        server = new Server(folder, new PrintStream(console, true, "UTF-8"));
        server.load(getClass().getClassLoader());
    }

    // Types a console line and returns what the server printed for it.
    private String say(String line) throws Exception {
        // Clearing first makes the result hold only this line's output, e.g. "<alice> hi 0\n" for
        // "alice: hi 0".
        console.reset();
        server.command(line);
        return new String(console.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 2000 ticks span a full check interval whether checks run every 20 or every 2000 ticks; with
     * 20 that is a hundred checks.
     */
    private String checkPeriod() {
        console.reset();
        for (int i = 0; i < 2000; i++) {
            server.getScheduler().tick();
        }
        return new String(console.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Every message must still be echoed, so reaching the threshold never blocks by itself; with
     * thresholdAmount 2, spam(3) puts alice one over and spam(2) keeps her at the limit.
     */
    private void spam(int messages) throws Exception {
        for (int i = 0; i < messages; i++) {
            assertEquals("<alice> hi " + i + "\n", say("alice: hi " + i));
        }
    }

    @Test
    void firstStartWritesDefaultsAndFilters() throws Exception {
        start(null);
        String config = new String(Files.readAllBytes(new File(folder, "plugins/TrueAntiSpam/config.yml").toPath()), StandardCharsets.UTF_8);
        // silenceTime 15 and an empty wordFilter are not CONFIG's values, so this shows the
        // defaults were saved.
        assertTrue(config.contains("kickMode: false") && config.contains("silenceTime: 15") && config.contains("wordFilter: []"), config);
        // Even under the defaults the link filter is on: an http link is blocked while plain chat
        // passes.
        assertEquals(BLOCKED, say("alice: see http://x.com"));
        assertEquals("<alice> hello\n", say("alice: hello"));
    }

    @Test
    void disabledLoadsNothing() throws Exception {
        // With enabled false, a line that hits both the word filter and the link filter is still
        // echoed unchanged.
        start(CONFIG.replace("enabled: true\nmode", "enabled: false\nmode"));
        assertEquals("<alice> creeper at http://x.com\n", say("alice: creeper at http://x.com"));
    }

    @Test
    void wordFilterBlocksListedWords() throws Exception {
        start(CONFIG);
        assertEquals(BLOCKED, say("alice: a creeper!"));
        assertEquals("<alice> a cow!\n", say("alice: a cow!"));
    }

    @Test
    void linkFilterBlocksLinksButWhitelisted() throws Exception {
        start(CONFIG);
        // Each counts as a link: the bare word http, a www host, another scheme, and a link beside
        // a whitelisted domain, so one whitelisted domain does not clear a whole message.
        for (String link : new String[] {"http x", "www.x.com", "ftp://x", "http://x.com example.org"}) {
            assertEquals(BLOCKED, say("alice: " + link));
        }
        // example.org is whitelisted with www and also as a subdomain under https with a path.
        assertEquals("<alice> www.example.org\n", say("alice: www.example.org"));
        assertEquals("<alice> https://m.example.org/a\n", say("alice: https://m.example.org/a"));
    }

    @Test
    void linkFilterOff() throws Exception {
        start(CONFIG.replace("linkFilter: {enabled: true", "linkFilter: {enabled: false"));
        assertEquals("<alice> www.x.com\n", say("alice: www.x.com"));
    }

    @Test
    void silenceModeSilencesSpammerForSilenceTime() throws Exception {
        start(CONFIG);
        spam(3);
        checkPeriod();
        // After three messages and a check, alice is silenced and gets the configured '&6Hush'
        // with &6 turned into §6, and even a whitelisted link is refused.
        assertEquals("[to alice] §c[TAS] §6Hush\n", say("alice: more"));
        assertEquals("[to alice] §c[TAS] §6Hush\n", say("alice: www.example.org"));
        // silenceTime is 1 and 1100 ms passes it; the next line first tells alice she is
        // unsilenced and is then echoed, so the silence lifts on her first message after it ends.
        Thread.sleep(1100);
        assertEquals("[to alice] §c[TAS] You have been unsilenced!\n<alice> back\n", say("alice: back"));
    }

    @Test
    void messagesAreCountedPerCheckPeriod() throws Exception {
        start(CONFIG);
        // Counts start again at each check, so two messages per period, four in all, never silence
        // alice.
        spam(2);
        checkPeriod();
        spam(2);
        checkPeriod();
        assertEquals("<alice> calm\n", say("alice: calm"));
    }

    @Test
    void playersChattingDuringChecksAreCountedSafely() throws Exception {
        // A threshold of a million keeps anyone from being silenced, so only counting is exercised
        // while chat threads and ticks overlap.
        start(CONFIG.replace("thresholdAmount: 2", "thresholdAmount: 1000000"));
        List<Thread> chats = new ArrayList<>();
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // Each player chats on a thread of its own, as on a server, while the main thread runs the checks.
        for (String name : new String[] {"alice", "bob", "carol", "dave"}) {
            // Chatting once first creates each Player in the server's map and online set, so the
            // threads only look them up.
            say(name + ": hi");
            chats.add(new Thread(() -> {
                try {
                    for (int i = 0; i < 20000; i++) {
                        server.command(name + ": hi");
                    }
                } catch (Throwable e) {
                    failures.add(e);
                }
            }));
        }
        chats.forEach(Thread::start);
        // The main thread keeps ticking until all four threads end, so checks run throughout their
        // 80000 messages.
        while (chats.stream().anyMatch(Thread::isAlive)) {
            server.getScheduler().tick();
        }
        // Comparing with an empty list makes a failed assertion show every exception the chat
        // threads caught.
        assertEquals(new ArrayList<>(), failures);
    }

    @Test
    void kickModeKicksSpammer() throws Exception {
        start(CONFIG.replace("silenceMode: true, kickMode: false", "silenceMode: false, kickMode: true"));
        spam(3);
        // In kick mode the kick is printed during the check itself, not on alice's next message as
        // in silence mode.
        assertEquals("alice was kicked: §c[TAS] §6Bye\n", checkPeriod());
    }

    @Test
    void bothOrNoModesFallBackToSilenceMode() throws Exception {
        for (String modes : new String[] {"silenceMode: true, kickMode: true", "silenceMode: false, kickMode: false"}) {
            start(CONFIG.replace("silenceMode: true, kickMode: false", modes));
            spam(3);
            // Whether both modes are on or both are off, the check prints no kick and alice's next
            // line gets the silence message.
            assertEquals("", checkPeriod());
            assertEquals("[to alice] §c[TAS] §6Hush\n", say("alice: more"));
        }
    }

    @Test
    void operatorIsNeitherFilteredNorCounted() throws Exception {
        start(CONFIG);
        // The stub Player only answers hasPermission, which is true once op is set, so any
        // permission the plug-in checks passes.
        say("op alice");
        assertEquals("<alice> creeper http://x.com\n", say("alice: creeper http://x.com"));
        spam(3);
        checkPeriod();
        assertEquals("<alice> still here\n", say("alice: still here"));
    }
}
