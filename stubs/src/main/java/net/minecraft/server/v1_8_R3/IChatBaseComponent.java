/* Stand-in for the server's internals, which the plug-in reaches by reflection: only what it looks up. */
package net.minecraft.server.v1_8_R3;

public interface IChatBaseComponent
{
	String getText();
}
