/*
 * Linked list of Device entries; elemsType records Device as element class.
 */
package sybetro.settings.plcSettings;

import java.util.LinkedList;

public class DeviceList extends LinkedList<Device> {

    public static Class elemsType = Device.class;
}
