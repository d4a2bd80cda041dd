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

    private static final String IPV4_PART = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";

    public static InetAddress numericToInetAddress(String addrString) throws IllegalArgumentException {
        // Only literals reach getByName, which parses them without a name look-up.
        if (addrString.matches(IPV4_PART + "(\\." + IPV4_PART + "){3}")
                || addrString.matches("[0-9A-Fa-f]*:[0-9A-Fa-f:.]*")) {
            try {
                return InetAddress.getByName(addrString);
            } catch (UnknownHostException e) {
                // an IPv6 literal that does not parse
            }
        }
        throw new IllegalArgumentException("Not a numeric address: " + addrString);
    }
}
