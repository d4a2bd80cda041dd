/*
 * Stand-in for android.util.Log, whose logger is native on Android: each message is one line
 * "<level>/<tag>: <message>" on stderr, followed by the stack trace of a throwable if one is given.
 */
package android.util;

public final class Log {
    private Log() {
    }

    private static int println(char level, String tag, String msg, Throwable tr) {
        String line = level + "/" + tag + ": " + msg;
        System.err.println(line);
        if (tr != null) {
            tr.printStackTrace(System.err);
        }
        return line.length();
    }

    public static int i(String tag, String msg) {
        return println('I', tag, msg, null);
    }

    public static int w(String tag, String msg) {
        return println('W', tag, msg, null);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return println('W', tag, msg, tr);
    }
}
