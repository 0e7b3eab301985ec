/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface Player extends CommandSender
{
	GameMode getGameMode();
	
	void setGameMode(GameMode mode);
	
	void openInventory(Inventory inventory);
	
	void closeInventory();
}
