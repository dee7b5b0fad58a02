// Stand-in for Minecraft's class, used only to build and run here: a gzipped list of typed
// entries, each a type byte (3 int, 8 string), its key and its value, ended by a 0 byte.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    /**
     * Unlike Minecraft, no root compound header is written, so the game can't read these files.
     */
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new GZIPOutputStream(out))) {
            for (Map.Entry<String, Object> entry : tag.values.entrySet()) {
                data.writeByte(entry.getValue() instanceof Integer ? 3 : 8);
                data.writeUTF(entry.getKey());
                if (entry.getValue() instanceof Integer value) {
                    data.writeInt(value);
                } else {
                    data.writeUTF((String) entry.getValue());
                }
            }
            data.writeByte(0);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        CompoundTag tag = new CompoundTag();
        try (DataInputStream data = new DataInputStream(new GZIPInputStream(in))) {
            for (int type = data.readByte(); type != 0; type = data.readByte()) {
                String key = data.readUTF();
                if (type == 3) {
                    tag.putInt(key, data.readInt());
                } else {
                    tag.putString(key, data.readUTF());
                }
            }
        }
        return tag;
    }
}
