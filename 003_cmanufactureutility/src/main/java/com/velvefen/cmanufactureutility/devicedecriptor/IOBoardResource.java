/*
 * Holds one I/O board resource, its group and ordered subresource types, and toArray packs it as
 * group code, count, then one type code each. Example: a universal-input group with two types
 * gives four bytes: 0x03, 0x02 and the two type codes.
 */
package com.velvefen.cmanufactureutility.devicedecriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IOBoardResource {
    public final IOBoardResourceGroup group;
    private final List<IOBoardResourceType> subresources = new ArrayList<>();

    public IOBoardResource(IOBoardResourceGroup group) {
        this.group = group;
    }

    /**
     * Looks the group up by code; getByCode returns null for a code that no group has.
     */
    public IOBoardResource(byte code) {
        group = IOBoardResourceGroup.getByCode(code);
    }

    public List<IOBoardResourceType> getSubresources() {
        // A read-only view; contents change only through setSubresources, which replaces them all.
        return Collections.unmodifiableList(subresources);
    }

    public void setSubresources(List<IOBoardResourceType> subresources) {
        this.subresources.clear();
        this.subresources.addAll(subresources);
    }

    public byte[] toArray() {
        final byte[] array = new byte[2 + subresources.size()];

        int i = 0;

        array[i++] = group.code;
        array[i++] = (byte) subresources.size();

        for(IOBoardResourceType sr : subresources) {
            array[i++] = sr.code;
        }
        return array;
    }
}
