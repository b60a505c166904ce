import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step run by android.sh: SmartRefreshLayout 2.x is compiled against the old support
 * library, which Android builds rewrite to AndroidX (Jetifier). This does the same for the class
 * files under the given folder: it rewrites the support names in each constant pool to the
 * AndroidX classes on the class path. Usage: java build/Jetify.java DIR
 */
public class Jetify {
    // Longer prefixes first: the first one that matches is used.
    private static final String[][] NAMES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    /**
     * Rewrites every .class file under the folder given as the first argument, in place; a file
     * whose names do not change is not written again.
     */
    public static void main(String[] args) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            // The paths are collected first so the walk is closed before any file is overwritten.
            classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classes) {
            byte[] bytes = Files.readAllBytes(file);
            byte[] out = rewrite(bytes);
            if (out != null) {
                Files.write(file, out);
            }
        }
    }

    /**
     * Scans left to right and replaces only at the prefixes in NAMES, so names inside descriptors
     * are renamed too. For example, "Landroid/support/v4/view/ViewPager;" becomes
     * "Landroidx/viewpager/widget/ViewPager;" because the ViewPager entry comes before the general
     * v4/view/ prefix.
     */
    private static String rename(String text) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        outer:
        while (i < text.length()) {
            for (String[] name : NAMES) {
                if (text.startsWith(name[0], i)) {
                    sb.append(name[1]);
                    i += name[0].length();
                    continue outer;
                }
            }
            sb.append(text.charAt(i++));
        }
        return sb.toString();
    }

    /** The class with its constant pool's UTF-8 entries renamed, or null when nothing changed. */
    private static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        // The extra room is for names that grow when renamed.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        // The magic number and the minor and major versions are copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The pool count is one more than the number of entries, which are numbered from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] utf = new byte[in.readUnsignedShort()];
                    in.readFully(utf);
                    // ISO-8859-1 keeps every byte as it is; the names are plain ASCII.
                    String text = new String(utf, StandardCharsets.ISO_8859_1);
                    String renamed = rename(text);
                    changed |= !renamed.equals(text);
                    byte[] b = renamed.getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(b.length);
                    out.write(b);
                    break;
                }
                case 5:
                case 6:
                    // Long and Double hold 8 bytes and take two pool slots, so the index skips the
                    // next slot.
                    copy(in, out, 8);
                    i++;
                    break;
                // Class, String, MethodType, Module and Package hold a single 2-byte index.
                case 7: case 8: case 16: case 19: case 20:
                    copy(in, out, 2);
                    break;
                // MethodHandle holds a 1-byte kind and a 2-byte index.
                case 15:
                    copy(in, out, 3);
                    break;
                // These tags hold 4 bytes: Integer and Float values, or two 2-byte indices.
                default: // 3, 4, 9, 10, 11, 12, 17, 18
                    copy(in, out, 4);
            }
        }
        // Nothing after the pool has been copied yet, so an unchanged class stops here.
        if (!changed) {
            return null;
        }
        // The pool keeps its entries in the same order, so every index used after it stays valid
        // and the rest is copied as is.
        byte[] rest = in.readAllBytes();
        out.write(rest);
        return buffer.toByteArray();
    }

    private static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        out.write(b);
    }
}
