#!/bin/sh
# Stands in for the doxygen the vendor's installer lays down in the application directory: the IDE
# runs "doxygen.sh CONFIG" in a temporary folder to read the functions an SDK header declares
# (XPathUtils.getFunctions, with a copy of Doxyfile whose INPUT and OUTPUT_DIRECTORY it set).
# Runs Debian's doxygen (apt-get install doxygen); its messages go to the IDE, which reads stdout.
exec doxygen "$@" 2>&1
