/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit.inventory;

public class Inventory
{
	private final Object holder;
	private final String name;
	private final ItemStack[] items;
	
	/** A holder is the block or entity that the inventory belongs to; a plug-in's own menu has none. */
	public Inventory(Object holder, int size, String name)
	{
		this.holder = holder;
		this.name = name;
		this.items = new ItemStack[size];
	}
	
	public Object getHolder()
	{
		return holder;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getSize()
	{
		return items.length;
	}
	
	public ItemStack getItem(int slot)
	{
		return items[slot];
	}
	
	public void setItem(int slot, ItemStack item)
	{
		items[slot] = item;
	}
}
