/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;

public interface Server
{
	PluginManager getPluginManager();
	
	ConsoleCommandSender getConsoleSender();
	
	Player getPlayer(String name);
	
	Collection<? extends Player> getOnlinePlayers();
	
	Inventory createInventory(Object holder, int size, String title);
}
