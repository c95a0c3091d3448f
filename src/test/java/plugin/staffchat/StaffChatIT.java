/*
 * Integration tests that copy the built plugin jar into a fresh temporary plugins folder and
 * launch the proxy under stubs in a child JVM with that folder as working directory. Each test
 * feeds it command lines on stdin, then asserts on its combined output and on the config file it
 * leaves behind. Player arguments take the NAME@SERVER[+PERMISSION...] form the launcher parses.
 * Lines shaped "name: /command" run as that player, and any other line runs as the console.
 */
package plugin.staffchat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.file.*;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StaffChatIT {

    /**
     * This is the separator the default StaffChatMessage template puts between player and message,
     * so tests splice it into both the expected config text and the expected printed line.
     */
    static final String LINE = " \u00A78\u00A7l\u00BB \u00A7r";

    @TempDir
    Path dir;

    /** Starts the stand-in proxy as the README does, types the input and returns all it prints. */
    String run(String input, String... players) throws Exception {
        Files.createDirectories(dir.resolve("plugins"));
        // Both source paths are relative to the build directory, so the packaged jar and a
        // target/classpath file must exist before the tests run, or Files.copy and readString
        // throw.
        Files.copy(Paths.get("target/staffchat-1.0.jar"), dir.resolve("plugins/staffchat-1.0.jar"));
        // This runs the .java source file directly through the java launcher's single-file source
        // mode, so the stub needs no separate compile step.
        ProcessBuilder start = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin/java").toString(), "-cp",
                Files.readString(Paths.get("target/classpath")).trim(), Paths.get("stubs/StandInProxy.java").toAbsolutePath().toString());
        start.command().addAll(Arrays.asList(players));
        Process proxy = start.directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing stdin after writing ends the launcher's read loop, which lets it disable plugins
        // and exit; readAllBytes then returns once the child's output stream closes.
        try (OutputStream in = proxy.getOutputStream()) {
            in.write(input.getBytes(UTF_8));
        }
        return new String(proxy.getInputStream().readAllBytes(), UTF_8);
    }

    @Test
    void firstStartWritesDefaultsAndEnablesThenDisables() throws Exception {
        String out = run("");
        String config = Files.readString(dir.resolve("plugins/config.yml"));
        assertTrue(config.contains("Permission: sc.use") && config.contains("SpecifyMessage: '&cPlease specify a message!'")
                && config.contains("StaffChatMessage: '&7(%server%) &f&l%player%" + LINE + "%message%'"), config);
        assertTrue(out.matches("(?s).*\\[StaffChat] Plugin enabled!.*\\[StaffChat] Plugin disabled\\..*"), out);
    }

    @Test
    void staffLineGoesToConsoleAndPermittedPlayers() throws Exception {
        // alice and carol hold sc.use but bob does not. The second line lacks ": /", so it runs as
        // the console, whose output has no bracketed prefix and whose server and player both print
        // as Server.
        String out = run("alice: /sc hello all\nsc hi\n", "alice@lobby+sc.use", "bob@survival", "carol@hub+other+sc.use");
        String line = "\u00A77(lobby) \u00A7f\u00A7lalice" + LINE + "hello all\n";
        assertTrue(out.contains("\n" + line) && out.contains("[alice] " + line) && out.contains("[carol] " + line), out);
        assertTrue(out.contains("\n\u00A77(Server) \u00A7f\u00A7lServer" + LINE + "hi\n"), out);
        assertFalse(out.contains("[bob]"), out);
    }

    @Test
    void noWordsGetsTheSpecifyMessage() throws Exception {
        assertTrue(run("alice: /sc\n", "alice@lobby+sc.use").contains("[alice] \u00A7cPlease specify a message!\n"));
    }

    @Test
    void senderWithoutPermissionIsRefused() throws Exception {
        String out = run("bob: /sc hello\n", "alice@lobby+sc.use", "bob@survival");
        assertTrue(out.contains("[bob] no_permission\n") && !out.contains("hello"), out);
    }

    @Test
    void existingConfigIsKeptAndUsed() throws Exception {
        String config = "Permission: staff.chat\nMessages:\n  StaffChatMessage: '%player%:%nl%%message%'\n";
        Files.createDirectories(dir.resolve("plugins"));
        Files.writeString(dir.resolve("plugins/config.yml"), config);
        // bob holds only the default sc.use permission, so the absence of a [bob] line shows the
        // file's staff.chat setting replaced it. The expected output shows %nl% becoming a line
        // break.
        String out = run("sc hi\n", "alice@lobby+staff.chat", "bob@lobby+sc.use");
        assertTrue(out.contains("\nServer:\nhi\n") && out.contains("[alice] Server:\nhi\n") && !out.contains("[bob]"), out);
        // An existing file must come back byte for byte, so the plugin may neither rewrite it nor
        // add missing default keys.
        assertEquals(config, Files.readString(dir.resolve("plugins/config.yml")));
    }
}
