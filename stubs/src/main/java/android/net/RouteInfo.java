/*
 * Stand-in for android.net.RouteInfo: the 4.4 one reads Inet4Address.ANY, which only Android's
 * own Java library has. It holds a destination, a gateway and an interface; a null destination is
 * the default route, 0.0.0.0/0 (or ::/0 for an IPv6 gateway).
 */
package android.net;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class RouteInfo {
    private final LinkAddress mDestination;
    private final InetAddress mGateway;
    private final String mInterface;

    public RouteInfo(LinkAddress destination, InetAddress gateway) {
        this(destination, gateway, null);
    }

    public RouteInfo(LinkAddress destination, InetAddress gateway, String iface) {
        if (destination == null) {
            try {
                byte[] any = new byte[gateway instanceof Inet6Address ? 16 : 4];
                destination = new LinkAddress(InetAddress.getByAddress(any), 0);
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        }
        mDestination = destination;
        mGateway = gateway;
        mInterface = iface;
    }

    public LinkAddress getDestination() {
        return mDestination;
    }

    public InetAddress getGateway() {
        return mGateway;
    }

    public String getInterface() {
        return mInterface;
    }

    @Override
    public String toString() {
        String s = mDestination.toString();
        if (mGateway != null) {
            s += " -> " + mGateway.getHostAddress();
        }
        if (mInterface != null) {
            s += " " + mInterface;
        }
        return s;
    }
}
