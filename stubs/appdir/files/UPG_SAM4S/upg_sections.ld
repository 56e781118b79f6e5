/* Stands in for the vendor's C2 Series SDK linker script body of a user program (UPG): header,
 * entry, code and constants in UPG_FLASH, data loaded from there into UPG_RAM, then .bss; the
 * chip's script names the two areas and INCLUDEs this file. */
ENTRY(Reset_Handler)
SECTIONS {
	.text : {
		KEEP(*(.upg_header))
		KEEP(*(.upg_entry))
		*(.text*)
		*(.rodata*)
		. = ALIGN(4);
	} > UPG_FLASH
	.ARM.exidx : { *(.ARM.exidx*) } > UPG_FLASH
	_sidata = LOADADDR(.data);
	.data : {
		_sdata = .;
		*(.data*)
		. = ALIGN(4);
		_edata = .;
	} > UPG_RAM AT > UPG_FLASH
	.bss (NOLOAD) : {
		_sbss = .;
		*(.bss*)
		*(COMMON)
		. = ALIGN(4);
		_ebss = .;
	} > UPG_RAM
	end = .;
	_estack = ORIGIN(UPG_RAM) + LENGTH(UPG_RAM);
}
