/* Stands in for the vendor's SDK header BACnet_objects.h: one BACnet object of the PLC, tied to
 * the PLC memory cell it shows. */
#ifndef BACNET_OBJECTS_H
#define BACNET_OBJECTS_H
#include <stdint.h>
#include "bacenum.h"

typedef struct {
	BACNET_OBJECT_TYPE type;
	uint32_t instance;
	const char *name;
	void *value;
} BACNET_OBJECT;

#endif
