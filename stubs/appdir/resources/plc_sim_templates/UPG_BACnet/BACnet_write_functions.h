/** @file
 * Stands in for the vendor's SDK header BACnet_write_functions.h: how a present value written
 * over BACnet reaches the object's PLC memory cell. The IDE lists these functions (through
 * doxygen) for the write function column of the BACnet objects tab; the runtime
 * (block_functions.c) implements them. */
#ifndef BACNET_WRITE_FUNCTIONS_H
#define BACNET_WRITE_FUNCTIONS_H
#include "BACnet_objects.h"

/**
 * @brief Writes the present value into the PLC memory cell as it is, cut to the cell's width.
 * @param object the BACnet object, tied to its PLC memory cell
 * @param value the present value written over BACnet
 */
void write_simple(BACNET_OBJECT *object, float value);

#endif
