/* Stands in for the vendor's C2 Series SDK header func_blk.h: the table at the start of fbData
 * (one FBhead_t a block type) and the pointers the generated fb_memory() sets. */
#ifndef FUNC_BLK_H
#define FUNC_BLK_H
#include <stdint.h>

typedef struct { uint16_t fbtype, fbsize, count; uint32_t ptr_off; } FBhead_t;

extern FBhead_t *FBhead;
extern uint32_t *fbcount;
extern void *fbstart;

#endif
