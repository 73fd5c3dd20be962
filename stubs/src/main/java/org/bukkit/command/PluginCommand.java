// Stand-in for the server API: a command declared in plugin.yml, run through its executor.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Host side: false when no executor is set or the executor returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    /** Host side: the completer, else the executor when it also completes, else nothing. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter source = completer != null ? completer
                : executor instanceof TabCompleter t ? t : null;
        List<String> result = source == null ? null : source.onTabComplete(sender, this, alias, args);
        return result == null ? List.of() : result;
    }
}
