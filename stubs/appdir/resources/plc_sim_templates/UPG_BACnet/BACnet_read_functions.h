/* Stands in for the vendor's SDK header BACnet_read_functions.h: how an object's present value
 * is read from its PLC memory cell. */
#ifndef BACNET_READ_FUNCTIONS_H
#define BACNET_READ_FUNCTIONS_H
#include "BACnet_objects.h"

float bacnet_read_analog(BACNET_OBJECT *object);
uint32_t bacnet_read_binary(BACNET_OBJECT *object);

#endif
