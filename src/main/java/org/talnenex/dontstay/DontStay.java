package org.talnenex.dontstay;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class DontStay extends JavaPlugin implements Listener {
    /**
     * Per-player first corner, keyed by UUID and held only in memory; it is dropped after a
     * successful claim or when a corner is taken in another world, so a selection does not outlive
     * the plugin.
     */
    private Map<UUID, Location> pos1 = new HashMap<>();
    private Map<UUID, Location> pos2 = new HashMap<>();
    /**
     * World in which pos1 was taken, used by pos2 to detect a cross-world selection; it is written
     * only together with pos1, so a player who sets only pos2 has no entry here.
     */
    private Map<UUID, World> selectedWorlds = new HashMap<>();
    /**
     * Parsed copy of regions.yml that the command handlers and the move handler both read; every
     * write to it is followed by saveRegionsConfig, so the file and memory stay in step.
     */
    private FileConfiguration regionsConfig;
    private File regionsFile;

    @Override
    public void onEnable() {
        // Загружаем конфигурационные файлы
        saveDefaultConfig();
        // Regions are loaded before the listener is registered, so onPlayerMove never runs while
        // regionsConfig is still null.
        loadRegionsConfig();

        // Регистрация событий
        getServer().getPluginManager().registerEvents(this, this);

        // getCommand returns null when the command is not declared in plugin.yml, so calling
        // setExecutor on it directly would throw.
        if (getCommand("donts") != null) {
            getCommand("donts").setExecutor(new DontsCommandExecutor());
        } else {
            getLogger().severe("Failed to register command 'donts'. Check your plugin.yml.");
            getServer().getPluginManager().disablePlugin(this);
        }

        getLogger().info(ColorUtil.color("&#FF0000Dont&r&7Stay&r &bv1.0.1&r &#09ff00 включен!&r"));
    }

    @Override
    public void onDisable() {
        // Сохраняем конфигурации перед выключением
        saveRegionsConfig();
        // Writes the in-memory regions back to regions.yml.
        getLogger().info(ColorUtil.color("&#FF0000Dont&r&7Stay&r &bv1.0.1&r &#ff0000выключен!&r"));
    }

    /**
     * On first start, the bundled regions.yml is copied into the data folder and then parsed; each
     * call replaces regionsConfig with a fresh object read from disk.
     */
    private void loadRegionsConfig() {
        regionsFile = new File(getDataFolder(), "regions.yml");
        if (!regionsFile.exists()) {
            regionsFile.getParentFile().mkdirs();
            saveResource("regions.yml", false);
        }
        regionsConfig = YamlConfiguration.loadConfiguration(regionsFile);
    }

    /**
     * On an IOException, the trace is printed and the in-memory regions are kept, so the change is
     * still in effect and will be written on the next successful save.
     */
    private void saveRegionsConfig() {
        try {
            regionsConfig.save(regionsFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a text from config.yml and converts its colour codes; a missing key yields an empty
     * string, so the replace calls made by the callers never run on null.
     */
    private String getMessage(String key) {
        String message = getConfig().getString(key);
        return message != null ? ColorUtil.color(message) : "";
    }

    /**
     * Dispatches on the first argument, ignoring case; each subcommand checks its own
     * dontstay.<name> permission first, and all of them share the plugin's selection maps and
     * regionsConfig.
     */
    public class DontsCommandExecutor implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Selections and region lookups depend on a player's location, so the console and
            // other senders are refused.
            if (!(sender instanceof Player)) {
                sender.sendMessage(getMessage("messages.onlyPlayerCan"));
                return true;
            }

            Player player = (Player) sender;
            UUID playerId = player.getUniqueId();

            // A bare /donts is handled as help, which also keeps args[0] from being read on an
            // empty array below.
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
                if (!player.hasPermission("dontstay.help")) {
                    player.sendMessage(getMessage("messages.noPermission"));
                    return true;
                }
                player.sendMessage(getMessage("messages.help"));
                return true;
            }

            if (args[0].equalsIgnoreCase("pos1")) {
                if (!player.hasPermission("dontstay.pos1")) {
                    player.sendMessage(getMessage("messages.noPermission"));
                    return true;
                }
                // Setting pos1 again overwrites both the corner and its recorded world.
                pos1.put(playerId, player.getLocation());
                selectedWorlds.put(playerId, player.getWorld()); // Запомнить мир
                player.sendMessage(getMessage("messages.pos1Set"));
                return true;
            }

            if (args[0].equalsIgnoreCase("pos2")) {
                if (!player.hasPermission("dontstay.pos2")) {
                    player.sendMessage(getMessage("messages.noPermission"));
                    return true;
                }

                // If pos1 was taken in world A and the player runs pos2 in world B, pos1 and its
                // world are discarded and the player must start again; pos2 itself is left
                // unchanged.
                if (selectedWorlds.containsKey(playerId)) {
                    World world = selectedWorlds.get(playerId);
                    if (!world.equals(player.getWorld())) {
                        player.sendMessage(getMessage("messages.differentWorld"));
                        pos1.remove(playerId);
                        selectedWorlds.remove(playerId);
                        return true;
                    }
                }

                // pos2 can be set before pos1; in that order the world check above is skipped.
                pos2.put(playerId, player.getLocation());
                player.sendMessage(getMessage("messages.pos2Set"));
                return true;
            }
            if (args[0].equalsIgnoreCase("claim")) {
                if (!player.hasPermission("dontstay.claim")) {
                    player.sendMessage(getMessage("messages.noPermission"));
                    return true;
                }
                // Exactly one region name is accepted, so extra words are rejected, and so is a
                // period, which would split the name into nested sections.
                if (args.length != 2 || args[1].contains(".")) {
                    player.sendMessage(getMessage("messages.missingRegionName"));
                    return true;
                }
                // Both corners must exist; the order in which they were set does not matter.
                if (!pos1.containsKey(playerId) || !pos2.containsKey(playerId)) {
                    player.sendMessage(getMessage("messages.setBothPositions"));
                    return true;
                }
                String regionName = args[1];
                Location loc1 = pos1.get(playerId);
                Location loc2 = pos2.get(playerId);
                // pos1 set after pos2 was not checked against pos2's world, so both are compared.
                if (!loc1.getWorld().equals(loc2.getWorld())) {
                    player.sendMessage(getMessage("messages.differentWorld"));
                    pos1.remove(playerId);
                    selectedWorlds.remove(playerId);
                    return true;
                }
                // Stored as plain text in the server's default time zone.
                String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                // Сохранение данных о создании
                regionsConfig.set("regions." + regionName + ".world", loc1.getWorld().getName());
                // Locations are stored as serialized Location objects, which is why readers cast
                // the result of get back to Location.
                regionsConfig.set("regions." + regionName + ".pos1", loc1);
                regionsConfig.set("regions." + regionName + ".pos2", loc2);
                regionsConfig.set("regions." + regionName + ".creator", player.getName());
                regionsConfig.set("regions." + regionName + ".created", currentTime);
                saveRegionsConfig();

                player.sendMessage(getMessage("messages.regionClaimed").replace("{name}", regionName));
                // The selection is cleared, so the next claim needs two fresh corners.
                pos1.remove(playerId);
                pos2.remove(playerId);
                selectedWorlds.remove(playerId);
                return true;
            }

            if (args[0].equalsIgnoreCase("remove")) {
                if (!player.hasPermission("dontstay.remove")) {
                    player.sendMessage(getMessage("messages.noPermission"));
                    return true;
                }
                if (args.length != 2) {
                    player.sendMessage(getMessage("messages.missingRegionName"));
                    return true;
                }
                String regionName = args[1];
                // The period check matches the claim rule, so a dotted name cannot reach a nested
                // path such as a region's own pos1 key.
                if (!regionName.contains(".") && regionsConfig.contains("regions." + regionName)) {
                    // Setting a path to null removes the whole region section.
                    regionsConfig.set("regions." + regionName, null); // Удаляем регион
                    saveRegionsConfig(); // Сохраняем изменения
                    player.sendMessage(getMessage("messages.regionRemoved").replace("{name}", regionName));
                } else {
                    player.sendMessage(getMessage("messages.regionNotFound").replace("{name}", regionName));
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("list")) {
                if (!player.hasPermission("dontstay.list")) {
                    player.sendMessage(getMessage("messages.noPermission"));
                    return true;
                }
                player.sendMessage(getMessage("messages.regionListHeader"));

                if (regionsConfig.contains("regions")) {
                    // getKeys(false) returns only the top-level region names, not their world,
                    // pos1 and other fields.
                    for (String regionName : regionsConfig.getConfigurationSection("regions").getKeys(false)) {
                        player.sendMessage(getMessage("messages.regionListItem").replace("{name}", regionName));
                    }
                } else {
                    player.sendMessage(getMessage("messages.noRegions"));
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("info")) {
                if (!player.hasPermission("dontstay.info")) {
                    player.sendMessage(getMessage("messages.noPermission"));
                    return true;
                }

                // Если регион не указан, ищем регион, в котором стоит игрок
                if (args.length == 1) {
                    boolean found = false;
                    Location playerLocation = player.getLocation();
                    if (regionsConfig.contains("regions")) {
                        for (String region : regionsConfig.getConfigurationSection("regions").getKeys(false)) {
                            String worldName = regionsConfig.getString("regions." + region + ".world");
                            if (!player.getWorld().getName().equals(worldName)) {
                                continue;
                            }
                            Location pos1 = (Location) regionsConfig.get("regions." + region + ".pos1");
                            Location pos2 = (Location) regionsConfig.get("regions." + region + ".pos2");
                            if (isInRegion(playerLocation, pos1, pos2)) {
                                sendRegionInfo(player, region);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        player.sendMessage(getMessage("messages.notInRegion"));
                    }
                } else if (args.length == 2) {
                    String regionName = args[1];
                    if (!regionName.contains(".") && regionsConfig.contains("regions." + regionName)) {
                        sendRegionInfo(player, regionName);
                    } else {
                        player.sendMessage(getMessage("messages.regionNotFound").replace("{name}", regionName));
                    }
                } else {
                    // Three or more arguments are rejected here instead of being ignored.
                    player.sendMessage(getMessage("messages.invalidCommand"));
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("reload")) {
                if (!player.hasPermission("dontstay.reload")) {
                    player.sendMessage(getMessage("messages.noPermission"));
                    return true;
                }
                // reloadConfig rereads config.yml, so edited message texts take effect without a
                // restart.
                reloadConfig(); // Перезагружаем конфигурацию
                loadRegionsConfig(); // Перезагружаем регионы
                player.sendMessage(getMessage("messages.configReloaded"));
                return true;
            }

            player.sendMessage(getMessage("messages.invalidCommand"));
            // Returning false lets Bukkit also send the usage text from plugin.yml.
            return false;
        }

        /**
         * Prints the stored fields with fixed colours and Russian labels rather than message texts
         * from config.yml.
         */
        private void sendRegionInfo(Player player, String region) {
            String worldName = regionsConfig.getString("regions." + region + ".world");
            Location pos1 = (Location) regionsConfig.get("regions." + region + ".pos1");
            Location pos2 = (Location) regionsConfig.get("regions." + region + ".pos2");
            String creator = regionsConfig.getString("regions." + region + ".creator");
            String created = regionsConfig.getString("regions." + region + ".created");

            player.sendMessage(ChatColor.GOLD + "Регион: " + ChatColor.YELLOW + region);
            player.sendMessage(ChatColor.GOLD + "Мир: " + ChatColor.YELLOW + worldName);
            player.sendMessage(ChatColor.GOLD + "Первая точка: " + ChatColor.YELLOW + formatLocation(pos1));
            player.sendMessage(ChatColor.GOLD + "Вторая точка: " + ChatColor.YELLOW + formatLocation(pos2));
            player.sendMessage(ChatColor.GOLD + "Создатель: " + ChatColor.YELLOW + creator);
            player.sendMessage(ChatColor.GOLD + "Дата создания: " + ChatColor.YELLOW + created);
            player.sendMessage(ChatColor.GOLD + "Эти сообщения можно будет настраивать в будущих версиях DontStay");
        }

        /**
         * Coordinates are printed as raw doubles, for example "X: 10.5, Y: 64.0, Z: -3.2", with no
         * rounding.
         */
        private String formatLocation(Location loc) {
            return "X: " + loc.getX() + ", Y: " + loc.getY() + ", Z: " + loc.getZ();
        }
    }

    /**
     * Runs for every movement of every player and walks all stored regions each time, so its cost
     * grows with the number of regions.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location to = event.getTo();

        // Guards against an event with no destination, because the check below is made against
        // where the player is moving to.
        if (to == null) return;

        if (regionsConfig.contains("regions")) {
            for (String region : regionsConfig.getConfigurationSection("regions").getKeys(false)) {
                String worldName = regionsConfig.getString("regions." + region + ".world");

                // The world name is compared first, which skips regions in other worlds before
                // their Locations are read.
                if (!player.getWorld().getName().equals(worldName)) {
                    continue;
                }

                Location pos1 = (Location) regionsConfig.get("regions." + region + ".pos1");
                Location pos2 = (Location) regionsConfig.get("regions." + region + ".pos2");

                if (isInRegion(to, pos1, pos2)) {
                    // The return leaves the whole handler, so a sprinting or bypassing player is
                    // not checked against any later region either.
                    if (player.isSprinting() || player.hasPermission("dontstay.bypass")) {
                        return;
                    } else {
                        player.sendMessage(getMessage("messages.standingMessage"));
                        // The loop keeps going after a kill, so a player inside two overlapping
                        // regions gets the message twice.
                        player.setHealth(0);
                    }
                }
            }
        }
    }

    /**
     * Tests an inclusive box whose corners may be given in any order. With pos1 (10, 64, -5) and
     * pos2 (0, 70, 5), the box spans x 0 to 10, y 64 to 70 and z -5 to 5. A location at (10, 64,
     * 0) is inside because the bounds are inclusive, while x 10.3 is outside because the exact
     * standing coordinates are compared, not block edges.
     */
    private boolean isInRegion(Location loc, Location pos1, Location pos2) {
        double x1 = Math.min(pos1.getX(), pos2.getX());
        double x2 = Math.max(pos1.getX(), pos2.getX());
        double y1 = Math.min(pos1.getY(), pos2.getY());
        double y2 = Math.max(pos1.getY(), pos2.getY());
        double z1 = Math.min(pos1.getZ(), pos2.getZ());
        double z2 = Math.max(pos1.getZ(), pos2.getZ());

        return loc.getX() >= x1 && loc.getX() <= x2 &&
                loc.getY() >= y1 && loc.getY() <= y2 &&
                loc.getZ() >= z1 && loc.getZ() <= z2;
    }
}
