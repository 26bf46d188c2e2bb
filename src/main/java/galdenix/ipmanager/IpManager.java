/*
 * Records each player join as a timestamped line in a per-player text file inside the plugin's
 * data folder. It also keeps an in-memory list of who is online under which address. On join, the
 * line is appended first. The joining IP is then compared with every listed entry, so ops are told
 * about a shared address. Only after that is the player added, so the newcomer is not matched
 * against their own new entry. Quit removes the same 'name:ip:port' string, so both handlers must
 * build it identically.
 */
package galdenix.ipmanager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class IpManager extends JavaPlugin implements Listener {

    public Logger log = Logger.getLogger("Minecraft");
    public ArrayList<String> iplist = new ArrayList<String>();
    /**
     * The fixed widths matter: the last-login command cuts the date as the first 10 characters and
     * the time from index 11, after the '|'.
     */
    public DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy|HH:mm:ss");
    public Date date = new Date();

    public void onDisable() {
        System.out.println("§a[" + this.getName() + "]" + "Is Now Disabled.");
    }

    public void onEnable() {
        PluginManager pm = this.getServer().getPluginManager();
        this.getCommand("gci").setExecutor(new MyPluginCommandExecutor(this));
        this.getCommand("gll").setExecutor(new MyPluginCommandExecutor(this));
        this.getCommand("gcipurge").setExecutor(new MyPluginCommandExecutor(this));
        pm.registerEvents(this, this);
        System.out.println("§a[" + this.getName() + "]" + "Is Now Enabled.");
        if (!this.getDataFolder().exists()) {
            this.getDataFolder().mkdirs();
        }

    }

    @EventHandler
    public void onplayerjoin(PlayerJoinEvent event) throws IOException {
        String pn = event.getPlayer().getName();
        String pi = event.getPlayer().getAddress().toString().replaceAll("/", "");
        File pf = new File(this.getDataFolder(), pn + ".txt");
        BufferedWriter bw = new BufferedWriter(new FileWriter(pf, true));
        if (!pf.exists()) {
            pf.createNewFile();
            // Every entry is written after a line break, so the file begins with an empty line and
            // its last line has no trailing newline, which is the line tail reads back.
            bw.newLine();
            bw.append("[" + this.dateFormat.format(new Date()) + "]" + pn + ":" + pi);
        } else {
        bw.newLine();
        bw.append("[" + this.dateFormat.format(new Date()) + "]" + pn + ":" + pi);
        }
        bw.close();
        for (String s : this.iplist) {
        String ip = s.split(":")[1];
        String name = s.split(":")[0];
        // Only the IP part is compared, so two players on one address with different ports still
        // match.
        if (ip.equals(pi.split(":")[0])) {        
             Player[] players = this.getServer().getOnlinePlayers();
             for(Player player : players) {
             if (player.isOp()) {
            player.sendMessage("§a[" + this.getName() + "] §f" + pn + " §aHas The Same Ip As §f" + name + "§a.");
                 }
              }
           }
        }
        this.iplist.add(pn + ":" + pi);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        String pn = event.getPlayer().getName();
        String pi = event.getPlayer().getAddress().toString().replaceAll("/", "");
        this.iplist.remove(pn + ":" + pi);
    }

    String readFileAsString(String filePath) throws java.io.IOException {
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        // Reads in chunks of up to 1024 characters until read reports -1 at end of file.
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }
}
