/*
 * Sends caught exceptions to standard error through one shared instance, so every caller logs them
 * the same way.
 */
package valdetor.util;

/**
 * One shared logger for the exceptions that the controls catch.
 */
public class Debug {

    static Debug instance = new Debug();

    public static Debug getInstance()
    {
        return instance;
    }

    // Reports the exception with its stack trace on stderr
    public void log(Exception ex)
    {
        ex.printStackTrace();
    }
}
