/* Stands in for the vendor's Tesla LET SDK header comtrade.h: the recorder writes its records as
 * COMTRADE (IEEE C37.111) .cfg/.dat file pairs. */
#ifndef COMTRADE_H
#define COMTRADE_H
#include "drec.h"

int comtrade_write(const DRECparam *param, const char *station);

#endif
