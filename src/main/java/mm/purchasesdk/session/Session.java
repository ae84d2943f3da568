/*
 * Holds one process-wide session whose key stays null until checkSession runs.
 */
package mm.purchasesdk.session;

import java.security.SecureRandom;

/**
 * The session with the MM server. Its key goes to the server in every signed request; the server
 * signs its answers and authorisation files with it.
 */
public class Session {
    public static class Info {
        public String key;
    }

    private static final Session session = new Session();
    public final Info info = new Info();

    public static Session getSession() {
        return session;
    }

    /** Makes the session key on first use. */
    public static int checkSession() {
        if (session.info.key == null) {
            // 16 random bytes written as two-digit lowercase hex make a 32-character key; once set
            // it is kept, and checkSession always returns 0.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder key = new StringBuilder();
            for (byte b : bytes) {
                key.append(String.format("%02x", b));
            }
            session.info.key = key.toString();
        }
        return 0;
    }
}
