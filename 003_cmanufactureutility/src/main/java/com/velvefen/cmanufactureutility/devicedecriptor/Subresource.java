/*
 * Keeps one subresource as a growable list of bytes, so its size is the byte count that
 * Resource.getLenght adds.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import java.util.ArrayList;

public class Subresource extends ArrayList<Byte> {

    public Subresource() {
    }

    /**
     * Boxes each byte and appends it in array order.
     */
    public Subresource(byte[] bytes) {
        for (byte b : bytes) {
            this.add(b);
        }
    }
}
