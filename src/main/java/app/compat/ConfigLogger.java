package app.compat;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Messages of the configuration checks; hands on to ConsoleLog.
 */
public class ConfigLogger
{
    public static void info(String message)
    {
        ConsoleLog.info(message);
    }

    public static void error(String message)
    {
        ConsoleLog.error(message);
    }

    public static void send(CommandSender sender, String message)
    {
        ConsoleLog.send(sender, message);
    }

    /**
     * The sender may be null or the console: the message is logged, and a player gets it too.
     */
    public static void status(CommandSender sender, String message)
    {
        // A console or other non-player sender gets nothing directly; the message only reaches the
        // log.
        ConsoleLog.sendTo(sender instanceof Player ? (Player) sender : null, message);
    }
}
