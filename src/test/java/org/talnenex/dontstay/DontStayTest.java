/*
 * Runs the DontStay plug-in end to end. Before each test a new Server is built over a JUnit
 * temporary folder; it reads plugin.yml through the test class loader and enables the plug-in. The
 * tests then dispatch donts command lines as the player or the console and compare the messages
 * that sender collected. Expected texts come from the plug-in's own config.yml through ColorUtil,
 * with {name} filled in, so the assertions follow edits to that file. Moves go through
 * Server.move, which calls the plug-in's move handlers before placing the player, and the player's
 * health shows whether a move killed.
 */
package org.talnenex.dontstay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs DontStay in the stand-in server over a temporary server folder, as a player or the console.
 */
class DontStayTest {
    /**
     * JUnit gives each test a new empty folder, so files one test writes never reach another.
     */
    @TempDir
    File folder;
    File data;
    Server server;
    JavaPlugin plugin;
    /**
     * The player is an op, so every permission not put in its map is granted; a test denies a node
     * by putting false for it.
     */
    Player player = new Player("Steve", at("world", 0, 64, 0), true);

    @BeforeEach
    void start() throws Exception {
        // Server.load makes plugins/<name from plugin.yml> the data folder, so this path must
        // match it for the file checks to look in the right place.
        data = new File(folder, "plugins/DontStay");
        server = new Server(folder);
        // Loading also enables the plug-in, so calling start() again after server.stop() acts as a
        // restart over the same folder.
        plugin = server.load(getClass().getClassLoader());
    }

    static Location at(String world, double x, double y, double z) {
        return new Location(new World(world), x, y, z);
    }

    /**
     * The sender's list is cleared first, so it holds only this command's replies; it is the live
     * list and the next run clears it, hence List.copyOf wherever a reply must be kept.
     */
    List<String> run(CommandSender sender, String line) {
        sender.received.clear();
        server.dispatch(sender, line);
        return sender.received;
    }

    /**
     * Colours first and substitutes after, so the name itself is never colour-translated;
     * message("regionClaimed", "spawn") puts spawn where {name} stands.
     */
    String message(String key, String name) {
        return ColorUtil.color(plugin.getConfig().getString("messages." + key)).replace("{name}", name);
    }

    String message(String key) {
        return message(key, "");
    }

    /**
     * Moves the player onto each corner before pos1 and pos2 and leaves the player at corner2;
     * only the claim replies are returned.
     */
    List<String> claim(String name, Location corner1, Location corner2) {
        player.location = corner1;
        run(player, "donts pos1");
        player.location = corner2;
        run(player, "donts pos2");
        return run(player, "donts claim " + name);
    }

    @Test
    void enableCopiesTheFilesAndRegionsSurviveARestart() throws Exception {
        assertTrue(new File(data, "config.yml").isFile() && new File(data, "regions.yml").isFile());
        claim("spawn", at("world", 0, 64, 0), at("world", 10, 70, 10));
        List<String> info = List.copyOf(run(player, "donts info spawn"));
        // The new Server reads only what the plug-in wrote to the folder, so the list and info
        // after the restart must come from regions.yml.
        server.stop();
        start();
        assertEquals(List.of(message("regionListHeader"), message("regionListItem", "spawn")), run(player, "donts list"));
        assertEquals(info, run(player, "donts info spawn"));
    }

    @Test
    void helpAnswersWithOrWithoutTheWord() {
        assertEquals(List.of(message("help")), run(player, "donts"));
        assertEquals(List.of(message("help")), run(player, "donts help"));
    }

    @Test
    void claimSavesTheSelectionAndClearsIt() {
        assertEquals(List.of(message("regionClaimed", "spawn")), claim("spawn", at("world", 0, 64, 0), at("world", 10, 70, 10)));
        YamlConfiguration regions = YamlConfiguration.loadConfiguration(new File(data, "regions.yml"));
        assertEquals("world", regions.getString("regions.spawn.world"));
        assertEquals(at("world", 0, 64, 0), regions.get("regions.spawn.pos1"));
        assertEquals(at("world", 10, 70, 10), regions.get("regions.spawn.pos2"));
        assertEquals("Steve", regions.getString("regions.spawn.creator"));
        assertTrue(regions.getString("regions.spawn.created").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A second claim without new corners asks for both positions, so the claim must have
        // dropped the selection.
        assertEquals(List.of(message("setBothPositions")), run(player, "donts claim other"));
    }

    @Test
    void claimNeedsBothCornersInOneWorldAndOneName() {
        run(player, "donts pos1");
        // A pos2 in another world than pos1 is refused.
        player.location = at("nether", 5, 64, 5);
        assertEquals(List.of(message("differentWorld")), run(player, "donts pos2"));
        player.location = at("world", 5, 64, 5);
        assertEquals(List.of(message("pos2Set")), run(player, "donts pos2"));
        // Both points were last set in world, yet the test expects setBothPositions, so pos1 must
        // be gone once the other-world pos2 was refused; a fresh pos1 follows before the name
        // checks.
        assertEquals(List.of(message("setBothPositions")), run(player, "donts claim spawn"));
        run(player, "donts pos1");
        assertEquals(List.of(message("missingRegionName")), run(player, "donts claim"));
        // Two words are refused like none, so exactly one name is accepted.
        assertEquals(List.of(message("missingRegionName")), run(player, "donts claim a b"));
    }

    @Test
    void removeDeletesTheRegionOrFindsNone() {
        claim("spawn", at("world", 0, 64, 0), at("world", 10, 70, 10));
        assertEquals(List.of(message("regionRemoved", "spawn")), run(player, "donts remove spawn"));
        assertEquals(List.of(message("regionListHeader")), run(player, "donts list"));
        assertEquals(List.of(message("regionNotFound", "spawn")), run(player, "donts remove spawn"));
    }

    @Test
    void listShowsEachRegionOrNoRegions() {
        assertEquals(List.of(message("regionListHeader"), message("noRegions")), run(player, "donts list"));
        claim("a", at("world", 0, 64, 0), at("world", 1, 64, 1));
        claim("b", at("world", 5, 64, 5), at("world", 6, 64, 6));
        // The expected order is the claim order, a before b.
        assertEquals(List.of(message("regionListHeader"), message("regionListItem", "a"), message("regionListItem", "b")),
                run(player, "donts list"));
    }

    @Test
    void infoShowsTheNamedRegionOrTheOneStoodIn() {
        claim("spawn", at("world", 0, 64, 0), at("world", 10, 70, 10));
        List<String> info = List.copyOf(run(player, "donts info spawn"));
        // The first reply is left unchecked; doubles print with one decimal, so 0 shows as 0.0.
        assertEquals("§6Мир: §eworld", info.get(1));
        assertEquals("§6Первая точка: §eX: 0.0, Y: 64.0, Z: 0.0", info.get(2));
        assertEquals("§6Вторая точка: §eX: 10.0, Y: 70.0, Z: 10.0", info.get(3));
        assertEquals("§6Создатель: §eSteve", info.get(4));
        // Without a name, info uses the region the player stands in; claim left the player at
        // corner2 (10, 70, 10), inside spawn.
        assertEquals(info, run(player, "donts info"));
        // x 11 is one past the corner at x 10, so the player is outside spawn.
        player.location = at("world", 11, 64, 0);
        assertEquals(List.of(message("notInRegion")), run(player, "donts info"));
        assertEquals(List.of(message("regionNotFound", "nowhere")), run(player, "donts info nowhere"));
        assertEquals(List.of(message("invalidCommand")), run(player, "donts info spawn spawn"));
    }

    @Test
    void reloadRereadsBothFilesAndColoursMessages() throws Exception {
        claim("spawn", at("world", 0, 64, 0), at("world", 10, 70, 10));
        // Both files are overwritten in place, so reload must read them again; &#FF0000 becomes
        // §x§F§F§0§0§0§0 and &7 becomes §7.
        Files.writeString(new File(data, "config.yml").toPath(), "messages:\n  configReloaded: '&#FF0000&7Готово'\n  noRegions: нет\n");
        Files.writeString(new File(data, "regions.yml").toPath(), "");
        assertEquals(List.of("§x§F§F§0§0§0§0§7Готово"), run(player, "donts reload"));
        // The rewritten config.yml has no regionListHeader, and the header line is expected as an
        // empty string, followed by the new noRegions text for the emptied regions.yml.
        assertEquals(List.of("", "нет"), run(player, "donts list"));
    }

    @Test
    void refusesTheConsoleTheUnpermittedAndUnknownSubcommands() {
        assertEquals(List.of(message("onlyPlayerCan")), run(server.console, "donts list"));
        // A false entry overrides the op default for this one node only.
        player.permissions.put("dontstay.list", false);
        assertEquals(List.of(message("noPermission")), run(player, "donts list"));
        // An unknown subcommand gets invalidCommand plus a usage line naming all eight
        // subcommands.
        assertEquals(List.of(message("invalidCommand"), "/donts <help|pos1|pos2|claim|remove|list|info|reload>"),
                run(player, "donts fly"));
    }

    @Test
    void standingStillInARegionKills() throws Exception {
        // The corners are given in mixed order (x 10 then 2, y 60 then 70), so the region must
        // span x 2 to 10, y 60 to 70 and z 0 to 10 whichever corner came first.
        claim("pit", at("world", 10, 60, 0), at("world", 2, 70, 10));
        player.permissions.put("dontstay.bypass", false);
        // Moves send no reply through run, so the list is cleared by hand to count only what the
        // moves send.
        player.received.clear();
        server.move(player, at("world", 10.5, 65, 5));
        player.sprinting = true;
        server.move(player, at("world", 5, 65, 5));
        player.sprinting = false;
        player.permissions.put("dontstay.bypass", true);
        server.move(player, at("world", 5, 65, 5));
        assertEquals(20, player.health);
        player.location = at("nether", 5, 65, 5);
        server.move(player, at("nether", 5, 65, 5));
        assertEquals(20, player.health);
        player.location = at("world", 5, 65, 5);
        player.permissions.put("dontstay.bypass", false);
        // Only this move is expected to kill. It ends at x 10.0, on the region's edge, with no
        // sprint and no bypass. Each earlier move lacked one of these: x 10.5 lies outside, then
        // sprinting, then the bypass, then another world.
        server.move(player, at("world", 10.0, 65, 5));
        assertEquals(List.of(message("standingMessage")), player.received);
        assertEquals(0, player.health);
    }
}
