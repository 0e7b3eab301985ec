/* Stand-in for the Bukkit API: only the members that the plug-in calls. */
package org.bukkit;

public enum Material
{
	AIR(0), STAINED_CLAY(159), SKULL_ITEM(397);
	
	private final int id;
	
	Material(int id)
	{
		this.id = id;
	}
	
	/** The material of a 1.8 numeric id, or null if there is none. */
	public static Material getMaterial(int id)
	{
		for(Material material : values()){
			if(material.id == id){
				return material;
			}
		}
		return null;
	}
}
