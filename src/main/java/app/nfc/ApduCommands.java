/*
 * Collects APDU byte constants, parsed once in the static block through NdefShare.hexToBytes, next
 * to per-instance fields for a tag type, access flags and URL data.
 */
package app.nfc;

public final class ApduCommands {
    public static final byte[] selectAidCommand;
    public static final byte[] ccFileId;
    public static final byte[] ndefFileId;
    public static final byte[] ccTemplate;
    public static final byte[] statusSuccess;
    public static final byte[] statusFileNotFound;
    public static final byte[] statusWrongLength;
    public static final byte[] statusWrongParams;
    public static final byte[] statusInsNotSupported;
    public static final byte[] statusClaNotSupported;
    /**
     * Mutable per-instance state; the static block leaves it unset.
     */
    public NfcTagType tagType;
    public boolean readable;
    public boolean writable;
    public String url;
    public byte[] ndefBytes;
    public String lastUrl;

    static {
        NdefShare share = new NdefShare();
        // The NdefShare argument plays no part in the parsing; it only satisfies the helper's
        // signature.
        selectAidCommand = NdefShare.hexToBytes(share, "D2760000850101");
        ccFileId = NdefShare.hexToBytes(share, "E103");
        ndefFileId = NdefShare.hexToBytes(share, "E104");
        // The spaces are only for readability; hexToBytes strips them, leaving 30 hex digits and
        // so 15 bytes.
        ccTemplate = NdefShare.hexToBytes(share, "000F20 00FF 00FF 0406 E104 0400 00 FF");
        statusSuccess = NdefShare.hexToBytes(share, "9000");
        statusFileNotFound = NdefShare.hexToBytes(share, "6A82");
        statusWrongLength = NdefShare.hexToBytes(share, "6700");
        statusWrongParams = NdefShare.hexToBytes(share, "6B00");
        statusInsNotSupported = NdefShare.hexToBytes(share, "6D00");
        statusClaNotSupported = NdefShare.hexToBytes(share, "6E00");
    }
}
