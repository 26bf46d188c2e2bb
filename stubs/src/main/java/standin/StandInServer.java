// Stand-in for a Minecraft server, not the real one: loads one plug-in, runs a console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

    private final File folder;
    private final PrintStream out;
    private final Map<String, Player> online = new LinkedHashMap<String, Player>();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(new File("."), System.out).run(new File(args[0]), new InputStreamReader(System.in));
    }

    public void run(File jar, Reader console) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        for (Map.Entry<String, Map> e : ((Map<String, Map>) yml.get("commands")).entrySet()) {
            this.commands.put(e.getKey(), new PluginCommand(e.getKey(), (String) e.getValue().get("usage")));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(this.folder, "plugins/" + name), this.commands);
        plugin.onEnable();
        BufferedReader reader = new BufferedReader(console);
        String line;
        while ((line = reader.readLine()) != null && !line.trim().equals("stop")) {
            try {
                this.handle(line.trim().split("\\s+"));
            } catch (Exception e) {
                e.printStackTrace(this.out);
            }
        }
        plugin.onDisable();
    }

    private void handle(String[] w) throws Exception {
        if (w[0].equals("join") && w.length >= 3) {
            int colon = w[2].lastIndexOf(':');
            Player p = new OnlinePlayer(w[1], new InetSocketAddress(InetAddress.getByName(w[2].substring(0, colon)),
                    Integer.parseInt(w[2].substring(colon + 1))), w.length > 3 && w[3].equals("op"));
            this.online.put(w[1], p);
            this.fire(new PlayerJoinEvent(p));
        } else if (w[0].equals("quit") && this.online.containsKey(w[1])) {
            this.fire(new PlayerQuitEvent(this.online.get(w[1])));
            this.online.remove(w[1]);
        } else {
            Player p = this.online.get(w[0]);
            PluginCommand cmd = w.length > 1 && w[1].startsWith("/") ? this.commands.get(w[1].substring(1)) : null;
            if (p == null) {
                this.out.println("Unknown player or command: " + String.join(" ", w));
            } else if (cmd == null) {
                this.out.println("Unknown command: " + String.join(" ", w));
            } else if (!cmd.getExecutor().onCommand(p, cmd, cmd.getName(), Arrays.copyOfRange(w, 2, w.length))) {
                // The usage text is sent unchanged as one message; Bukkit replaces <command> with
                // the label and sends each line separately.
                p.sendMessage(cmd.getUsage());
            }
        }
    }

    private void fire(Object event) throws Exception {
        for (Listener l : this.listeners) {
            for (Method m : l.getClass().getMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
                    m.invoke(l, event);
                }
            }
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    /**
     * The plugin argument is ignored and handlers run in registration order; Bukkit also records
     * the owning plug-in and orders handlers by EventPriority.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        this.listeners.add(listener);
    }

    public Player[] getOnlinePlayers() {
        return this.online.values().toArray(new Player[0]);
    }

    /**
     * Exact, case-sensitive match only; Bukkit's getPlayer also falls back to a case-insensitive
     * name prefix.
     */
    public Player getPlayer(String name) {
        return this.online.get(name);
    }

    private class OnlinePlayer implements Player {

        private final String name;
        private final InetSocketAddress address;
        private final boolean op;

        OnlinePlayer(String name, InetSocketAddress address, boolean op) {
            this.name = name;
            this.address = address;
            this.op = op;
        }

        public String getName() {
            return this.name;
        }

        public String getDisplayName() {
            return this.name;
        }

        public InetSocketAddress getAddress() {
            return this.address;
        }

        public boolean isOp() {
            return this.op;
        }

        public void sendMessage(String message) {
            // Messages become output lines prefixed with the player's name, with colour codes left
            // in the text, unlike Bukkit, which delivers them to the player's client.
            StandInServer.this.out.println(this.name + ": " + message);
        }
    }
}
