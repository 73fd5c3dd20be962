// Stand-in for the server API: whoever runs a command and receives messages.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);

    boolean hasPermission(String name);

    String getName();
}
