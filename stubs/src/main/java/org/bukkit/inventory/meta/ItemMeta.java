/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta
{
	private String displayName;
	private List<String> lore;
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	public void setDisplayName(String name)
	{
		this.displayName = name;
	}
	
	public void setLore(List<String> lore)
	{
		this.lore = lore;
	}
	
	@Override
	public String toString()
	{
		return (displayName == null ? "unnamed" : "\"" + displayName + "\"") + (lore == null ? "" : " " + lore);
	}
}
