/*
 * Runs the bc command with argument lists for a connected link, a disconnected one, an older SDK
 * level and malformed input, then checks its exit status and what it printed. Each test calls bc,
 * which stores the child's exit status in the shared exitCode field, so an assertion on exitCode
 * must come after the bc call it is about. Output checks use assertInOrder, which only requires
 * the expected pieces to appear in sequence, so extra lines around or between them do not break a
 * test.
 */
package com.android.commands.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs Bc.main as the app does, in a child JVM on this module's test class path (the stubs ahead
 * of the real Android 4.4 classes), and reads what the stand-in activity manager prints.
 */
public class BcTest {
    /**
     * Holds the status of the most recent bc call only; every call overwrites it.
     */
    private int exitCode;

    /**
     * Launches the running JVM's own java binary with the same class path and Bc as main class,
     * passes args unchanged, and returns everything the child wrote.
     */
    private String bc(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(Bc.class.getName());
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout puts Log lines, which go to stderr, into the returned text
        // beside the broadcast lines.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The whole stream is read before waitFor, so the child cannot stall on a full output pipe
        // while the test waits for it to exit.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        exitCode = p.waitFor();
        return out;
    }

    /**
     * Searches for each part from the end of the previous match. For example, out "ab cd" with
     * parts "ab","cd" finds "ab" at 0, sets from to 2, then finds "cd" at 3; parts "cd","ab" fail
     * because "ab" only occurs before.
     */
    private static void assertInOrder(String out, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = out.indexOf(part, from);
            assertTrue("missing, or out of order: " + part + "\n" + out, at >= 0);
            from = at + part.length();
        }
    }

    @Test
    public void connectedWithSecondDnsAndProxy() throws Exception {
        String out = bc("connected", "19", "TypeError:", "10.64.64.64", "10.64.64.1",
                "192.0.2.53", "192.0.2.54", "192.0.2.80:3128");
        assertEquals(out, 0, exitCode);
        assertInOrder(out,
                "broadcast android.net.wifi.WIFI_STATE_CHANGED sticky=true", "wifi_state=3",
                "broadcast android.net.wifi.WIFI_AP_STATE_CHANGED sticky=true", "wifi_state=11",
                "broadcast android.net.wifi.STATE_CHANGE sticky=false",
                "bssid=\"E0:B9:A5:00:00:FF\"",
                "linkProperties={InterfaceName: ppp0 LinkAddresses: [10.64.64.64/32,]",
                "Routes: [0.0.0.0/0 -> 10.64.64.1 ppp0,]",
                "DnsAddresses: [192.0.2.53,192.0.2.54,]", "MTU: 1500", "HttpProxy: [192.0.2.80] 3128",
                "networkInfo=NetworkInfo: type: WIFI[], state: CONNECTED/CONNECTED",
                "extra: \"PPPWIDGET\"", "isAvailable: true",
                "wifiInfo=SSID: PPPWIDGET, BSSID: E0:B9:A5:00:00:FF", "Supplicant state: COMPLETED",
                "broadcast android.net.wifi.RSSI_CHANGED sticky=false", "newRssi=-50");
    }

    @Test
    public void connectedWithDashPProxyAndOneDns() throws Exception {
        // With "-p" and a host without a port, port 80 is expected; a single DNS address is
        // accepted when a proxy follows.
        String out = bc("connected", "19", "TypeError:", "10.64.64.64", "10.64.64.1",
                "192.0.2.53", "-p", "192.0.2.80");
        assertEquals(out, 0, exitCode);
        assertInOrder(out, "DnsAddresses: [192.0.2.53,]", "HttpProxy: [192.0.2.80] 80 ",
                "state: CONNECTED/CONNECTED");
    }

    @Test
    public void disconnected() throws Exception {
        // Disconnected takes no addresses, yet the RSSI broadcast is still expected.
        String out = bc("disconnected", "19", "TypeError:");
        assertEquals(out, 0, exitCode);
        assertInOrder(out, "broadcast android.net.wifi.STATE_CHANGE sticky=false",
                "state: DISCONNECTED/DISCONNECTED", "isAvailable: false",
                "broadcast android.net.wifi.RSSI_CHANGED", "newRssi=-50");
        assertFalse(out, out.contains("linkProperties"));
        assertFalse(out, out.contains("WIFI_STATE_CHANGED"));
    }

    @Test
    public void failedBroadcastIsOnlyLogged() throws Exception {
        // SDK 10 takes the ten-parameter call, which the 4.4 activity manager does not have.
        String out = bc("disconnected", "10", "TypeError:");
        assertEquals(out, 0, exitCode);
        // The failure shows up only as a log line; the exit status stays 0 and no broadcast line
        // is printed.
        assertTrue(out, out.contains("I/PPPWidget: E: java.lang.NoSuchMethodException"));
        assertFalse(out, out.contains("broadcast "));
    }

    @Test
    public void argumentErrors() throws Exception {
        String usage = "Parameters wrong, aborting";
        // Too few arguments give exactly the usage line and nothing else.
        assertEquals(usage + "\n", bc("connected"));

        String out = bc("connected", "x", "TypeError:");
        assertInOrder(out, usage, "Error: For input string: \"x\"");

        out = bc("reconnect", "19", "TypeError:");
        assertInOrder(out, usage, "Error: Unknown command: reconnect");

        // A single DNS address with nothing after it is rejected with only the usage line, still
        // with exit status 0.
        out = bc("connected", "19", "TypeError:", "10.64.64.64", "10.64.64.1", "192.0.2.53");
        assertEquals(usage + "\n", out);
        assertEquals(0, exitCode);

        // The same arguments with "NoError:" in third place produce no output at all.
        out = bc("connected", "19", "NoError:", "10.64.64.64", "10.64.64.1", "192.0.2.53", "192.0.2.54");
        assertEquals("", out);
        assertEquals(0, exitCode);
    }
}
