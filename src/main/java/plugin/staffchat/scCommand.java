/*
 * Handles the sc command by joining the arguments into one message and filling the configured
 * staff-chat template with the sender name, server and message. It prints the result to standard
 * output and sends it to each online player holding the configured permission.
 */
package plugin.staffchat;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;

public class scCommand extends Command {

    private static Proxy plugin = Proxy.getInstance();

    private static Configuration getConfig() { return plugin.configCF; }

    /**
     * Read once when the class loads, so a later change to Permission does not alter the command's
     * own permission, though the recipient check below rereads it on every call.
     */
    static String permission = getConfig().getString("Permission");

    public scCommand(Proxy pl) {
        super("sc", permission);

    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        if(args.length == 0){
            sender.sendMessage(new TextComponent(getConfig().getString("Messages.SpecifyMessage").replace("&", "\u00A7").replace("%nl%", "\n")));
            return;
        }

        StringBuilder messageBuilder = new StringBuilder();
        int i = 0;
        while(i < args.length) {
            // Each argument gets a trailing space, so "hi" and "all" build "hi all ", which the
            // trim below cuts back to "hi all".
            messageBuilder.append(args[i]).append(" ");
            i = i + 1;
        }

        String playerName = "Server";
        if(sender instanceof ProxiedPlayer) {
            playerName = sender.getName();
        }

        String serverName = "Server";

        if(sender instanceof ProxiedPlayer) {
            serverName = ((ProxiedPlayer) sender).getServer().getInfo().getName();
        }


        String message = messageBuilder.toString().trim();

        // Ampersands become section signs before the placeholders are filled, so & typed by the
        // sender stays literal. A %nl% in the message still becomes a newline because it is
        // replaced last.
        System.out.println(getConfig().getString("Messages.StaffChatMessage").replace("&", "\u00A7").replace("%player%", playerName).replace("%server%", serverName).replace("%message%", message).replace("%nl%", "\n"));
        for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
            if (player.hasPermission(getConfig().getString("Permission"))) {
                player.sendMessage(new TextComponent(getConfig().getString("Messages.StaffChatMessage").replace("&", "\u00A7").replace("%player%", playerName).replace("%server%", serverName).replace("%message%", message).replace("%nl%", "\n")));
            }
        }
    }
}
