/* Stands in for the vendor's C2 Series SDK file time_diff.c (SAM7X): the time base that
 * calculate_time_dif() keeps, in ms since the previous scan; main_fb.c defines both. */
#include <stdint.h>

extern uint32_t time_elapsed;
extern uint32_t time_previous;
