/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent
{
	private final Player whoClicked;
	private final Inventory inventory;
	private final int slot;
	private final int rawSlot;
	private final ItemStack currentItem;
	private boolean cancelled;
	
	/** inventory is the top one of the view; slot counts in the clicked inventory, rawSlot across the view. */
	public InventoryClickEvent(Player whoClicked, Inventory inventory, int slot, int rawSlot, ItemStack currentItem)
	{
		this.whoClicked = whoClicked;
		this.inventory = inventory;
		this.slot = slot;
		this.rawSlot = rawSlot;
		this.currentItem = currentItem;
	}
	
	public Player getWhoClicked()
	{
		return whoClicked;
	}
	
	public Inventory getInventory()
	{
		return inventory;
	}
	
	public int getSlot()
	{
		return slot;
	}
	
	public int getRawSlot()
	{
		return rawSlot;
	}
	
	public ItemStack getCurrentItem()
	{
		return currentItem;
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
