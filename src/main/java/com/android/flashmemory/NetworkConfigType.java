/*
 * Three network configuration kinds: two PREFIX constants and DHCP.
 */
package com.android.flashmemory;

public enum NetworkConfigType {
    PREFIX_43, PREFIX_42, DHCP;
}
