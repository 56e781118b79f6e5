#!/bin/sh
# Stand-in for the control script of the PLC runtime: ~/plcsim/eplc.sh of the PLC Sim, and
# ./eplc.sh in the login directory of an M4 (CPU21) device, which the IDE runs over SSH.
# start: takes up the program last written to new/eplcapp.tar.gz (unpacked into app/, with
# data/version.conf describing it), runs app/eplcapp in the background when there is one, and
# records "run"; stop: ends it and records "idle"; restart: both. The state goes to status.txt
# and data/status.txt (what the device's web server shows). Prints <ok> or <error: why>.
# Install: mkdir -p ~/plcsim/new && cp stubs/plcsim/eplc.sh ~/plcsim/
cd "$(dirname "$0")" || exit 1
mkdir -p new data

# the state files are replaced whole, so a reader never sees one half written
state() {
    echo "$1" > status.tmp && cp status.tmp data/status.tmp && mv data/status.tmp data/status.txt && mv status.tmp status.txt
}

stop() {
    if [ -f eplc.pid ]; then
        kill "$(cat eplc.pid)" 2>/dev/null
        rm -f eplc.pid
    fi
    state idle
}

start() {
    stop
    if [ -f new/eplcapp.tar.gz ] && [ ! app/.taken -nt new/eplcapp.tar.gz ]; then
        rm -rf app && mkdir app
        if ! tar xzf new/eplcapp.tar.gz -C app; then
            echo "<error: new/eplcapp.tar.gz is no program archive>"
            exit 1
        fi
        touch app/.taken
        if [ -f app/version.conf ]; then
            cp app/version.conf data/version.conf
        else
            {
                echo "projectName=$(tar tzf new/eplcapp.tar.gz | head -n 1)"
                echo "date=$(date -r new/eplcapp.tar.gz +%d.%m.%Y)"
                echo "time=$(date -r new/eplcapp.tar.gz +%H:%M:%S)"
                echo "length=$(wc -c < new/eplcapp.tar.gz)"
                echo "crc=$(cksum < new/eplcapp.tar.gz | cut -d ' ' -f 1)"
                echo "device=$(uname -m)"
                echo "os=$(uname -sr)"
            } > data/version.conf
        fi
    fi
    if [ -x app/eplcapp ]; then
        (cd app && exec ./eplcapp > ../eplc.log 2>&1) &
        echo $! > eplc.pid
    fi
    state run
}

case "$1" in
    start) start ;;
    stop) stop ;;
    restart) stop; start ;;
    *) echo "<error: usage: eplc.sh start|stop|restart>"; exit 2 ;;
esac
echo "<ok>"
