package com.android.internal.telephony;

/**
 * Stand-in, for compiling only: declares the three methods of the Android host's hidden
 * telephony interface that the call screens call. At run time the host's own class is loaded.
 */
public interface ITelephony {
    boolean endCall();

    void answerRingingCall();

    boolean showCallScreenWithDialpad(boolean showDialpad);
}
