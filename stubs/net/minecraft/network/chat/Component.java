// Stand-in for Minecraft's Component: chat and label text.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /**
     * The plain text of this component and all that is appended to it.
     */
    String getString();
}
