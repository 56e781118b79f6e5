/* Stands in for the vendor's C2 Series SDK file time_diff.c (SAM7X): the time base that
 * calculate_time_dif() keeps, in ms since the previous scan. */
#include <stdint.h>

uint32_t time_elapsed;
uint32_t time_previous;
