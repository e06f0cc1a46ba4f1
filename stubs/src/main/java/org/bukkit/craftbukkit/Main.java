// Stand-in for the server launcher: starts the stand-in server in the current folder and reads console lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Main {
    public static void main(String[] args) throws Exception {
        String version = "v1_20_R3";
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--version")) {
                // Here the value picks the version to run; CraftBukkit's --version prints its
                // version and exits.
                version = args[i + 1];
            }
        }
        CraftServer server = CraftServer.start(new File("").getAbsoluteFile(), version, false);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            server.console(line);
        }
        server.shutdown();
        System.exit(0);
    }
}
