#!/bin/bash
# Starts the MIDlet in MicroEmulator's window as the phone's gallery does when the user picks
# "Print" on photos, with the photo-service stand-in on 127.0.0.1.
#   ./run.sh photo.jpg [more.jpg ...]   build if needed, start the server and the emulator
#   ./run.sh print photo.jpg [...]      while it runs: one more "Print" from the gallery
# The phone's file system is run/fs (roots c: and e:); the photos are copied to c:/pictures. run/
# keeps the phone's storage from one start to the next (delete it for a clean phone); a server
# already answering on the JAD's port is used, and only a server this script started is stopped.
set -e
cd "$(dirname "$0")"
RUN=$PWD/run
PICTURES="$RUN/fs/c:/pictures"

if [ "$1" = print ]; then
    shift
    line=""
    for photo in "$@"; do
        cp "$photo" "$PICTURES/"
        line="$line file:///c:/pictures/$(basename "$photo")"
    done
    echo "$line" >> "$RUN/inbox.txt"
    exit 0
fi

MIDLET=midlet/target
if [ ! -f $MIDLET/SnapfishPrints.jar ] || [ -n "$(find src stubs -newer $MIDLET/SnapfishPrints.jar -type f | head -n 1)" ]; then
    mvn -B -q package -DskipTests
fi

mkdir -p "$PICTURES" "$RUN/fs/e:" "$RUN/home/.microemulator"
: > "$RUN/inbox.txt"
urls=""
for photo in "$@"; do
    cp "$photo" "$PICTURES/"
    urls="$urls file:///c:/pictures/$(basename "$photo")"
done
cp $MIDLET/SnapfishPrints.jar $MIDLET/SnapfishPrints.jad "$RUN/"
cat > "$RUN/home/.microemulator/config2.xml" <<XML
<config>
  <extensions>
    <extension>
      <className>org.microemu.cldc.file.FileSystem</className>
      <properties><property NAME="fsRoot" VALUE="$RUN/fs"/></properties>
    </extension>
  </extensions>
</config>
XML

PORT=$(sed -n 's|^SnapfishPrints-Server-URL: http://127.0.0.1:\([0-9]*\)/.*|\1|p' "$RUN/SnapfishPrints.jad")
if ! (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
    java -cp "stubs/photo-service/target/photo-service-1.0.0.jar:stubs/photo-service/target/lib/*" \
        photoservice.PhotoService "$PORT" &
    SERVER=$!
    trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
fi

java -Duser.home="$RUN/home" \
    -cp "$MIDLET/emulator/*:stubs/phone/target/phone-stubs-1.0.0.jar" \
    gallery.Gallery "$RUN/inbox.txt" $urls -- \
    --quit --appclassloader delegating "$RUN/SnapfishPrints.jad"
