/* Stand-in for the server's internals, which the plug-in reaches by reflection: only what it looks up. */
package net.minecraft.server.v1_8_R3;

public class ChatComponentText implements IChatBaseComponent
{
	private final String text;
	
	public ChatComponentText(String text)
	{
		this.text = text;
	}
	
	public String getText()
	{
		return text;
	}
}
