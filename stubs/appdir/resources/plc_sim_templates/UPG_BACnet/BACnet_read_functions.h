/** @file
 * Stands in for the vendor's SDK header BACnet_read_functions.h: how an object's present value
 * is read from its PLC memory cell. The IDE lists these functions (through doxygen) for the read
 * function column of the BACnet objects tab; the runtime (block_functions.c) implements them. */
#ifndef BACNET_READ_FUNCTIONS_H
#define BACNET_READ_FUNCTIONS_H
#include "BACnet_objects.h"

/**
 * @brief Reads the present value as the PLC memory cell holds it.
 * @param object the BACnet object, tied to its PLC memory cell
 * @return the value of the cell (bit, byte, word or long)
 */
float read_simple(BACNET_OBJECT *object);

#endif
