#!/usr/bin/env bash
# Stand-in for the app's audio server: serves this folder's clips (audio/<word>_<n>.wav, one for
# each seeded audio path) over HTTP on localhost:8765, where R.string.url_audio points.
exec python3 -m http.server 8765 --bind localhost --directory "$(dirname "$0")"
