/*
 * Collects APDU byte constants, parsed once in the static block through NdefShare.hexToBytes, next
 * to per-instance fields for a tag type, access flags and URL data.
 */
package app.nfc;

public final class ApduCommands {
    public static final byte[] NDEF_APP_AID;
    public static final byte[] CC_FILE_ID;
    public static final byte[] NDEF_FILE_ID;
    public static final byte[] CC_FILE;
    public static final byte[] SW_OK;
    public static final byte[] SW_ERROR;
    public static final byte[] SW_BAD_LENGTH;
    public static final byte[] SW_BAD_OFFSET;
    public static final byte[] SW_BAD_INSTRUCTION;
    public static final byte[] SW_BAD_CLASS;
    /**
     * Mutable per-instance state; the static block leaves it unset.
     */
    public NfcTagType selectedFile;
    public boolean ndefAppSelected;
    public boolean writeAppSelected;
    public String pendingUrl;
    public byte[] ndefSnapshot;
    public String urlSnapshot;

    static {
        NDEF_APP_AID = NdefShare.hexToBytes("D2760000850101");
        CC_FILE_ID = NdefShare.hexToBytes("E103");
        NDEF_FILE_ID = NdefShare.hexToBytes("E104");
        // The spaces are only for readability; hexToBytes strips them, leaving 30 hex digits and
        // so 15 bytes.
        CC_FILE = NdefShare.hexToBytes("000F20 00FF 00FF 0406 E104 0400 00 FF");
        SW_OK = NdefShare.hexToBytes("9000");
        SW_ERROR = NdefShare.hexToBytes("6A82");
        SW_BAD_LENGTH = NdefShare.hexToBytes("6700");
        SW_BAD_OFFSET = NdefShare.hexToBytes("6B00");
        SW_BAD_INSTRUCTION = NdefShare.hexToBytes("6D00");
        SW_BAD_CLASS = NdefShare.hexToBytes("6E00");
    }
}
