/* Stand-in for the server's internals, which the plug-in reaches by reflection: only what it looks up. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.io.PrintStream;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.PlayerConnection;

/** An online player of the stand-in server, with exactly the permission nodes given when they joined. */
public class CraftPlayer implements Player
{
	private final String name;
	private final List<String> permissions;
	private final PluginManager pluginManager;
	private final PrintStream out;
	private final EntityPlayer handle;
	private GameMode gameMode = GameMode.SURVIVAL;
	private Inventory openInventory;
	private final Inventory inventory = new Inventory(this, 36, "Inventory");
	
	public CraftPlayer(String name, List<String> permissions, PluginManager pluginManager, PrintStream out)
	{
		this.name = name;
		this.permissions = permissions;
		this.pluginManager = pluginManager;
		this.out = out;
		this.handle = new EntityPlayer(new PlayerConnection(name, out));
	}
	
	public EntityPlayer getHandle()
	{
		return handle;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void sendMessage(String message)
	{
		out.println("[" + name + "] " + message);
	}
	
	public boolean hasPermission(String permission)
	{
		return permissions.contains(permission);
	}
	
	public GameMode getGameMode()
	{
		return gameMode;
	}
	
	public void setGameMode(GameMode mode)
	{
		this.gameMode = mode;
	}
	
	public void openInventory(Inventory inventory)
	{
		openInventory = inventory;
		out.println("[" + name + "] opens menu \"" + inventory.getName() + "\" (" + inventory.getSize() + " slots)");
		for(int slot = 0; slot < inventory.getSize(); slot++){
			if(inventory.getItem(slot) != null){
				out.println("  slot " + slot + ": " + inventory.getItem(slot));
			}
		}
	}
	
	public void closeInventory()
	{
		if(openInventory != null){
			out.println("[" + name + "] closes menu \"" + openInventory.getName() + "\"");
			openInventory = null;
		}
	}
	
	/** Puts an item into the first free slot of the player's own inventory. */
	public void give(ItemStack item)
	{
		for(int slot = 0; slot < inventory.getSize(); slot++){
			if(inventory.getItem(slot) == null){
				inventory.setItem(slot, item);
				out.println("[" + name + "] gets " + item + " in slot " + slot + " of their inventory");
				return;
			}
		}
	}
	
	/**
	 * Clicks a raw slot of the open menu's view: its own slots first, then the 36 of the player's inventory;
	 * a negative one is outside the window. An empty slot is AIR; a click that no one cancels takes the item.
	 */
	public void click(int rawSlot)
	{
		Inventory top = openInventory;
		if(top == null || rawSlot >= top.getSize() + inventory.getSize()){
			out.println(name + " has no menu open with a slot " + rawSlot);
			return;
		}
		Inventory clicked = rawSlot < top.getSize() ? top : inventory;
		int slot = rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
		ItemStack item = rawSlot < 0 ? null : clicked.getItem(slot);
		InventoryClickEvent event = new InventoryClickEvent(this, top, slot, rawSlot, item == null && rawSlot >= 0 ? new ItemStack(Material.AIR, 0, (short) 0) : item);
		pluginManager.callEvent(event);
		if(!event.isCancelled() && item != null){
			clicked.setItem(slot, null);
			out.println("[" + name + "] takes " + item + " from slot " + rawSlot);
		}
	}
}
