#!/usr/bin/env bash
# Starts an MPD server on 127.0.0.1 over $MUSIC, the Last.fm stand-in, and Lyra against both, with
# the user's Last.fm settings pointed at the stand-in; both servers are stopped by their PIDs when
# Lyra ends. Build first with the README's test command.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
run=${LYRA_RUN:-$HOME/.lyra-run}
music=${MUSIC:-$HOME/Music}
port=${MPD_PORT:-6600}
user=${LYRA_USER:-$HOME/.lyra}
mkdir -p "$run/playlists" "$music"

sed -e "s#@MUSIC@#$music#" -e "s#@DIR@#$run#" -e "s#@PORT@#$port#" \
  "$here/src/test/resources/mpd.conf" > "$run/mpd.conf"
mpd --no-daemon "$run/mpd.conf" & mpd_pid=$!
python3 "$here/stubs/lastfm/lastfm_stub.py" --port "${LASTFM_PORT:-0}" --state "$run/lastfm.json" > "$run/lastfm.port" & stub_pid=$!
trap 'kill $mpd_pid $stub_pid 2>/dev/null || true' EXIT

until [ -s "$run/lastfm.port" ] && (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
lastfm="http://127.0.0.1:$(head -n 1 "$run/lastfm.port")"

# A first run lays out the user directory as Lyra does, so the settings can be changed before it starts.
if [ ! -e "$user" ]; then
  mkdir -p "$user/conf" "$user/host" "$user/logs"
  cp "$here/target/program/conf/lyra.db3" "$user/conf/lyra.db3"
fi
python3 - "$user/conf/lyra.db3" "$lastfm" <<'PY'
import sqlite3, sys
db = sqlite3.connect(sys.argv[1])
for tag, path in (('LastDotFm.Site', '/2.0/'), ('LastDotFm.Authorize', '/api/auth/'), ('LastDotFm.Join', '/join/')):
    db.execute('UPDATE Setting SET Value=? WHERE Tag=?', (sys.argv[2] + path, tag))
db.commit()
PY

echo "MPD on 127.0.0.1:$port over $music; Last.fm stand-in at $lastfm"
java -jar "$here/target/lyra.jar" -p "$here/target/program" -u "$user"
