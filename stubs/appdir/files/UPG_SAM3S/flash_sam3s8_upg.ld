/* Stands in for the vendor's C2 Series SDK linker script flash_sam3s8_upg.ld: the UPG areas of the SAM3S8. */
MEMORY {
	UPG_FLASH (rx) : ORIGIN = 0x00440000, LENGTH = 256K
	UPG_RAM (rwx) : ORIGIN = 0x20008000, LENGTH = 32K
}
INCLUDE upg_sections.ld
