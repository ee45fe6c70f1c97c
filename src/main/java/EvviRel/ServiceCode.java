/*
 * Service kinds, each bound to a fixed integer code returned by getCode; undefiend uses -9999 and
 * several services use distinct negative codes.
 */
package EvviRel;

enum ServiceCode {
    undefiend(-9999),
    ReadWrite(4),
    StartPLC(40),
    StopPLC(41),
    PLCTIME(18),
    GetBlockInfo(-1),
    GetBlockLength(-2),
    GetDownloadID(-3),
    GetDownloadData(-4),
    GetSZL(-5),
    GetUploadData(-6),
    GetUploadID(-7),
    SendPassword(-8),
    DeleteBlock(-9),
    S7_200_BasicInfo(-10);

    private final int code;

    int getCode() {
        return this.code;
    }

    private ServiceCode(int code) {
        this.code = code;
    }
}
