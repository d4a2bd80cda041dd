/*
 * Stand-in for android.net.NetworkUtils: only numericToInetAddress, which bc calls. The 4.4 one
 * calls InetAddress.parseNumericAddress, which only Android's own Java library has. This one takes
 * a numeric IPv4 or IPv6 address and never looks a name up.
 */
package android.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {
    private NetworkUtils() {
    }

    public static InetAddress numericToInetAddress(String addrString) throws IllegalArgumentException {
        try {
            if (addrString.indexOf(':') >= 0 && addrString.matches("[0-9A-Fa-f:.]+")) {
                // A string with a colon is read as an IPv6 literal, never as a host name.
                return InetAddress.getByName(addrString);
            }
            String[] parts = addrString.split("\\.", -1);
            if (parts.length == 4) {
                byte[] addr = new byte[4];
                for (int i = 0; i < 4; i++) {
                    if (!parts[i].matches("[0-9]{1,3}") || Integer.parseInt(parts[i]) > 255) {
                        throw new IllegalArgumentException("Not a numeric address: " + addrString);
                    }
                    addr[i] = (byte) Integer.parseInt(parts[i]);
                }
                return InetAddress.getByAddress(addr);
            }
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not a numeric address: " + addrString, e);
        }
        throw new IllegalArgumentException("Not a numeric address: " + addrString);
    }
}
