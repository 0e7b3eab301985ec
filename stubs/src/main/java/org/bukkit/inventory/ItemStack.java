/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack
{
	private final Material type;
	private final int amount;
	private final short durability;
	private ItemMeta meta;
	
	public ItemStack(Material type, int amount, short damage)
	{
		this.type = type;
		this.amount = amount;
		this.durability = damage;
		this.meta = type == Material.AIR ? null : type == Material.SKULL_ITEM ? new SkullMeta() : new ItemMeta();
	}
	
	public Material getType()
	{
		return type;
	}
	
	/** The meta of this stack; AIR has none. */
	public ItemMeta getItemMeta()
	{
		return meta;
	}
	
	public void setItemMeta(ItemMeta meta)
	{
		this.meta = meta;
	}
	
	/** As the stand-in server prints a slot: material:data xamount "name" [lore] */
	@Override
	public String toString()
	{
		return type + ":" + durability + " x" + amount + (meta == null ? "" : " " + meta);
	}
}
