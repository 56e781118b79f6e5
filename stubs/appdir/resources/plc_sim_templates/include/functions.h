/* Stands in for the vendor's PLC SDK header functions.h: the built-in functions that IL calls
 * through EXPR. move copies n cells; widths holds the source width in the high nibble and the
 * destination width in the low nibble (1 bit, 2 byte, 3 word, 0 long). bx_move spreads the low
 * n bits of val over n bit cells. */
#ifndef FUNCTIONS_H
#define FUNCTIONS_H
#include <stdint.h>

void move(void *src, void *dst, int n, int widths);
void bx_move(uint32_t val, uint8_t *dst, int n);

#endif
