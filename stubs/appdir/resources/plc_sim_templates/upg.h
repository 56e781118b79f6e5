/* Stands in for the vendor's PLC SDK header upg.h: the PLC memories that the C written by
 * com.velvefen.il2c.Convert reads and writes (area I, Q, M, S, D; width X bit, B byte, W word,
 * L long; in I, Q, M, S also D double word, as the BACnet objects and symbols address them), the
 * temporaries TX that built_in.c allocates and SysTimer, which the FB code's init_fb() sets to the
 * project's universal-input types (ui_types of constants.c) or 0. */
#ifndef UPG_H
#define UPG_H
#include <stdint.h>

#define PLC_MEM_SIZE 1024

extern uint8_t  IX[PLC_MEM_SIZE], QX[PLC_MEM_SIZE], MX[PLC_MEM_SIZE], SX[PLC_MEM_SIZE], DX[PLC_MEM_SIZE];
extern uint8_t  IB[PLC_MEM_SIZE], QB[PLC_MEM_SIZE], MB[PLC_MEM_SIZE], SB[PLC_MEM_SIZE], DB[PLC_MEM_SIZE];
extern uint16_t IW[PLC_MEM_SIZE], QW[PLC_MEM_SIZE], MW[PLC_MEM_SIZE], SW[PLC_MEM_SIZE], DW[PLC_MEM_SIZE];
extern uint32_t ID[PLC_MEM_SIZE], QD[PLC_MEM_SIZE], MD[PLC_MEM_SIZE], SD[PLC_MEM_SIZE];
extern uint32_t IL[PLC_MEM_SIZE], QL[PLC_MEM_SIZE], ML[PLC_MEM_SIZE], SL[PLC_MEM_SIZE], DL[PLC_MEM_SIZE];
extern uint8_t *TX;
extern int32_t SysTimer;

#endif
