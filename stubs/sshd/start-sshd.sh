#!/bin/sh
# Stand-in for the M4 (CPU21) controller's SSH side: Debian's OpenSSH server on 127.0.0.1, port 22 unless a
# second argument says otherwise, accepting root with the password "root" as the IDE's ssh_connection and
# CPU21 log in. It runs in its own mount namespace with private copies of /etc/passwd and /etc/shadow bound
# over the real ones, so the machine's accounts stay untouched; root's home there is HOME (default DIR/home:
# the login folder, where scp drops relative paths, e.g. a device folder holding eplc.sh). Old algorithms are
# switched on for ganymed-ssh2 build210 (SCP upload).
# Usage (as root): start-sshd.sh DIR [PORT [HOME]]   -- runs in the foreground until killed.
set -e
dir=$(mkdir -p "$1" && cd "$1" && pwd); port=${2:-22}
home=$(mkdir -p "${3:-$dir/home}" && cd "${3:-$dir/home}" && pwd)
[ -f "$dir/ssh_host_rsa_key" ] || ssh-keygen -q -t rsa -b 2048 -N '' -f "$dir/ssh_host_rsa_key"
[ -f "$dir/ssh_host_ecdsa_key" ] || ssh-keygen -q -t ecdsa -N '' -f "$dir/ssh_host_ecdsa_key"
hash=$(openssl passwd -6 root)
sed "s|^root:\([^:]*:[^:]*:[^:]*:[^:]*\):[^:]*:|root:\1:$home:|" /etc/passwd > "$dir/passwd"
awk -F: -v OFS=: -v h="$hash" '$1=="root"{$2=h} {print}' /etc/shadow > "$dir/shadow"
chmod 640 "$dir/shadow"
cat > "$dir/sshd_config" <<CONF
Port $port
ListenAddress 127.0.0.1
HostKey $dir/ssh_host_rsa_key
HostKey $dir/ssh_host_ecdsa_key
PidFile $dir/sshd.pid
PermitRootLogin yes
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
StrictModes no
AuthorizedKeysFile $dir/authorized_keys
HostKeyAlgorithms +ssh-rsa
PubkeyAcceptedAlgorithms +ssh-rsa
KexAlgorithms +diffie-hellman-group14-sha1,diffie-hellman-group1-sha1,diffie-hellman-group-exchange-sha1
Ciphers +aes128-cbc,3des-cbc
Subsystem sftp internal-sftp
CONF
mkdir -p /run/sshd
exec unshare --mount sh -c "mount --bind '$dir/passwd' /etc/passwd && mount --bind '$dir/shadow' /etc/shadow && exec /usr/sbin/sshd -D -e -f '$dir/sshd_config'"
