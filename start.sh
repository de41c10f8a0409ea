#!/usr/bin/env bash
# Starts one program in the working folder ./work, which is laid out (test PKI, software card,
# key stores, CRL, settings) on first use; builds first if needed.
# Usage: ./start.sh filesigner | certreader | encryption | hashcheck ID BIRTHDAY | ocspcheck | validator | services
#        | example FILE
set -e
[ "$1" != example ] || file=$(realpath -- "${2:?usage: $0 example FILE}")
top=$(cd "$(dirname "$0")" && pwd)
cd "$top"
if [ ! -f melvivik/target/classpath.txt ]; then
	mvn -q -B -DskipTests install
	mvn -q -B -pl melvivik dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
cp="$top/melvivik/target/classes:$(cat melvivik/target/classpath.txt)"
work="$top/work"
[ -f "$work/card.p12" ] || java -cp "$cp" testpki.WorkFolder data "$work"
cd "$work"
run() { exec java -Dpkcs11.card=card.p12 -Djdk.net.hosts.file=hosts -cp "$cp" "$@"; }
case "$1" in
	filesigner) run melvivik.filesigner.FileSigner14 ;;
	certreader) run melvivik.certreader.CertReader2 ;;
	encryption) run melvivik.encryption.PKCS7Envelope ;;
	hashcheck) run melvivik.web.client.clienthash "$2" "$3" ;;
	ocspcheck) run melvivik.web.client.clientocsp ;;
	services) run webservices.ServicesStandIn ;;
	validator)
		CLASSPATH="$cp" rmiregistry -J-Djdk.net.hosts.file=hosts 1099 &
		sleep 2
		run com.melvivik.common.CertificateValidatorServer ;;
	example)
		cp="$top/common/target/classes:$cp"
		run "$top/common/example/CheckCertificate.java" "$file" ;;
	*) echo "usage: $0 filesigner|certreader|encryption|hashcheck ID BIRTHDAY|ocspcheck|validator|services|example FILE" >&2; exit 2 ;;
esac
