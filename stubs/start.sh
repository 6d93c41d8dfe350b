#!/usr/bin/env bash
# Starts the launcher with the stand-ins of this folder: builds it, compiles the stand-in modules
# against it, installs them with their version.json into $APPDATA/.bocchicraft/bclauncher/libs
# (APPDATA defaults to appdata/ in the checkout), puts this folder's cmd first on PATH and runs it.
set -euo pipefail
cd "$(dirname "$0")/.."
export APPDATA="${APPDATA:-$PWD/appdata}"
export PATH="$PWD/stubs:$PATH"
mvn -B -q compile
libs="$APPDATA/.bocchicraft/bclauncher/libs"
rm -rf target/stubs
mkdir -p target/stubs "$libs"
javac -encoding UTF-8 -cp target/classes -d target/stubs stubs/*.java
json='"DortevexCore": "1.0"'
for name in CheckClient CheckMods CheckConfigs GameProfile GameLaunch; do
    jar cf "$libs/$name.jar" -C target/stubs "ru/dortevex/${name,,}" -C target/stubs ru/dortevex/stubs
    json="$json, \"$name\": \"1.0\""
done
echo "{$json}" > "$libs/version.json"
exec mvn -B -q javafx:run
