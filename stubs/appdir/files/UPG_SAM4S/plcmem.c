/* Stands in for the vendor's C2 Series SDK memories (PLCmem.h). On the device the OS fills the
 * inputs and SD[4] and writes the outputs out; here they are plain RAM. */
#include "PLCmem.h"
#include "func_blk.h"

uint8_t  IX[PLC_MEM_SIZE], QX[PLC_MEM_SIZE], MX[PLC_MEM_SIZE], SX[PLC_MEM_SIZE];
uint8_t  IB[PLC_MEM_SIZE], QB[PLC_MEM_SIZE], MB[PLC_MEM_SIZE], SB[PLC_MEM_SIZE];
uint16_t IW[PLC_MEM_SIZE], QW[PLC_MEM_SIZE], MW[PLC_MEM_SIZE], SW[PLC_MEM_SIZE];
uint32_t ID[PLC_MEM_SIZE], QD[PLC_MEM_SIZE], MD[PLC_MEM_SIZE], SD[PLC_MEM_SIZE];
uint32_t IL[PLC_MEM_SIZE], QL[PLC_MEM_SIZE], ML[PLC_MEM_SIZE], SL[PLC_MEM_SIZE];
uint32_t fbData[2048];
int32_t SysTimer;
FBhead_t *FBhead;
uint32_t *fbcount;
void *fbstart;
