#!/bin/bash
# Copies src/main/java into $STAGE_DIR, less every path listed in out-of-build.txt
# (one path a line, relative to src/main/java, a short reason after it; '#' starts a comment).
set -euo pipefail
: "${SRC_DIR:?}" "${STAGE_DIR:?}" "${LIST:?}"
rm -rf "$STAGE_DIR"; mkdir -p "$STAGE_DIR"
cp -r "$SRC_DIR"/. "$STAGE_DIR"/
n=0
if [ -f "$LIST" ]; then
  while read -r path _; do
    case "$path" in ''|'#'*) continue ;; esac
    rm -f "$STAGE_DIR/$path"; n=$((n+1))
  done < "$LIST"
fi
echo "stage-sources: $(find "$STAGE_DIR" -type f | wc -l) files staged, $n left out (out-of-build.txt)"
