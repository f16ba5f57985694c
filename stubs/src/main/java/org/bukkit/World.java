// A plain stand-in for Bukkit's World: a world is its name.
package org.bukkit;

public record World(String getName) {
}
