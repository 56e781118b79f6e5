/* Stands in for the vendor's SDK header BACnet_write_functions.h: how a present value written
 * over BACnet reaches the object's PLC memory cell. */
#ifndef BACNET_WRITE_FUNCTIONS_H
#define BACNET_WRITE_FUNCTIONS_H
#include "BACnet_objects.h"

void bacnet_write_analog(BACNET_OBJECT *object, float value);
void bacnet_write_binary(BACNET_OBJECT *object, uint32_t value);

#endif
