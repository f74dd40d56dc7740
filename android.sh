#!/usr/bin/env bash
# Build step that Maven runs (see pom.xml): Maven puts no AAR on a class path, so this unpacks them.
#   android.sh main FRAMEWORK_RES: the support AARs' classes into target/classes, R by aapt.
#   android.sh test: the classes of Robolectric's androidx.test AARs into target/test-aar/classes.
set -e
unpack() { # $1: folder of AARs, $2: class folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
    done
}
top=$(pwd)
if [ "$1" = test ]; then
    unpack "$top/target/test-aar" "$top/target/test-aar/classes"
    exit 0
fi
unpack "$top/target/aar" "$top/target/classes"
res=()
for dir in target/aar/*/res; do res+=(-S "$dir"); done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$2" -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.fragment:android.support.graphics.drawable:android.support.coreui:android.support.coreutils:android.support.customview:android.support.coordinatorlayout:android.support.drawerlayout:android.support.loader:android.support.v7.viewpager:android.support.swiperefreshlayout:android.support.slidingpanelayout:android.support.asynclayoutinflater
