/*
 * Loads a YAML config from config.yml in the proxy's plugins folder, writes default permission and
 * message entries when the file did not exist, and registers the sc staff-chat command. onEnable
 * stores the instance and loads the config before it constructs the command. The command class
 * reads both through static fields when it is first loaded, so this order matters.
 */
package plugin.staffchat;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Proxy extends Plugin {

    private static Proxy instance;

    public File configFile;
    public Configuration configCF;
    /**
     * Set to 1 only when loadConfig creates an empty file, so defaults are written just then and
     * an existing file keeps its values.
     */
    int configCreated = 0;

    @Override
    public void onEnable() {
        setInstance(this);
        loadConfig();
        getLogger().info("Plugin enabled!");

        getProxy().getPluginManager().registerCommand(this, new scCommand(this));
    }

    public static Proxy getInstance() {
        return instance;
    }
    private static void setInstance(final Proxy instance) {
        Proxy.instance = instance;
    }

    public void loadConfig() {
        configFile = new File(ProxyServer.getInstance().getPluginsFolder(), "/config.yml");

        try{
            if(!configFile.exists()) {
                configFile.createNewFile();
                configCreated = 1;
            }

            configCF = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Write default values when the config file was just created
        if (configCreated == 1) {
            configCF.set("Permission", "sc.use");
            configCF.set("Messages.SpecifyMessage", "&cPlease specify a message!");
            // Mixes &-codes, which the command turns into section signs, with section signs
            // written directly.
            configCF.set("Messages.StaffChatMessage", "&7(%server%) &f&l%player% " + "\u00A78" + "\u00A7l" + "\u00BB " + "\u00A7r%message%");

            saveConfig();
        }

    }

    public void saveConfig(){
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.configCF, this.configFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("Plugin disabled.");
    }

}
