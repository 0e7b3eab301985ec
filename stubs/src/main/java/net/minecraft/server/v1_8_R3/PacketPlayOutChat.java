/* Stand-in for the server's internals, which the plug-in reaches by reflection: only what it looks up. */
package net.minecraft.server.v1_8_R3;

/** A chat packet; type 2 is shown in the action bar. */
public class PacketPlayOutChat implements Packet
{
	final IChatBaseComponent component;
	final byte type;
	
	public PacketPlayOutChat(IChatBaseComponent component, byte type)
	{
		this.component = component;
		this.type = type;
	}
}
