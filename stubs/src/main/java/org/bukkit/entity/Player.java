// A plain stand-in for Bukkit's Player: a command sender with a place, sprinting, permissions and health.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID uniqueId = UUID.randomUUID();
    private final boolean op;
    public final Map<String, Boolean> permissions = new HashMap<>();
    public Location location;
    public boolean sprinting;
    public double health = 20;

    public Player(String name, Location location, boolean op) {
        super(name);
        this.location = location;
        this.op = op;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    /**
     * Every node not in the map falls back to op status; defaults declared in plugin.yml, which
     * Bukkit honours, are ignored.
     */
    public boolean hasPermission(String node) {
        return permissions.getOrDefault(node, op);
    }

    public void setHealth(double health) {
        this.health = health;
        if (health <= 0) {
            System.out.println("[" + getName() + "] died");
        }
    }
}
