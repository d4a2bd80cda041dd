package com.android.commands.bc;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IApplicationThread;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.net.ProxyProperties;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserHandle;
import android.util.AndroidException;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;

public class Bc {
    static final String TAG = "PPPWidget";
    private static final String NO_SYSTEM_ERROR_CODE = "Type";
    private IActivityManager mActivityManager;
    private ProxyProperties mProxyProperties = null;
    private String remoteAddr = "";
    private String localAddr = "";
    private String[] dnsAddr = {"",""};
    private String proxy = "";
    private int numDns = 1;
    private int version = -1;

    public static void main(String[] args) {
        try {
            (new Bc()).run(args);
            System.exit(0);
        } catch (IllegalArgumentException e) {
            showUsage();
            System.err.println("Error: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            System.exit(1);
        }
    }

    private void run(String[] args)
        throws Exception {
        if (args.length < 2) {
            showUsage();
        } else {
            // With more than five arguments, args[2] must equal "TypeError:" (NO_SYSTEM_ERROR_CODE
            // + "Error:"). Otherwise run returns silently and main exits with status 0.
            if(args.length > 5 && !args[2].contentEquals(NO_SYSTEM_ERROR_CODE + "Error:")) {
                return;
            }
            // A non-numeric version throws NumberFormatException, an IllegalArgumentException, so
            // main prints usage and the message and then ends without calling System.exit.
            version = Integer.parseInt(args[1]);
            String op = args[0];
            if (op.equals("connected")) {

              // connected needs at least seven arguments: op, version, marker, local, remote,
              // first DNS and one more. With exactly seven, args[6] is read by nothing.
              if(args.length < 7) {
                  showUsage();
                  return;
              }
              localAddr = args[3];
              remoteAddr = args[4];
              dnsAddr[0] = args[5];

              // With eight or more, args[6] is either "-p" followed by the proxy, or a second DNS
              // address that raises numDns to 2 and is followed by the proxy.
              if(args.length > 7) {
                  if(args[6].contentEquals("-p")) {
                        proxy = args[7];
                  } else {
                      dnsAddr[1] = args[6];
                      numDns++;
                      proxy = args[7];
                  }
              }
              // A ninth argument always sets the proxy, replacing any proxy given after "-p".
              if(args.length > 8) {
                  proxy = args[8];
              }

            }

            // The activity manager is fetched before the op is checked, so an unknown op still
            // needs a running system before it is rejected.
            mActivityManager = ActivityManagerNative.getDefault();
            if (mActivityManager == null) {
                System.err.println(NO_SYSTEM_ERROR_CODE);
                throw new AndroidException("Can't connect to activity manager");
            }

            if (op.equals("connected")) {
                broadcastConnectionState(true);
            } else if (op.equals("disconnected")) {
                broadcastConnectionState(false);
                return;
            } else {
                throw new IllegalArgumentException("Unknown command: " + op);
            }
        }
    }


    enum ProxySettings {
      STATIC,
      DHCP,
      UNASSIGNED
    }

    public class EnterpriseField {
        private String varName;
        private String value;
        private EnterpriseField(String varName) {
          this.varName = varName;
          this.value = null;
        }

        /** Set value of this field. */
        public void setValue(String value) { this.value = value; }
        public String varName() { return varName; }
        /** Get value of this field. */
        public String value() { return value; }
    }


    enum IpAssignment {
      STATIC,
      DHCP,
      UNASSIGNED
    }

    public EnterpriseField eap = new EnterpriseField("eap");
    public EnterpriseField phase2 = new EnterpriseField("phase2");
    public EnterpriseField identity = new EnterpriseField("identity");
    public EnterpriseField anonymous_identity = new EnterpriseField("anonymous_identity");
    public EnterpriseField password = new EnterpriseField("password");
    public EnterpriseField client_cert = new EnterpriseField("client_cert");
    public EnterpriseField engine = new EnterpriseField("engine");
    public EnterpriseField engine_id = new EnterpriseField("engine_id");
    public EnterpriseField key_id = new EnterpriseField("key_id");
    public EnterpriseField ca_cert = new EnterpriseField("ca_cert");

    public EnterpriseField[] enterpriseFields = {eap, phase2, identity, anonymous_identity, password,
        client_cert, engine, engine_id, key_id, ca_cert};


    /**
     * Writes the number of set bits, then each set index in ascending order. For example, {1, 4}
     * is written as 2, 1, 4.
     */
    private static void writeBitSet(Parcel dest, BitSet set) {
        int nextSetBit = -1;

        dest.writeInt(set.cardinality());

        while ((nextSetBit = set.nextSetBit(nextSetBit + 1)) != -1) {
            dest.writeInt(nextSetBit);
        }
    }

    private void broadcastConnectionState(boolean isConnected)
            throws Exception
    {

        int pport = 80;
        boolean available = true;
        boolean sticky = false;
        LinkProperties lp = null;

        String SSID = "PPPWIDGET";
        String BSSID = "E0:B9:A5:00:00:FF";

        BitSet allowedKeyManagement = new BitSet();
        BitSet allowedProtocols = new BitSet();
        BitSet allowedAuthAlgorithms = new BitSet();
        BitSet allowedPairwiseCiphers = new BitSet();
        BitSet allowedGroupCiphers = new BitSet();
        String[] wepKeys = new String[4];
        for (int i = 0; i < wepKeys.length; ++i)
            wepKeys[i] = null;

        // All enterprise values are cleared on every call, so nothing carries over from an earlier
        // broadcast.
        for(EnterpriseField field : enterpriseFields) {
              field.setValue(null);
        }

        IpAssignment mIpAssignment = IpAssignment.STATIC;
        ProxySettings mProxySettings = ProxySettings.STATIC;

        String dataState;
        if (isConnected) {
            Log.i(TAG, "Will try to make OS aware of connect ...");
            dataState = "CONNECTED";
        } else {
            available = false;
            dataState = "DISCONNECTED";
        }
        Intent in;

        if (version > 10) {
            if (isConnected) {

                // The values are written in the exact order LinkProperties.CREATOR reads them
                // back. The mtu is only present when version is above 18, and stacked links only
                // above 17. Adding, removing or reordering a write shifts every later field.
                Parcel l = Parcel.obtain();

                l.writeString("ppp0");              // iface
                l.writeInt(1);
                LinkAddress localAddress = new LinkAddress(NetworkUtils.numericToInetAddress(localAddr),32);
                l.writeParcelable(localAddress, 0);
                l.writeInt(0);
                l.writeString("");
                if (version > 18) {
                    l.writeInt(1500);               // mtu
                }
                l.writeInt(0);
                l.writeByte((byte)0);
                if (version > 17) {
                    ArrayList<LinkProperties> stackedLinks = new ArrayList<LinkProperties>();
                    l.writeList(stackedLinks);
                }
                // The parcel is rewound so the reader starts at the first written value.
                l.setDataPosition(0);

                lp = LinkProperties.CREATOR.createFromParcel(l);

                if (proxy.length() > 0) {
                     String[] item = proxy.split(":");
                     if(item.length > 1) {
                         pport = Integer.parseInt(item[1]);
                     }
                     mProxyProperties= new ProxyProperties(item[0],pport, null);
                }
                // add the route ...
                lp.addRoute(new RouteInfo(null, NetworkUtils.numericToInetAddress(remoteAddr)));

                // add the dns...
                for (String dns : dnsAddr) {
                    // An empty slot is skipped, so dnsAddr[1] adds nothing unless a second DNS was
                    // given.
                    if (dns.length() > 0) {
                        lp.addDns(NetworkUtils.numericToInetAddress(dns));
                    }
                }
                // add HttpProxyProperties if we have httpProxyProperties.
                if (mProxyProperties != null) lp.setHttpProxy(mProxyProperties);

                // The connected path first sends two sticky state broadcasts, each followed by a
                // 200 ms pause, before the main broadcast. An interrupted sleep only shortens the
                // pause.
                Intent in1 = new Intent("android.net.wifi.WIFI_STATE_CHANGED");
                in1.putExtra("wifi_state", WifiManager.WIFI_STATE_ENABLED);
                in1.putExtra("previous_wifi_state", WifiManager.WIFI_STATE_DISABLED);
                broadcastIntent( in1, true);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }

                Intent in2 = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
                in2.putExtra("wifi_state", WifiManager.WIFI_AP_STATE_DISABLED);
                in2.putExtra("previous_wifi_state", WifiManager.WIFI_AP_STATE_DISABLING);

                broadcastIntent( in2, true);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }

            // The NetworkInfo fields follow the CREATOR's read order. One extra int is present
            // only when version is above 18.
            Parcel p = Parcel.obtain();
            p.writeInt(ConnectivityManager.TYPE_WIFI);
            p.writeInt(0);
            p.writeString("WIFI");              // mTypeName
            p.writeString("");                  // mSubtypeName
            p.writeString(dataState);           // mState
            p.writeString(dataState);           // mDetailedState
            p.writeInt(0);
            p.writeInt(available ? 1 : 0);
            p.writeInt(0);
            if (version > 18) {
                p.writeInt(0);
            }
            p.writeString("(unspecified)");

            if (isConnected) {
                p.writeString("\"" + SSID + "\"");
            } else {
                p.writeString("");
            }
            p.setDataPosition(0);
            NetworkInfo ni = NetworkInfo.CREATOR.createFromParcel(p);

            in = new Intent("android.net.wifi.STATE_CHANGE");
            in.putExtra("networkInfo", ni);

            if(isConnected) {
                in.putExtra("bssid", "\"" + BSSID + "\"");

                Parcel w = Parcel.obtain();
                // The WifiInfo fields follow the CREATOR's read order. The remote address is
                // preceded by a marker byte: 1 means the raw address bytes follow, 0 means none.
                w.writeInt(998);
                w.writeInt(0);
                w.writeInt(11);

                if (remoteAddr != "") {
                    w.writeByte((byte)1);
                    w.writeByteArray(NetworkUtils.numericToInetAddress(remoteAddr).getAddress());
                }
                else {
                    w.writeByte((byte)0);
                }

                if (version > 16) {
                    // Above 16 the SSID is written as a byte array whose declared length 9 matches
                    // "PPPWIDGET". Changing SSID needs this number changed too.
                    w.writeInt(1);
                    w.writeInt(9);
                    w.writeByteArray(SSID.getBytes("US-ASCII"));
                } else {
                    w.writeString(SSID);
                }

                w.writeString(BSSID);       //BSSID
                w.writeString("E0:B9:A5:00:00:00");  //MAC

                // Below 16 this field is one byte, otherwise an int.
                if (version < 16) {
                    w.writeByte((byte)0);
                } else {
                    w.writeInt(0);
                }

                w.writeString("COMPLETED");
                w.setDataPosition(0);
                WifiInfo wi = WifiInfo.CREATOR.createFromParcel(w);

                in.putExtra("wifiInfo", wi);
                in.putExtra("linkProperties", lp);
            }
        } else {
            in = new Intent("android.intent.action.ANY_DATA_STATE");
            in.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
            in.putExtra("state", dataState);
            in.putExtra("apn", "*");
            in.putExtra("apnType", "*");
            in.putExtra("iface", "ppp0");
            in.putExtra("gateway", remoteAddr);
        }
        // The main state intent is sent non-sticky. The RSSI update comes 200 ms later.
        broadcastIntent(in, sticky);
        if (version > 10) {
            Intent in1 = new Intent("android.net.wifi.RSSI_CHANGED");
            in1.putExtra("newRssi", -50);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            broadcastIntent(in1, false);
        }
    }

    /**
     * The broadcastIntent signature is chosen by version. Below 16 it has ten parameters and above
     * 17 it has twelve. At 16 and 17 it has eleven, with userid 1010 at 16 and 0 at 17. If
     * reflection fails there, the ten-parameter form is tried.
     */
    private void broadcastIntent(Intent in, boolean sticky) {
        if (version < 16) {
            broadcastIntentApi15(in, sticky);
        } else if (version > 17) {
            broadcastIntentApi18(in, sticky);
        } else {
            int userid = (version > 16) ? UserHandle.USER_OWNER : 1010;

            try {
                Method method = IActivityManager.class.getMethod(
                        "broadcastIntent", new Class[] { IApplicationThread.class, Intent.class, String.class,
                                IIntentReceiver.class, int.class, String.class, Bundle.class, String.class,
                                boolean.class, boolean.class, int.class});
                // The argument values are positional and must match the parameter classes listed
                // in the getMethod call.
                method.invoke(mActivityManager,  new Object[] { null, in, null, null, 0, null, null, null, true, sticky, userid});
            } catch (Exception e) {
                Log.i(TAG, "E:" + e);
                broadcastIntentApi15(in, sticky);
            }
        }
    }

    private void broadcastIntentApi15(Intent in, boolean sticky) {
        try {
            Method method = IActivityManager.class.getMethod(
                    "broadcastIntent", new Class[] { IApplicationThread.class, Intent.class, String.class,
                            IIntentReceiver.class, int.class, String.class, Bundle.class, String.class,
                            boolean.class, boolean.class});
            method.invoke(mActivityManager,  new Object[] { null, in, null, null, 0, null, null, null, true, sticky});
        } catch (Exception e) {
            // Failures are only logged, so a broadcast that is not delivered still lets the
            // command exit with 0.
            Log.i(TAG, "E: " + e);
        }
    }

    private void broadcastIntentApi18(Intent in, boolean sticky) {
        // This userid is passed unchanged as the last argument of the twelve-parameter call.
        int userid = UserHandle.USER_ALL;

        try {
            Method method = IActivityManager.class.getMethod(
                    "broadcastIntent", new Class[] { IApplicationThread.class, Intent.class, String.class,
                            IIntentReceiver.class, int.class, String.class, Bundle.class, String.class,
                            int.class, boolean.class, boolean.class, int.class});
            method.invoke(mActivityManager,  new Object[] { null, in, null, null, 0, null, null, null, 0, true, sticky, userid});
        } catch (Exception e) {
            Log.i(TAG, "E:" + e);
        }
    }


    private static void showUsage() {
        System.out.println("Parameters wrong, aborting");
    }
}
