#!/bin/bash
# Puts the AARs that Maven resolved into the build, and compiles the Android resources with
# Debian's aapt (aapt 1, framework of API 29). Run by exec-maven-plugin in generate-sources,
# from the project folder. Arg 1: the app's package.
# In:  target/android/aars.txt (dependency:list of type aar), src/main/AndroidManifest.xml,
#      src/main/res, src/main/assets (if any)
# Out: AAR classes in target/classes (test-scope AARs: target/test-classes),
#      R.java for the app and every AAR package in target/generated-sources/r,
#      target/android/AndroidManifest.xml (merged), target/android/resources.ap_, and
#      target/test-classes/com/android/tools/test_config.properties, which tells Robolectric of both.
set -euo pipefail
pkg=$1
out=target/android
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/fwext" "$out/resources.ap_" target/generated-sources/r
mkdir -p "$out/aar" "$out/fwext/res/values" target/generated-sources/r target/classes target/test-classes/com/android/tools
res=() extra=()
# lines look like "   group:artifact:aar:version:scope:/path/to/file.aar"
for line in $(sed 's/\x1b\[[0-9;]*m//g' "$out/aars.txt" | grep ':aar:' | sed 's/^ *//; s/ .*//'); do
  IFS=: read -r g a _ v scope file <<<"$line"
  d=$out/aar/$g.$a
  unzip -qqo "$file" -d "$d"
  classes=target/classes; [ "$scope" = test ] && classes=target/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$classes"
  done
  [ -d "$d/res" ] || continue
  # aapt 1 can't take what only aapt 2 knows: folders for API 30+, <macro>, <id name=..>,
  # a format on an android: attribute inside a declare-styleable
  find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -e '
    my (%m, %s); for my $f (@ARGV) { open my $h, "<", $f or die; local $/; $s{$f} = <$h> }
    for (values %s) { $m{$1} = $2 while /<macro name="([^"]+)">\s*(.*?)\s*<\/macro>/gs }
    for my $f (@ARGV) { my $t = $s{$f};
      $t =~ s/\s*<macro name="[^"]+">.*?<\/macro>//gs;
      1 while $t =~ s/\@macro\/([\w.]+)/$m{$1}/g;
      $t =~ s/"\@id\//"\@+id\//g if $f !~ m{/values[^/]*/};   # forward @id refs
      $t =~ s/<dimen name="([^"]+)">([\d.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
      $t =~ s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      $t =~ s/<attr (?:format="[^"]*" )?name="(android:\w+)"(?: format="[^"]*")?\s*\/>/<attr name="$1"\/>/g;
      if ($t ne $s{$f}) { open my $h, ">", $f or die; print $h $t } }'
  res+=(-S "$d/res")   # for aapt the first -S wins: app, then libraries in pom order (users before what they use)
  extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# framework attributes newer than API 29 that the libraries' styleables name, with their real ids
cat > "$out/fwext/AndroidManifest.xml" <<'EOX'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOX
cat > "$out/fwext/res/values/values.xml" <<'EOX'
<resources>
  <public type="attr" name="lStar" id="0x01010647"/>
  <attr name="lStar" format="float"/>
</resources>
EOX
quiet() { grep -v '^ResourceType W' || true; }   # aapt's noise about the second framework package
aapt package -f -x -M "$out/fwext/AndroidManifest.xml" -S "$out/fwext/res" -I "$fw" -F "$out/fwext.apk" 2>&1 | quiet
# Merged manifest, as a device would see it: the app's, plus the permissions and the <application>
# entries of every library (one entry a name; the meta-data of same-named entries joined)
perl -0777 -e '
  my ($pkg, $app, @libs) = @ARGV; my (@keys, %attrs, %inner, %perm);
  my $read = sub { open my $h, "<", $_[0] or die "$_[0]: $!"; local $/; my $s = <$h>; $s =~ s/<!--.*?-->//gs; $s };
  my $m = $read->($app);
  for my $lib (@libs) {
    my $s = $read->($lib); $s =~ s/\$\{applicationId\}/$pkg/g; $s =~ s/\s+tools:\w+="[^"]*"//g;
    $perm{$1} //= $& while $s =~ /<uses-permission\b[^>]*?android:name="([^"]+)"[^>]*>/g;
    my ($body) = $s =~ /<application\b[^>]*>(.*?)<\/application>/s or next;
    while ($body =~ /<(activity-alias|activity|service|receiver|provider|meta-data|uses-library)\b([^>]*?)(?:\/>|>(.*?)<\/\1\s*>)/gs) {
      my ($tag, $a, $in) = ($1, $2, $3 // ""); my ($name) = $a =~ /android:name="([^"]+)"/ or next;
      next if $m =~ /android:name="\Q$name\E"/;
      my $k = "$tag $name"; push @keys, $k unless exists $attrs{$k};
      $attrs{$k} //= $a; $inner{$k} .= $in unless index($inner{$k} // "", $in) >= 0 }
  }
  my $add = join "", map { my ($tag) = split / /; my $in = $inner{$_};
    $in =~ /\S/ ? "\n    <$tag$attrs{$_}>$in</$tag>" : "\n    <$tag$attrs{$_}/>" } @keys;
  my $perms = join "", map { "\n  $perm{$_}" } grep { $m !~ /"\Q$_\E"/ } sort keys %perm;
  $m =~ s/(<application\b)/$perms\n  $1/ if $perms;
  $m =~ s/<\/application>/$add\n  <\/application>/ or $m =~ s/(<application\b[^>]*?)\s*\/>/$1>$add\n  <\/application>/;
  print $m' "$pkg" src/main/AndroidManifest.xml $(printf '%s\n' "$out"/aar/*/AndroidManifest.xml) > "$out/AndroidManifest.xml"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M "$out/AndroidManifest.xml" -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$fw" -I "$out/fwext.apk" -J target/generated-sources/r -F "$out/resources.ap_" 2>&1 | quiet
# One R with every id, for the app; each library's R inherits its fields (the JVM looks a static
# field up in superclasses), instead of aapt's --extra-packages, which writes the whole R again
# for every library (~2 MB each, slow to compile).
r=target/generated-sources/r/${pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$r"
types=$(sed -n 's/^ *public static class \([a-z]*\) {/\1/p' "$r")
for p in $(printf '%s\n' "${extra[@]}" | sort -u | grep -vx "$pkg"); do
  mkdir -p "target/generated-sources/r/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $pkg.R.$t {}"; done
    echo "}"; } > "target/generated-sources/r/${p//.//}/R.java"
done
cat > target/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/$out/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=$pkg
EOP
