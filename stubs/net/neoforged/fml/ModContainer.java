// Stand-in for NeoForge's class, used only to build and run here.
package net.neoforged.fml;

public abstract class ModContainer {
}
