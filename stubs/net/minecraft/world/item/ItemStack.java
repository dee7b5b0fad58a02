// Stand-in for Minecraft's class, used only to build and run here: an item id and a count.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);

    private final String item;
    private final int count;

    public ItemStack(String item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0 || item.equals("minecraft:air");
    }

    /**
     * The registries go unused here, unlike in the game's ItemStack, and only the id and count are
     * saved.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", item);
        tag.putInt("count", count);
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || compound.getString("id").isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new ItemStack(compound.getString("id"), compound.getInt("count")));
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
