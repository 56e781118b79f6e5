/* Stands in for the vendor's SDK header bacenum.h: the BACnet object types the PLC serves
 * (numbers as in ANSI/ASHRAE 135). */
#ifndef BACENUM_H
#define BACENUM_H

typedef enum {
	OBJECT_ANALOG_INPUT = 0,
	OBJECT_ANALOG_VALUE = 2,
	OBJECT_BINARY_INPUT = 3,
	OBJECT_BINARY_VALUE = 5,
	OBJECT_MULTI_STATE_VALUE = 19
} BACNET_OBJECT_TYPE;

#endif
