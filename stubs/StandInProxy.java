// Stand-in for the BungeeCord proxy, which no reachable registry serves: it loads plugins/ with the
// API's own PluginManager and runs each input line as a command (see the README).
import static org.mockito.Mockito.*;

import java.io.*;
import java.util.*;
import java.util.logging.Logger;
import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.*;
import net.md_5.bungee.api.plugin.*;
import org.mockito.stubbing.Answer;

public class StandInProxy {

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        ProxyServer proxy = mock(ProxyServer.class);
        when(proxy.getLogger()).thenReturn(Logger.getLogger("Proxy"));
        PluginManager plugins = new PluginManager(proxy);
        Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
        // Each argument NAME@SERVER[+PERMISSION...] is an online player.
        for (String arg : args) {
            String[] parts = arg.split("[@+]");
            Server server = mock(Server.class, RETURNS_DEEP_STUBS);
            when(server.getInfo().getName()).thenReturn(parts[1]);
            players.put(parts[0], mock(ProxiedPlayer.class,
                    sender(parts[0], "[" + parts[0] + "] ", server, Arrays.asList(parts).subList(2, parts.length))));
        }
        when(proxy.getPluginsFolder()).thenReturn(new File("plugins"));
        when(proxy.getPluginManager()).thenReturn(plugins);
        when(proxy.getPlayers()).thenReturn(players.values());
        when(proxy.getConfig()).thenReturn(mock(ProxyConfig.class));
        // This returns the translation key itself, so a refused sender sees the literal text
        // no_permission; the real proxy returns the localized message for that key instead.
        when(proxy.getTranslation(anyString(), any(Object[].class))).thenAnswer(call -> call.getArgument(0));
        ProxyServer.setInstance(proxy);

        plugins.detectPlugins(proxy.getPluginsFolder());
        plugins.loadPlugins();
        plugins.enablePlugins();

        CommandSender console = mock(CommandSender.class, sender("CONSOLE", "", null, null));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = input.readLine()) != null; ) {
            String[] chat = line.split(": /", 2);
            ProxiedPlayer player = chat.length == 2 ? players.get(chat[0]) : null;
            plugins.dispatchCommand(player != null ? player : console, player != null ? chat[1] : line);
        }
        for (Plugin plugin : plugins.getPlugins()) {
            plugin.onDisable();
        }
    }

    /**
     * Answers a sender's calls; null permissions stand for every permission, as the console holds.
     */
    private static Answer<Object> sender(String name, String prefix, Server server, List<String> permissions) {
        return call -> {
            switch (call.getMethod().getName()) {
                case "getName": return name;
                case "getServer": return server;
                case "hasPermission": return permissions == null || permissions.contains(call.<String>getArgument(0));
                case "sendMessage":
                    Object message = call.getArgument(0);
                    System.out.println(prefix + (message instanceof BaseComponent ? ((BaseComponent) message).toPlainText() : message));
                    return null;
                default: return RETURNS_DEFAULTS.answer(call);
            }
        };
    }
}
