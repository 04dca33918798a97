#!/bin/sh
# Stand-in for the application server's scripting client (wsadmin), part of the server that is
# not rebuilt here. It appends its arguments as one line to wsadmin.log in the server home it sits
# in (li6263/iw), and exits 1 when a -f argument names a file that does not exist, else 0.
home=$(cd "$(dirname "$0")/.." && pwd)
echo "$*" >> "$home/wsadmin.log"
while [ $# -gt 0 ]; do
  if [ "$1" = "-f" ] && [ ! -f "$2" ]; then
    echo "wsadmin: script file $2 not found" >&2
    exit 1
  fi
  shift
done
exit 0
