/* Stands in for the vendor's C2 Series SDK linker script upg_sam4sd32.ld: the UPG areas of the SAM4SD32. */
MEMORY {
	UPG_FLASH (rx) : ORIGIN = 0x00500000, LENGTH = 1024K
	UPG_RAM (rwx) : ORIGIN = 0x20014000, LENGTH = 80K
}
INCLUDE upg_sections.ld
