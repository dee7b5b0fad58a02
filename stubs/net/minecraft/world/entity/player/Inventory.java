// Stand-in for Minecraft's class, used only to build and run here: 36 main slots (0 to 8 the
// hotbar), and the armour and offhand, as the game's inventory holds them.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public Inventory() {
        clearContent();
    }

    /**
     * Slots 36 and up throw here; the game maps them to armour and offhand.
     */
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    // The main hand is the selected hotbar slot, always the first here.
    public ItemStack getEquipment(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? items[0] : equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setEquipment(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            items[0] = stack;
        } else {
            equipment.put(slot, stack);
        }
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
        equipment.clear();
    }
}
