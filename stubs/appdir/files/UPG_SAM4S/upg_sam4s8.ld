/* Stands in for the vendor's C2 Series SDK linker script upg_sam4s8.ld: the UPG areas of the SAM4S8. */
MEMORY {
	UPG_FLASH (rx) : ORIGIN = 0x00440000, LENGTH = 256K
	UPG_RAM (rwx) : ORIGIN = 0x20010000, LENGTH = 64K
}
INCLUDE upg_sections.ld
