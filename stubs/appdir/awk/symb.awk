# Stands in for the vendor's SDK script symb.awk: lists the project's symbols for the device as
# name;address;description (the PLCmemSymbols.csv format), from the #defines of symbols.h such as
# "#define PUMP QX[3]  //comment", which gives "PUMP;QX%3;comment".
/^#define[ \t]+[A-Za-z_][A-Za-z0-9_]*[ \t]+[A-Z]+\[[0-9]+\]/ {
	c = ""; if (match($0, /\/\/.*/)) c = substr($0, RSTART + 2)
	split($3, m, /[\[\]]/)
	print $2 ";" m[1] "%" m[2] ";" c
}
