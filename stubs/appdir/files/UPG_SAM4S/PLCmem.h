/* Stands in for the vendor's C2 Series SDK header PLCmem.h: the PLC memories of the device (area
 * I, Q, M, S; width X bit, B byte, W word, D and L double word), SD[4] the millisecond clock,
 * SX[14..16] the 10 ms/100 ms/1 s pulses, fbData the FB memory the generated fb_memory() lays out,
 * SysTimer the universal-input setting. */
#ifndef PLCMEM_H
#define PLCMEM_H
#include <stdint.h>

#define PLC_MEM_SIZE 256

extern uint8_t  IX[PLC_MEM_SIZE], QX[PLC_MEM_SIZE], MX[PLC_MEM_SIZE], SX[PLC_MEM_SIZE];
extern uint8_t  IB[PLC_MEM_SIZE], QB[PLC_MEM_SIZE], MB[PLC_MEM_SIZE], SB[PLC_MEM_SIZE];
extern uint16_t IW[PLC_MEM_SIZE], QW[PLC_MEM_SIZE], MW[PLC_MEM_SIZE], SW[PLC_MEM_SIZE];
extern uint32_t ID[PLC_MEM_SIZE], QD[PLC_MEM_SIZE], MD[PLC_MEM_SIZE], SD[PLC_MEM_SIZE];
extern uint32_t IL[PLC_MEM_SIZE], QL[PLC_MEM_SIZE], ML[PLC_MEM_SIZE], SL[PLC_MEM_SIZE];
extern uint32_t fbData[];
extern int32_t SysTimer;

#endif
