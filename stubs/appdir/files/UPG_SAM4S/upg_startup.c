/* Stands in for the vendor's C2 Series SDK start-up code of a user program (UPG): 128 bytes the
 * IDE stamps the program header into (checksum, length, date, version, description), then the
 * entry the OS jumps to: stack top and reset handler, which copies .data, clears .bss and runs
 * main() of upg_init.c. The linker script puts .upg_header first in the UPG flash area. */
#include <stdint.h>

extern uint32_t _sidata, _sdata, _edata, _sbss, _ebss, _estack;
int main(void);

void Reset_Handler(void) {
	uint32_t *src = &_sidata, *dst = &_sdata;
	while (dst < &_edata) *dst++ = *src++;
	for (dst = &_sbss; dst < &_ebss; ) *dst++ = 0;
	main();
	for (;;);
}

__attribute__((section(".upg_header"), used)) const uint8_t upg_header[128];
__attribute__((section(".upg_entry"), used)) void *const upg_entry[2] = { &_estack, (void *)Reset_Handler };
