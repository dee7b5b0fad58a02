// Stand-in for NeoForge's class, used only to build and run here.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/**
 * Lacks getServer, which NeoForge's event provides.
 */
public class ServerStartingEvent extends Event {
}
