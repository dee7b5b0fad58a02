// Stand-in for Minecraft's class, used only to build and run here.
package net.minecraft.world.entity;

/**
 * Lacks the game's BODY slot.
 */
public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
