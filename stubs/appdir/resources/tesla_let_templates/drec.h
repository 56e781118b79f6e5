/* Stands in for the vendor's Tesla LET SDK header drec.h: the settings of the disturbance
 * recorder that the generated code fills from the first DREC block (drecParam). */
#ifndef DREC_H
#define DREC_H
#include <stdint.h>

typedef struct {
	char filename[64];
	uint32_t din[4], dout[4];
	int32_t ain[8];
	uint32_t bufferSize, prefaultSize, faultSize, sleepTime;
} DRECparam;

extern DRECparam drecParam;

#endif
