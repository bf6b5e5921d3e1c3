/*
 * Loads the native PCAN-Basic libraries once, when the class is first initialised, and exposes the
 * driver functions as JNI native methods returning TPCANStatus. Before loading, the PCANBasic.dll
 * for the matching architecture is copied into the working directory, replacing any existing copy.
 * A failed copy is only logged, so loading still goes ahead.
 */
package peak.can.basic;

import ErrorLogger.AppendToLogfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class PCANBasic {

    static {
        // os.arch values amd64 and xmd64 select the 64-bit folder. x86 and every other value fall
        // through to the 32-bit folder.
        switch (System.getProperty("os.arch")) {
            case "xmd64":
            case "amd64": {
                try {
                    Files.copy(Paths.get("Basic64/PCANBasic.dll"), Paths.get("PCANBasic.dll"), StandardCopyOption.REPLACE_EXISTING);
                }catch (IOException ex) {
                    AppendToLogfile.appendError(Thread.currentThread(), ex);
                }
                // loadLibrary resolves this relative name against java.library.path. If the
                // library is not found, it throws UnsatisfiedLinkError, which aborts
                // initialisation of this class.
                System.loadLibrary("Basic64/PCANBasic_JNI");
            } break;
            case "x86":
            default: {
                try {
                    Files.copy(Paths.get("Basic32/PCANBasic.dll"), Paths.get("PCANBasic.dll"), StandardCopyOption.REPLACE_EXISTING);
                }catch (IOException ex) {
                    AppendToLogfile.appendError(Thread.currentThread(), ex);
                }
                System.loadLibrary("Basic32/PCANBasic_JNI");
            }
        }
    }

    public native TPCANStatus Initialize(TPCANHandle Channel, TPCANBaudrate Btr0Btr1, TPCANType HwType, int IOPort, short Interrupt);
    public native TPCANStatus InitializeFD(TPCANHandle Channel, TPCANBitrateFD BitrateFD);
    public native TPCANStatus Uninitialize(TPCANHandle Channel);
    public native TPCANStatus Reset(TPCANHandle Channel);
    public native TPCANStatus GetStatus(TPCANHandle Channel);
    public native TPCANStatus Read(TPCANHandle Channel, TPCANMsg MessageBuffer, TPCANTimestamp TimestampBuffer);
    public native TPCANStatus ReadFD(TPCANHandle Channel, TPCANMsgFD MessageBuffer, TPCANTimestampFD TimestampBuffer);
    public native TPCANStatus Write(TPCANHandle Channel, TPCANMsg MessageBuffer);
    public native TPCANStatus WriteFD(TPCANHandle Channel, TPCANMsgFD MessageBuffer);
    public native TPCANStatus FilterMessages(TPCANHandle Channel, int FromID, int ToID, TPCANMode Mode);

    /**
     * The buffer is passed as an Object with an explicit length, so a single native method can
     * read parameters of different types.
     */
    public native TPCANStatus GetValue(TPCANHandle Channel, TPCANParameter Parameter, Object Buffer, int BufferLength);
    public native TPCANStatus SetValue(TPCANHandle Channel, TPCANParameter Parameter, Object Buffer, int BufferLength);
    public native TPCANStatus GetErrorText(TPCANStatus Error, short Language, StringBuffer Buffer);
    public native TPCANStatus SetRcvEvent(TPCANHandle event);
    public native TPCANStatus ResetRcvEvent(TPCANHandle event);

    public native boolean initializeAPI();
}
