// A plain stand-in for a Bukkit server: it loads plug-ins, runs typed commands, fires player moves and stops.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final CommandSender console = new CommandSender("CONSOLE");
    public final Map<String, Command> commands = new HashMap<>();
    private final File folder;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    public Server(File folder) {
        this.folder = folder;
    }

    /** Reads plugin.yml through the plug-in's class loader, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        ((Map<String, Map<String, String>>) description.get("commands"))
                .forEach((label, command) -> commands.put(label, new Command(command.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /**
     * Returns the server itself, whereas Bukkit gives a separate PluginManager object.
     */
    public Server getPluginManager() {
        return this;
    }

    /**
     * The plugin argument is ignored and nothing ever removes a listener, not even disablePlugin,
     * whereas Bukkit ties listeners to their plug-in and unregisters them when it is disabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugins.remove(plugin);
        plugin.onDisable();
    }

    /** Runs a command line typed without its slash; a false answer sends the command's usage. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (!command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.usage.replace("<command>", words[0]));
        }
    }

    /** Fires PlayerMoveEvent to each @EventHandler that takes it, then the player stands there. */
    public void move(Player player, Location to) throws ReflectiveOperationException {
        // Handlers run in reflection order with no priorities, the event cannot be cancelled, and
        // the player is always moved afterwards, unlike Bukkit's move handling.
        PlayerMoveEvent event = new PlayerMoveEvent(player, to);
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
        player.location = to;
    }

    public void stop() {
        new ArrayList<>(plugins).forEach(this::disablePlugin);
    }

    /** Loads plugins/*.jar, puts in one op player, Steve, and reads lines from standard input until stop. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars != null ? jars : new File[0]) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        Player player = new Player("Steve", new Location(new World("world"), 0, 64, 0), true);
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine().trim();
            String[] w = line.split("\\s+");
            if (line.equals("stop")) {
                break;
            } else if (line.startsWith("/")) {
                server.dispatch(player, line.substring(1));
            } else if (w[0].equals("move")) {
                server.move(player, point(player.getWorld(), w, 1));
            } else if (w[0].equals("tp")) {
                player.location = point(new World(w[1]), w, 2);
            } else if (w[0].equals("sprint")) {
                player.sprinting = Boolean.parseBoolean(w[1]);
            } else if (w[0].equals("perm")) {
                player.permissions.put(w[1], Boolean.parseBoolean(w[2]));
            } else if (!line.isEmpty()) {
                server.dispatch(server.console, line);
            }
        }
        server.stop();
    }

    private static Location point(World world, String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }
}
