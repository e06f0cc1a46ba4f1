package app.compat;

import dev.lone.itemsadder.Main;

import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Console log of the plug-in; lines reach the server console through the plug-in's logger.
 */
public class ConsoleLog
{
    public static void info(String message)
    {
        Main.getInstance().getLogger().info(message);
    }

    public static void log(String message)
    {
        info(message);
    }

    public static void warn(String message)
    {
        Main.getInstance().getLogger().warning(message);
    }

    public static void error(String message)
    {
        Main.getInstance().getLogger().severe(message);
    }

    public static void error(String message, Throwable throwable)
    {
        Main.getInstance().getLogger().log(Level.SEVERE, message, throwable);
    }

    public static void send(CommandSender sender, String message)
    {
        // This goes only to the sender and writes nothing to the log, unlike sendTo.
        sender.sendMessage(message);
    }

    /**
     * Logs the message and, when a player is given, sends it to the player too.
     */
    public static void sendTo(Player player, String message)
    {
        // The message is always logged at info level. When a player is given, the same text,
        // colour codes included, also goes to the player.
        info(message);
        if (player != null)
            player.sendMessage(message);
    }
}
