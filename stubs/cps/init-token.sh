#!/usr/bin/env bash
# Stand-in for the CPS card of reader 1 (GALSS resource CPS1): a SoftHSM2 software token, the PKCS#11
# library that run/assertion/assertion.ini names in place of the card's cryptolib.
# Makes here, each run: a test CA, the holder's RSA key pair and certificate (CN = type + national id of
# the CPS card of stubs/lecteur/lecteur.txt), two CRLs of the CA (one empty, one revoking the holder's
# certificate), and the card's data objects (DER, tags of melmevan.tlsi.crypto.cps.ICarteCPS / SituationCPS).
# Then (re)creates the token "CPS3 CPS1" (user PIN 1234) with the key, the certificate and the objects.
# Output files in $1 (default stubs/cps/work): ca.crt, ps.crt, crl/valide.crl, crl/revoque.crl.
# The token store is SoftHSM's (/etc/softhsm/softhsm2.conf, or the file that SOFTHSM2_CONF names).
set -e
cd "$(dirname "$0")"
OUT=$(mkdir -p "${1:-work}" && cd "${1:-work}" && pwd)
LIB=${SOFTHSM_LIB:-$(ls /usr/lib/softhsm/libsofthsm2.so /usr/lib/*/softhsm/libsofthsm2.so 2>/dev/null | head -1)}
TOKEN="CPS3 CPS1"; PIN=1234; SOPIN=12345678
CERT_LABEL=CPS_CERT_SIGN; KEY_LABEL=CPS_KEY_SIGN
cd "$OUT"; rm -rf ca crl der; mkdir -p ca crl der; touch ca/index.txt; echo 1000 > ca/serial

# --- certificates and CRLs (openssl ca)
cat > ca/ca.cnf <<CNF
[ca]
default_ca = ca_test
[ca_test]
dir = $OUT/ca
database = \$dir/index.txt
serial = \$dir/serial
new_certs_dir = \$dir
certificate = $OUT/ca.crt
private_key = \$dir/ca.key
default_md = sha256
default_days = 730
default_crl_days = 30
policy = policy_any
copy_extensions = none
[policy_any]
countryName = optional
organizationName = optional
commonName = supplied
[ext_ps]
basicConstraints = CA:FALSE
keyUsage = critical, digitalSignature, nonRepudiation
[ext_ca]
basicConstraints = critical, CA:TRUE
keyUsage = critical, keyCertSign, cRLSign
subjectKeyIdentifier = hash
CNF
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca/ca.key -out ca.crt -days 3650 -sha256 \
  -subj "/C=FR/O=MELMEVAN SIMULATION/CN=AC TEST CPS" -config ca/ca.cnf -extensions ext_ca 2>/dev/null
openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out ca/ps.key 2>/dev/null
openssl req -new -key ca/ps.key -subj "/C=FR/O=CABINET DU PORT/CN=8810001234567" -out ca/ps.csr
openssl ca -batch -config ca/ca.cnf -extensions ext_ps -in ca/ps.csr -out ps.pem -notext 2>/dev/null
openssl x509 -in ps.pem -out ps.crt; openssl x509 -in ps.crt -outform DER -out der/ps.der; rm ps.pem
openssl ca -batch -config ca/ca.cnf -gencrl -out crl/valide.crl 2>/dev/null
openssl ca -batch -config ca/ca.cnf -revoke ps.crt 2>/dev/null
openssl ca -batch -config ca/ca.cnf -gencrl -out crl/revoque.crl 2>/dev/null
openssl pkcs8 -topk8 -nocrypt -in ca/ps.key -out ca/ps.p8

# --- card data objects: one DER sequence [APPLICATION n] of [k] IMPLICIT OCTET STRING per record
# der <file> <sequence tag> <k=A:text | k=H:hex>...
der() {
  local f=$1 seq=$2; shift 2
  { echo "asn1 = IMPLICIT:${seq}A,SEQUENCE:s"; echo "[s]"
    local i=0; for kv in "$@"; do
      local k=${kv%%=*} v=${kv#*=}
      if [ "${v:0:2}" = "H:" ]; then echo "f$i = IMPLICIT:${k}C,FORMAT:HEX,OCTETSTRING:${v:2}"
      else echo "f$i = IMPLICIT:${k}C,FORMAT:ASCII,OCTETSTRING:${v:2}"; fi
      i=$((i+1)); done; } > der/gen.cnf
  openssl asn1parse -genconf der/gen.cnf -noout -out "der/$f"
}
# CPS_ID_CARD: serial, version, end of validity
der id_card 1 1=A:0123456789 2=H:0300 3=A:20301231
# CPS_NAME_PS: name, first name
der name_ps 2 1=A:MARTIN 2=A:CLAIRE
# CPS_INFO_PS: card type, national id (type + number), name of practice, RPPS speciality, profession
der info_ps 3 1=H:00 2=A:8810001234567 3=A:"DR CLAIRE MARTIN" 4=A:SM54 5=A:10
# CPS_SIT_FACT: two situations (logical number, mode, sector, billing number, key, company name)
der sit1 4 1=H:01 2=A:00 3=A:31 4=A:01234567 5=A:8 6=A:"CABINET DU PORT"
der sit2 4 1=H:02 2=A:00 3=A:31 4=A:07654321 5=A:4 6=A:"CENTRE DE SANTE NORD"
cat der/sit1 der/sit2 > der/sit_fact
# CPS_ACTIVITY_nn_PS: RPPS activity sector of each situation
der act1 5 1=A:SA07
der act2 5 1=A:SA08

# --- the token
softhsm2-util --delete-token --token "$TOKEN" >/dev/null 2>&1 || true
softhsm2-util --init-token --free --label "$TOKEN" --so-pin $SOPIN --pin $PIN >/dev/null
softhsm2-util --import ca/ps.p8 --token "$TOKEN" --label $KEY_LABEL --id 01 --pin $PIN >/dev/null
p11() { pkcs11-tool --module "$LIB" --token-label "$TOKEN" --login --pin $PIN "$@" >/dev/null; }
p11 --write-object der/ps.der --type cert --id 01 --label $CERT_LABEL
p11 --write-object der/id_card --type data --label CPS_ID_CARD
p11 --write-object der/name_ps --type data --label CPS_NAME_PS
p11 --write-object der/info_ps --type data --label CPS_INFO_PS
p11 --write-object der/sit_fact --type data --label CPS_SIT_FACT --private
p11 --write-object der/act1 --type data --label CPS_ACTIVITY_01_PS --private
p11 --write-object der/act2 --type data --label CPS_ACTIVITY_02_PS --private
echo "token \"$TOKEN\" ($LIB), files in $OUT"
