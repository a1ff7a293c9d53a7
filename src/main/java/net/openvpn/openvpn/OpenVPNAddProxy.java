/*
 * Same text screen as OpenVPNPayload, saved under its own class name.
 */
package net.openvpn.openvpn;

public class OpenVPNAddProxy extends OpenVPNPayload {
}
