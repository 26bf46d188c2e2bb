// Bukkit API stand-in, not the real one.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    String getName();

    String getDisplayName();

    InetSocketAddress getAddress();
}
