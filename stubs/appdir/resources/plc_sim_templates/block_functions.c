/* Stands in for the vendor's PLC SDK runtime: the function blocks, the built-in functions, the
 * BACnet read/write functions and, as eplc.a is an empty archive here, the PLC memories and the
 * scan loop of eplcapp.
 * eplcapp [cycles]: runs the set-up of the IL program (fb_init; its block tables from byte 0 of the
 * shared memory) and of the FB program (fb_memory, init_fb; its blocks from byte 40960 on), then
 * each one's scan (call_fb, app_call) once every PLC_CYCLE_MS ms, forever if no count is given;
 * each part runs where the build has it. Before each scan it sets the system bits SX[0] (first
 * scan) and SX[14], SX[15], SX[16] (SysM0..2: on for one scan every 10 ms, 100 ms, 1 s of the
 * runtime's clock); after each scan it prints every output cell that changed, as
 * "scan 6: QX[1] = 1". */
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include "upg.h"
#include "func_blk.h"
#include "eplcutil.h"
#if __has_include("built_in.h")
#include "built_in.h"
#define IL_PROGRAM 1
#endif
#include "functions.h"
#if __has_include("UPG_BACnet/BACnet_read_functions.h")
#include "UPG_BACnet/BACnet_read_functions.h"
#include "UPG_BACnet/BACnet_write_functions.h"
#define BACNET_FUNCTIONS 1
#endif
#if __has_include("block.h")
#include "block.h"
#define FB_PROGRAM 1
void initSymbols();
void initVariables();
#endif

uint8_t  IX[PLC_MEM_SIZE], QX[PLC_MEM_SIZE], MX[PLC_MEM_SIZE], SX[PLC_MEM_SIZE], DX[PLC_MEM_SIZE];
uint8_t  IB[PLC_MEM_SIZE], QB[PLC_MEM_SIZE], MB[PLC_MEM_SIZE], SB[PLC_MEM_SIZE], DB[PLC_MEM_SIZE];
uint16_t IW[PLC_MEM_SIZE], QW[PLC_MEM_SIZE], MW[PLC_MEM_SIZE], SW[PLC_MEM_SIZE], DW[PLC_MEM_SIZE];
uint32_t ID[PLC_MEM_SIZE], QD[PLC_MEM_SIZE], MD[PLC_MEM_SIZE], SD[PLC_MEM_SIZE];
uint32_t IL[PLC_MEM_SIZE], QL[PLC_MEM_SIZE], ML[PLC_MEM_SIZE], SL[PLC_MEM_SIZE], DL[PLC_MEM_SIZE];
uint8_t *TX;
int32_t SysTimer;

static uint64_t shm[16384];
void *EplcSHM = shm;
#ifndef FB_PROGRAM
/* the FB code's init_func_blocks.c defines FBhead itself */
FBhead_t *FBhead;
#endif
uint16_t TIMnum, CNTnum, ENCnum, FLTnum, PIDnum, PWMnum;
TIMtype *TIM;
CNTtype *CNT;
ENCtype *ENC;
FLTtype *FLT;
PIDtype *PID;
PWMtype *PWM;

uint32_t plc_millis(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (uint32_t)(ts.tv_sec * 1000 + ts.tv_nsec / 1000000);
}

int fb_rw_compare(const void *a, const void *b) {
	return ((const RWtable *)a)->old - ((const RWtable *)b)->old;
}

void _plc_timer_call(TIMtype *t) {
	uint32_t now = plc_millis();
	if (t->R || !t->S) {
		t->V.L = 0;
		t->O = t->C = 0;
	} else {
		if (!t->Sold) t->T0 = now;
		if (t->H) t->T0 = now - t->V.L;
		else t->V.L = now - t->T0;
		t->O = t->V.L >= t->P.L;
		if (t->O) t->V.L = t->P.L;
		t->C = !t->O;
	}
	t->Sold = t->S;
}

void _plc_counter_call(CNTtype *c) {
	if (c->U && !c->Uold) {
		c->C = c->V.W == 0xFFFF;
		c->V.W++;
	}
	if (c->D && !c->Dold) {
		c->B = c->V.W == 0;
		c->V.W--;
	}
	if (c->S && !c->Sold) c->V.W = c->P.W;
	if (c->R) c->V.W = 0;
	c->O = c->V.W >= c->P.W;
	c->Uold = c->U;
	c->Dold = c->D;
	c->Sold = c->S;
	c->Rold = c->R;
}

void _plc_encoder_call(ENCtype *e) {
	if (e->E && !e->Eold) {
		if (e->U) {
			e->C = e->V.L == 0xFFFFFFFF;
			e->V.L++;
		} else {
			e->B = e->V.L == 0;
			e->V.L--;
		}
	}
	if (e->R) e->V.L = 0;
	e->Z = e->V.L == 0;
	e->O = e->C || e->B;
	e->Eold = e->E;
}

void _plc_filter_call(FLTtype *f) {
	if (f->S) {
		if (!f->Sold) f->Q.W = f->I.W;
		f->Q.W = (uint16_t)(f->Q.W + ((int32_t)f->I.W - f->Q.W) / (f->L ? f->L : 1));
	}
	f->O = f->S;
	f->Sold = f->S;
}

void _plc_pid_call(PIDtype *p) {
	int32_t out;
	if (p->R || !p->S) {
		p->In = p->E0 = p->E1 = p->E2 = 0;
		p->O = 0;
		return;
	}
	if (p->cnt++ < p->TM) return;
	p->cnt = 0;
	p->E2 = p->E1;
	p->E1 = p->E0;
	p->E0 = p->IS - p->I.W;
	p->In += p->TI * p->E0;
	out = p->OS + (p->KP * p->E0 + p->In + p->TD * (p->E0 - p->E1)) / 10;
	p->H = out > 0xFFFF;
	p->L = out < 0;
	p->Q.W = p->H ? 0xFFFF : p->L ? 0 : (uint16_t)out;
	p->E = p->H || p->L;
	p->O = 1;
}

void _plc_pwm_call(PWMtype *p) {
	uint32_t now = plc_millis();
	if (!p->S || p->B.W == 0) {
		p->O = 0;
		p->T0 = now;
		return;
	}
	p->O = (now - p->T0) % p->B.W < (uint32_t)p->B.W * p->I.W / 100;
}

static uint32_t cell(void *m, int width, int i) {
	switch (width) {
	case 1: return ((uint8_t *)m)[i] != 0;
	case 2: return ((uint8_t *)m)[i];
	case 3: return ((uint16_t *)m)[i];
	default: return ((uint32_t *)m)[i];
	}
}

void move(void *src, void *dst, int n, int widths) {
	int i;
	for (i = 0; i < n; i++) {
		uint32_t v = cell(src, widths >> 4, i);
		switch (widths & 15) {
		case 1: ((uint8_t *)dst)[i] = v != 0; break;
		case 2: ((uint8_t *)dst)[i] = (uint8_t)v; break;
		case 3: ((uint16_t *)dst)[i] = (uint16_t)v; break;
		default: ((uint32_t *)dst)[i] = v;
		}
	}
}

void bx_move(uint32_t val, uint8_t *dst, int n) {
	int i;
	for (i = 0; i < n; i++) dst[i] = (val >> i) & 1;
}

#ifdef BACNET_FUNCTIONS
/* bytes of the PLC memory cell p points at: the W, D and L areas by their width, any other cell a byte */
static int cell_size(const void *p) {
	void *areas[] = {IW, QW, MW, SW, DW, IL, QL, ML, SL, DL, ID, QD, MD, SD};
	int i;
	for (i = 0; i < (int)(sizeof areas / sizeof areas[0]); i++) {
		int size = i < 5 ? 2 : 4;
		if ((const uint8_t *)p >= (uint8_t *)areas[i] && (const uint8_t *)p < (uint8_t *)areas[i] + size * PLC_MEM_SIZE)
			return size;
	}
	return 1;
}

float read_simple(BACNET_OBJECT *object) {
	switch (cell_size(object->value)) {
	case 2: return *(uint16_t *)object->value;
	case 4: return *(uint32_t *)object->value;
	default: return *(uint8_t *)object->value;
	}
}

void write_simple(BACNET_OBJECT *object, float value) {
	switch (cell_size(object->value)) {
	case 2: *(uint16_t *)object->value = (uint16_t)value; break;
	case 4: *(uint32_t *)object->value = (uint32_t)value; break;
	default: *(uint8_t *)object->value = (uint8_t)value;
	}
}
#endif

/* SysM0..2: on for the one scan in which another 10 ms, 100 ms, 1 s of the clock have passed */
static void system_bits(long n, uint32_t now) {
	static const uint32_t period[3] = {10, 100, 1000};
	static uint32_t last[3];
	int k;
	for (k = 0; k < 3; k++) {
		if (n == 0) last[k] = now;
		SX[14 + k] = now - last[k] >= period[k];
		if (SX[14 + k]) last[k] += (now - last[k]) / period[k] * period[k];
	}
}

static uint8_t oldQX[PLC_MEM_SIZE], oldQB[PLC_MEM_SIZE];
static uint16_t oldQW[PLC_MEM_SIZE];
static uint32_t oldQD[PLC_MEM_SIZE], oldQL[PLC_MEM_SIZE];

/* prints the output cells the scan changed */
static void show_outputs(long n) {
	int i;
	for (i = 0; i < PLC_MEM_SIZE; i++) {
		if (QX[i] != oldQX[i]) printf("scan %ld: QX[%d] = %u\n", n + 1, i, (unsigned)(oldQX[i] = QX[i]));
		if (QB[i] != oldQB[i]) printf("scan %ld: QB[%d] = %u\n", n + 1, i, (unsigned)(oldQB[i] = QB[i]));
		if (QW[i] != oldQW[i]) printf("scan %ld: QW[%d] = %u\n", n + 1, i, (unsigned)(oldQW[i] = QW[i]));
		if (QD[i] != oldQD[i]) printf("scan %ld: QD[%d] = %lu\n", n + 1, i, (unsigned long)(oldQD[i] = QD[i]));
		if (QL[i] != oldQL[i]) printf("scan %ld: QL[%d] = %lu\n", n + 1, i, (unsigned long)(oldQL[i] = QL[i]));
	}
	fflush(stdout);
}

int main(int argc, char **argv) {
	long cycles = argc > 1 ? atol(argv[1]) : 0, n;
#ifdef IL_PROGRAM
	FBhead = EplcSHM;
	fb_init();
	prev_val_alloc();
	tx_alloc();
#endif
#ifdef FB_PROGRAM
	fb_memory();
	initSymbols();
	initVariables();
	init_fb();
#endif
	for (n = 0; cycles == 0 || n < cycles; n++) {
		SX[0] = n == 0;
		system_bits(n, plc_millis());
#ifdef FB_PROGRAM
		call_fb();
#endif
#ifdef IL_PROGRAM
		app_call();
		now2prev();
#endif
		show_outputs(n);
		usleep(PLC_CYCLE_MS * 1000);
	}
	return 0;
}
