#!/usr/bin/env bash
# Local Solr for the full-text search part (common/fts): Solr 4.10.4 (the solr war from Maven
# Central) run by jetty-runner on 127.0.0.1, with one core per database `<domain>_<app>`, each
# made from the core configuration in src/main/solr/conf (a config set named "fts").
#
#   bin/solr.sh start [core...]   start Solr in the background unless it already answers, wait
#                                 until it answers, then create the named cores that are missing
#   bin/solr.sh create core...    create the named cores that are missing (Solr running)
#   bin/solr.sh stop              stop the Solr that this script started
#
# Environment: SOLR_PORT (8983; the port of config/<domain>/fts.json), SOLR_DIR (target/solr:
# the jars, the Solr home with the cores' indexes, solr.log and solr.pid).
set -euo pipefail
cd "$(dirname "$0")/.."

PORT="${SOLR_PORT:-8983}"
DIR="${SOLR_DIR:-$PWD/target/solr}"
HOME_DIR="$DIR/home"
URL="http://127.0.0.1:$PORT/solr"
JETTY=org.eclipse.jetty:jetty-runner:9.4.57.v20241219
ARTIFACTS="org.apache.solr:solr:4.10.4:war $JETTY org.slf4j:slf4j-api:1.7.6 org.slf4j:slf4j-simple:1.7.6
    org.slf4j:jcl-over-slf4j:1.7.6 org.slf4j:log4j-over-slf4j:1.7.6"

answers() {
    curl -sf -o /dev/null "$URL/admin/cores?action=STATUS"
}

fetch() {
    mkdir -p "$DIR/lib"
    for artifact in $ARTIFACTS; do
        local file
        file="$(echo "$artifact" | awk -F: '{ print $2 "-" $3 "." ($4 == "" ? "jar" : $4) }')"
        if [ ! -f "$DIR/lib/$file" ]; then
            mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
                -Dartifact="$artifact" -DoutputDirectory="$DIR/lib" >/dev/null
        fi
    done
}

home() {
    mkdir -p "$HOME_DIR/configsets/fts"
    [ -f "$HOME_DIR/solr.xml" ] || echo '<solr></solr>' > "$HOME_DIR/solr.xml"
    rm -rf "$HOME_DIR/configsets/fts/conf"
    cp -r src/main/solr/conf "$HOME_DIR/configsets/fts/conf"
}

start() {
    home
    if ! answers; then
        fetch
        local jars=()
        for jar in "$DIR"/lib/slf4j-*.jar "$DIR"/lib/*-over-slf4j-*.jar; do
            jars+=(--jar "$jar")
        done
        nohup java -Dsolr.solr.home="$HOME_DIR" -jar "$DIR/lib/jetty-runner-9.4.57.v20241219.jar" \
            --host 127.0.0.1 --port "$PORT" "${jars[@]}" --path /solr "$DIR/lib/solr-4.10.4.war" \
            >"$DIR/solr.log" 2>&1 </dev/null &
        echo $! > "$DIR/solr.pid"
        for _ in $(seq 1 120); do
            answers && break
            if ! kill -0 "$(cat "$DIR/solr.pid")" 2>/dev/null; then
                tail -n 50 "$DIR/solr.log" >&2
                echo "Solr did not start" >&2
                exit 1
            fi
            sleep 1
        done
        answers || { tail -n 50 "$DIR/solr.log" >&2; echo "Solr did not answer" >&2; exit 1; }
    fi
    create "$@"
}

create() {
    for core in "$@"; do
        if ! curl -sf "$URL/admin/cores?action=STATUS&core=$core&wt=json" | grep -q '"instanceDir"'; then
            curl -sf -o /dev/null "$URL/admin/cores?action=CREATE&name=$core&configSet=fts" \
                || { echo "cannot create the core $core" >&2; exit 1; }
        fi
        curl -sf -o /dev/null "$URL/$core/select?q=*:*" || { echo "the core $core does not answer" >&2; exit 1; }
    done
}

stop() {
    if [ -f "$DIR/solr.pid" ]; then
        kill "$(cat "$DIR/solr.pid")" 2>/dev/null || true
        rm -f "$DIR/solr.pid"
    fi
}

command="${1:-start}"
shift || true
case "$command" in
    start) start "$@" ;;
    create) create "$@" ;;
    stop) stop ;;
    *) echo "usage: $0 start [core...] | create core... | stop" >&2; exit 2 ;;
esac
