# Stands in for the vendor's SDK script const.awk: lists the project's constants for the device
# as name;type;value;comment (the PLCmemConstants.csv format), from the #defines of constants.h
# and the definitions of constants.c.
/^#define[ \t]+[A-Za-z_]/ {
	line = $0; sub(/[ \t]*\/\/.*/, "", line); split(line, f, /[ \t]+/)
	v = line; sub(/^#define[ \t]+[^ \t]+[ \t]*/, "", v)
	if (v != "") print f[2] ";;" v ";"
}
/^const / {
	line = $0; sub(/;.*/, "", line); split(line, f, /[ \t=]+/)
	v = line; sub(/^[^=]*=[ \t]*/, "", v)
	print f[3] ";" f[2] ";" v ";"
}
