/* Stands in for the vendor's C2 Series SDK linker script upg_sam7x.ld: the UPG areas of the SAM7X256/512. */
MEMORY {
	UPG_FLASH (rx) : ORIGIN = 0x00120000, LENGTH = 128K
	UPG_RAM (rwx) : ORIGIN = 0x00208000, LENGTH = 32K
}
INCLUDE upg_sections.ld
