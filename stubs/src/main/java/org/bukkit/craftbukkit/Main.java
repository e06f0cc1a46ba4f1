package org.bukkit.craftbukkit;

/** Stand-in for the server launcher. */
public class Main {
    public static void main(String[] args) {
    }
}
