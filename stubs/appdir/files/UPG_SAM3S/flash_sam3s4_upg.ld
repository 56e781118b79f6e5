/* Stands in for the vendor's C2 Series SDK linker script flash_sam3s4_upg.ld: the UPG areas of the SAM3S4. */
MEMORY {
	UPG_FLASH (rx) : ORIGIN = 0x00420000, LENGTH = 128K
	UPG_RAM (rwx) : ORIGIN = 0x20006000, LENGTH = 24K
}
INCLUDE upg_sections.ld
