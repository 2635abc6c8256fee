package com.bralavio.user;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, InetAddresses.isNumericAddress resolves the name through the JVM (and the
 * stand-in's hosts file) and so calls every known host name numeric; the OSS SDK then refuses its
 * https endpoint. This tells a literal IPv4/IPv6 address from a name, as Android does.
 */
@Implements(InetAddresses.class)
public class NumericAddressShadow {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        String a = address.startsWith("[") && address.endsWith("]") ? address.substring(1, address.length() - 1) : address;
        return a.matches("(\\d{1,3}\\.){3}\\d{1,3}") || (a.contains(":") && a.matches("[0-9A-Fa-f:.%a-zA-Z]+"));
    }
}
