/* Stands in for the vendor's PLC SDK header eplcutil.h: the runtime's clock and scan cycle. */
#ifndef EPLCUTIL_H
#define EPLCUTIL_H
#include <stdint.h>

#define PLC_CYCLE_MS 10

uint32_t plc_millis(void);

#endif
