/* Stands in for the vendor's C2 Series SDK file upg_init.c (SAM7X): the start-up of the PLC
 * program, then its scan loop over the code that the IDE generates (block.h: fb_memory, init_fb,
 * calculate_time_dif, call_fb; symbols.c: initSymbols; variables.c: initVariables, whose
 * variables live in the FB memory that fb_memory lays out). */
#include "block.h"

void initSymbols();
void initVariables();

int main(void) {
	fb_memory();
	initSymbols();
	initVariables();
	init_fb();
	for (;;) {
		calculate_time_dif();
		call_fb();
	}
}
