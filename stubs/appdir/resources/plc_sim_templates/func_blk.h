/* Stands in for the vendor's PLC SDK header func_blk.h: the function block types, the block
 * memory that func_blk_init.c lays out from FBhead, and the _plc_*_call functions. */
#ifndef FUNC_BLK_H
#define FUNC_BLK_H
#include <stdint.h>

typedef union { uint16_t W; uint8_t B[2]; } WORDtype;
typedef union { uint32_t L; uint16_t W[2]; uint8_t B[4]; } LONGtype;

/* on-delay timer: O goes on once S has been on for P.L ms; H holds V, R resets */
typedef struct { uint8_t S, Sold, H, C, O, R; LONGtype P, V; uint32_t T0; } TIMtype;
/* up/down counter on the rising edges of U and D; S loads P, R clears; O = V >= P */
typedef struct { uint8_t U, Uold, D, Dold, S, Sold, R, Rold, O, C, B; WORDtype P, V; } CNTtype;
/* encoder of slot A: counts the rising edges of E, U gives the direction, R clears */
typedef struct { uint8_t E, Eold, O, U, R, Z, C, B, A; LONGtype V; } ENCtype;
/* first-order filter over L samples of I while S is on */
typedef struct { uint8_t S, Sold, O; uint16_t L; WORDtype I, Q; } FLTtype;
/* PID in tenths of a percent; IS set point, OS output offset, TM cycles between samples */
typedef struct { uint8_t S, R, O, H, L, E; int32_t In; uint16_t TM, KP, TI, TD, cnt; int32_t IS, OS, E0, E1, E2; WORDtype I, Q; } PIDtype;
/* PWM of period B.W ms and duty I.W percent */
typedef struct { uint8_t S, O; WORDtype I, B; uint32_t T0; } PWMtype;

/* one entry per block type: the FB code (init_func_blocks.c) fills fbtype, fbsize, count and
 * ptr_off, the IL code (func_blk_init.c) count, ptr_off and rw_off */
typedef struct { uint16_t fbtype, fbsize, count; uint32_t ptr_off, rw_off; } FBhead_t;
enum { TIMNUM, CNTNUM, ENCNUM, FLTNUM, PIDNUM, PWMNUM };
/* original block number (old) to slot (new) */
typedef struct { int16_t old, new; } RWtable;

extern FBhead_t *FBhead;
/* the runtime's shared memory: the IL code's block tables from byte 0, the FB code's blocks
 * from byte 40960 on */
extern void *EplcSHM;
extern uint16_t TIMnum, CNTnum, ENCnum, FLTnum, PIDnum, PWMnum;
extern TIMtype *TIM;
extern CNTtype *CNT;
extern ENCtype *ENC;
extern FLTtype *FLT;
extern PIDtype *PID;
extern PWMtype *PWM;
#define VELVEFEN_TIM TIM
#define VELVEFEN_CNT CNT
#define VELVEFEN_ENC ENC
#define VELVEFEN_FLT FLT
#define VELVEFEN_PID PID
#define VELVEFEN_PWM PWM

int fb_rw_compare(const void *a, const void *b);
void fb_init(void);
void _plc_timer_call(TIMtype *t);
void _plc_counter_call(CNTtype *c);
void _plc_encoder_call(ENCtype *e);
void _plc_filter_call(FLTtype *f);
void _plc_pid_call(PIDtype *p);
void _plc_pwm_call(PWMtype *p);

#endif
