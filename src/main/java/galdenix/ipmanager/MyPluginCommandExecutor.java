/*
 * Handles three commands against the per-player log files the join handler writes. gll reports the
 * last login time, gci reports a player's IP and port, and gcipurge deletes every file in the data
 * folder. Player names from the arguments become file names, and each lookup first checks that the
 * resolved path stays inside the data folder. Both lookups read only the final log line via tail
 * and split it by its '[stamp]name:ip:port' layout, so any change to that format on the join side
 * must be matched here.
 */
package galdenix.ipmanager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MyPluginCommandExecutor implements CommandExecutor {

    private IpManager plugin;

    public MyPluginCommandExecutor(IpManager plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Routing is by prefix; gcipurge also starts with gci, so it is picked out inside that
        // branch.
        if (cmd.getName().startsWith("gll")) {
            // Returning false makes the server show the command's usage text.
            if (args.length == 0) {
                return false;
            }
            String pn = args[0];
            File pf = new File(this.plugin.getDataFolder(), pn + ".txt");
            if (!isInDataFolder(pf) || pf.exists() == false) {
                sender.sendMessage("§a[" + plugin.getName() + "] Cant Find §f" + pn + "§a's Ip.");
                return true;
            }
            try {
                // For a last line '[MM/dd/yyyy|HH:mm:ss]name:ip:port', the text before ']' without
                // '[' is the stamp: characters 0–9 are the date, index 10 is '|', and everything
                // from 11 on is the time.
                String timestamp = this.tail(pf).split("]")[0].replace("[", "");  
                String date = timestamp.substring(0, 10);
                String time = timestamp.substring(11, timestamp.length());
                sender.sendMessage("§a[" + plugin.getName() + "] §f" + pn + " §aLast Logged In On §f" + date + "§a At §f" + time + "§a.");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        if (cmd.getName().startsWith("gci")) {
            if (cmd.getName().equals("gcipurge")) {
            // An empty child name refers to the data folder itself.
            File folder = new File(this.plugin.getDataFolder(), "");
            deleteFilesInFolder(folder);
            sender.sendMessage("§a[" + this.plugin.getName() + "] All Ip Logs Deleted.");
            return true;   
            }
            if (args.length == 0) {
                return false;
            }
            Player target = this.plugin.getServer().getPlayer(args[0]);
            String pn = args[0];
            File pf = new File(this.plugin.getDataFolder(), pn + ".txt");
            if (!(args[0] == null)) {
                // Non-op senders get no reply, yet the command still returns true, so no usage
                // text appears.
                if (sender.isOp()) {
                    if (!isInDataFolder(pf) || !pf.exists()) {
                        sender.sendMessage("§a[" + this.plugin.getName() + "] Cant Find §f" + pn + "§a's Ip.");
                    } else {
                        // An online target is answered from its live connection; the log is read
                        // only when getPlayer finds nobody.
                        if (target != null) {
                            if (target.isOp()) {
                                sender.sendMessage("§a[" + plugin.getName() + "] Cant Resolve An Op's Ip Sorry.");
                            } else {
                                sender.sendMessage("§a[" + this.plugin.getName() + "] Ip And Port For §f" + target.getDisplayName() + "§a: §f" + target.getAddress().toString().replaceAll("/", ""));
                            }
                        } else {
                            try {
                                // After ']' the line is 'name:ip:port', so split parts 1 and 2 are
                                // the IP and port; tail is called twice, reading the file twice.
                                String ip = this.tail(pf).split("]")[1].split(":")[1] + ":" + this.tail(pf).split("]")[1].split(":")[2];
                                sender.sendMessage("§a[" + this.plugin.getName() + "] Is Offline Searching Log's Instead.");
                                sender.sendMessage("§a[" + this.plugin.getName() + "] Latest Ip And Port For §f" + args[0] + "§a: §f" + ip);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    /**
     * Canonical paths resolve '..' and links, so a name like '../x' that leaves the data folder
     * fails the prefix test. The appended separator stops a sibling folder whose name merely
     * starts with the same text from passing. Any I/O error counts as outside.
     */
    private boolean isInDataFolder(File file) {
        try {
            String base = this.plugin.getDataFolder().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * File.delete removes a subdirectory only when it is empty, and failed deletions are ignored.
     */
    public void deleteFilesInFolder(File folder) {
        for (File fileEntry : folder.listFiles()) {
             fileEntry.delete();
        }
    }
    /**
     * Walks the file backwards one byte at a time from the end, collecting bytes until a line
     * break, then reverses them. A newline in the last position, or a carriage return just before
     * it, is skipped so a trailing line ending does not stop the scan immediately. An empty file
     * gives an empty string. Each byte is cast straight to char, so only single-byte text comes
     * back intact.
     */
    public String tail(File file) throws IOException {
        RandomAccessFile fileHandler = new RandomAccessFile(file, "r");
        try {
            long fileLength = file.length() - 1;
            StringBuilder sb = new StringBuilder();

            for (long filePointer = fileLength; filePointer != -1; filePointer--) {
                fileHandler.seek(filePointer);
                int readByte = fileHandler.readByte();

                if (readByte == 0xA) {
                    if (filePointer == fileLength) {
                        continue;
                    } else {
                        break;
                    }
                } else if (readByte == 0xD) {
                    if (filePointer == fileLength - 1) {
                        continue;
                    } else {
                        break;
                    }
                }

                sb.append((char) readByte);
            }

            String lastLine = sb.reverse().toString();
            return lastLine;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            fileHandler.close();
        }
    }
}
