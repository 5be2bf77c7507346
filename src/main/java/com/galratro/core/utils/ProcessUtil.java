package com.galratro.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Runs a command and collects what it prints.
 */
public class ProcessUtil {

    public static ProcessRunner buildProcessRunner() {
        return new ProcessRunner();
    }

    public static class ProcessRunner {

        /**
         * Runs the command (program and arguments), waits for it to end and returns its output
         * (standard error merged into standard output).
         */
        public Result runCMD(List<String> command) throws Exception {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            process.waitFor();
            return new Result(out.toString("UTF-8"));
        }
    }

    public static class Result {
        private final String output;

        public Result(String output) {
            this.output = output;
        }

        /**
         * The command's output.
         */
        @Override
        public String toString() {
            return output;
        }
    }
}
