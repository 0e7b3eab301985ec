/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in's main class; created only by JavaPluginLoader, which hands it its server, description and data folder. */
public abstract class JavaPlugin
{
	private final Server server = JavaPluginLoader.server;
	private final PluginDescriptionFile description = JavaPluginLoader.description;
	private final File configFile = new File(JavaPluginLoader.dataFolder, "config.yml");
	private FileConfiguration config;
	
	public Server getServer()
	{
		return server;
	}
	
	public PluginDescriptionFile getDescription()
	{
		return description;
	}
	
	/** The settings in config.yml of the data folder, read on first use. */
	public FileConfiguration getConfig()
	{
		if(config == null){
			reloadConfig();
		}
		return config;
	}
	
	public void reloadConfig()
	{
		if(config == null){
			config = new FileConfiguration();
		}
		try {
			config.load(configFile);
		} catch(IOException e){
			System.err.println("Could not load " + configFile);
			e.printStackTrace();
		}
	}
	
	public void saveConfig()
	{
		try {
			getConfig().save(configFile);
		} catch(IOException e){
			System.err.println("Could not save config to " + configFile);
			e.printStackTrace();
		}
	}
	
	public void onEnable()
	{
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
}
