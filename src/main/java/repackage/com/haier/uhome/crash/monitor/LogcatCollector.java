/*
 * Gathers the current process's recent logcat output as text. collectLogcat visits the main,
 * system and events buffers in that order, each only when its count is positive, and appendLogcat
 * runs a one-shot logcat for one buffer, writes a header echoing the command, then copies each
 * output line.
 */
package repackage.com.haier.uhome.crash.monitor;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogcatCollector {
    /**
     * Each count is the number of trailing lines kept from that buffer; main keeps debug and up,
     * system warnings and up, events info and up. collectLogcat(pid, 200, 50, 0) reads two buffers
     * and skips events.
     */
    public static String collectLogcat(int pid, int main, int system, int events) {
        StringBuilder stringBuilder = new StringBuilder().append("logcat:\n");
        if (main > 0) {
            appendLogcat(pid, stringBuilder, "main", main, 'D');
        }
        if (system > 0) {
            appendLogcat(pid, stringBuilder, "system", system, 'W');
        }
        if (events > 0) {
            appendLogcat(pid, stringBuilder, "events", events, 'I');
        }
        return stringBuilder.append("\n").toString();
    }

    private static void appendLogcat(int pid, StringBuilder stringBuilder, String buffer, int num, char log_level) {
        BufferedReader bufferedReader = null;
        Process exec = null;
        ArrayList<String> commands = new ArrayList<>();
        commands.add("/system/bin/logcat");
        commands.add("-b");
        commands.add(buffer);
        commands.add("-d");
        commands.add("-v");
        commands.add("threadtime");
        commands.add("-t");
        commands.add(Integer.toString(num));
        commands.add("--pid");
        commands.add(Integer.toString(pid));
        // "*:D" sets the minimum priority for every tag; -d dumps and exits rather than streaming,
        // so readLine reaches end of stream; --pid keeps only the given process.
        commands.add("*:" + log_level);
        Object[] arr = commands.toArray();
        String commandString = " " + Integer.toString(pid) + " ";
        stringBuilder.append("--------- tail end of log ").append(buffer).append(" (").append(TextUtils.join(" ", arr)).append(")\n");
        try {
            exec = new ProcessBuilder().command(commands).start();
            bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (Exception e) {
           // A failed start or read is logged; the header and any lines already read stay in the
           // builder.
           CrashLog.error("LogcatUtil", "Util run logcat command failed", e);
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                }
            }
            if (null != exec) {
                // destroy runs in finally, so the logcat process is ended even after a read
                // failure.
                exec.destroy();
            }
        }
    }
}
