/*
 * Three plain constants, NONE, CC and NDEF, with no fields or behavior.
 */
package app.nfc;

public enum NfcTagType {
    NONE,
    CC,
    NDEF
}
