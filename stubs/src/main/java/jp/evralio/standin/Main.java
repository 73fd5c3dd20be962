// Stand-in console for the server: starts the stand-in, loads the plugin jar given to it and puts
// one player online. Each line of standard input is a command: "/<command> ..." runs as the
// console, "@<player> /<command> ..." as that player. Every message a sender receives is printed
// with the receiver's name. End of input disables the plugin and exits.
package jp.evralio.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Main {
    private static final Map<String, Integer> printed = new HashMap<>();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Main <plugin.jar> <player name>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."));
        URL jar = new File(args[0]).toURI().toURL();
        server.loadPlugin(new URLClassLoader(new URL[] {jar}, Main.class.getClassLoader()));
        server.enablePlugins();
        server.addPlayer(args[1]);
        printMessages(server);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            CommandSender sender = server.getConsoleSender();
            if (line.startsWith("@") && line.contains(" ")) {
                sender = server.getPlayer(line.substring(1, line.indexOf(' ')));
                line = line.substring(line.indexOf(' ') + 1).trim();
            }
            if (sender == null) {
                System.out.println("No such player.");
            } else if (line.startsWith("/") && !server.dispatchCommand(sender, line.substring(1))) {
                System.out.println("Unknown command: " + line);
            }
            server.tick(1);
            printMessages(server);
        }
        server.disablePlugins();
        printMessages(server);
    }

    private static void printMessages(StandInServer server) {
        print(server.getConsoleSender().getName(), server.getConsoleSender().getReceivedMessages());
        for (Player player : server.getOnlinePlayers()) {
            print(player.getName(), player.getReceivedMessages());
        }
    }

    private static void print(String receiver, List<Component> messages) {
        int from = printed.getOrDefault(receiver, 0);
        for (Component message : messages.subList(from, messages.size())) {
            System.out.println("[" + receiver + "] " + PlainTextComponentSerializer.plainText().serialize(message));
        }
        printed.put(receiver, messages.size());
    }
}
