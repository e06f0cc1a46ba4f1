// Stand-in for org.bukkit.command.Command: a named command with aliases, usage and permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String usageMessage;
    private String permission;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage;
        return this;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public boolean testPermission(CommandSender target) {
        // The permission is checked as one whole string, whereas Bukkit splits it on ';' and
        // accepts any one of the parts.
        if (permission == null || permission.isEmpty() || target.hasPermission(permission)) {
            return true;
        }
        target.sendMessage("\u00A7cI'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
        return false;
    }
}
