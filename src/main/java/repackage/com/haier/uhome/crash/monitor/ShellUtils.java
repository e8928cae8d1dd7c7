/*
 * Runs one command string through an sh or su shell and collects what it prints along with its
 * exit code. The command goes to the shell's stdin followed by exit. Output is read line by line,
 * with line breaks dropped, before waiting for the process. Any exception is logged and still
 * yields a CommandResult that holds whatever text was read.
 */
package repackage.com.haier.uhome.crash.monitor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * 执行 shell 命令
 */
final class ShellUtils {

    static final class CommandResult {
        final int result;
        final String successMsg;
        final String errorMsg;

        CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    static CommandResult execCommand(String command, boolean isRoot) {
        Process process = null;
        StringBuilder success = new StringBuilder();
        StringBuilder error = new StringBuilder();
        // Stays -1 when starting, writing, reading or waiting fails, which sets a failed run apart
        // from a real exit code of 0 to 255.
        int result = -1;
        try {
            // stderr goes into stdout, which is read to its end before waiting for the exit, so a
            // full pipe never blocks the command.
            process = new ProcessBuilder(isRoot ? "su" : "sh").redirectErrorStream(true).start();
            try (DataOutputStream os = new DataOutputStream(process.getOutputStream())) {
                os.write(command.getBytes());
                // The trailing exit ends the shell after the command, so the shell's output
                // reaches its end and the read loops below can finish.
                os.writeBytes("\nexit\n");
                os.flush();
            }
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                 BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line;
                while ((line = out.readLine()) != null) {
                    success.append(line);
                }
                while ((line = err.readLine()) != null) {
                    error.append(line);
                }
            }
            // Waiting only after both streams are drained means the exit code is read from a shell
            // that has already closed its output.
            result = process.waitFor();
        } catch (Exception e) {
            CrashLog.warn("ShellUtils", "execCommand error", e);
        } finally {
            if (process != null) {
                // Runs after failures too, so no shell process outlives the call.
                process.destroy();
            }
        }
        return new CommandResult(result, success.toString(), error.toString());
    }
}
