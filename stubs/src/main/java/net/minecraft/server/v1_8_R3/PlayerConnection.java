/* Stand-in for the server's internals, which the plug-in reaches by reflection: only what it looks up. */
package net.minecraft.server.v1_8_R3;

import java.io.PrintStream;

/** A player's connection: it prints the action-bar text of a chat packet of type 2. */
public class PlayerConnection
{
	private final String name;
	private final PrintStream out;
	
	public PlayerConnection(String name, PrintStream out)
	{
		this.name = name;
		this.out = out;
	}
	
	public void sendPacket(Packet packet)
	{
		if(packet instanceof PacketPlayOutChat && ((PacketPlayOutChat) packet).type == 2){
			out.println("[" + name + " action bar] " + ((PacketPlayOutChat) packet).component.getText());
		}
	}
}
