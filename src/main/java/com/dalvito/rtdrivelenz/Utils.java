package com.dalvito.rtdrivelenz;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network helper for the configuration screen.
 */
public class Utils {

	/**
	 * Returns the first non-loopback address of this device, IPv4 when useIPv4 is true, otherwise
	 * IPv6 (without its %scope suffix). Returns "" when there is none or the interfaces cannot be
	 * read.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr.isLoopbackAddress()) continue;
					String sAddr = addr.getHostAddress();
					boolean isIPv4 = sAddr.indexOf(':') < 0;
					if (useIPv4 && isIPv4) return sAddr;
					if (!useIPv4 && !isIPv4) {
						int delim = sAddr.indexOf('%');
						return delim < 0 ? sAddr : sAddr.substring(0, delim);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
}
