package com.jalvibex.library.data;

import com.jalvibex.library.serverapi.data.CreateIssueResponse;

import java.io.Serializable;

/**
 * A generation on its way to the server: its number, where its files are kept, the send state it
 * has reached and, once the issue is created, the server's answer with the upload endpoint.
 */
public class GenerationInfo implements Serializable {
    public enum State {
        SaveData,
        FormBundle,
        CreateIssue,
        UploadBundle,
        Cleanup,
        Complete;

        /**
         * True once nothing is left to send, only the files to delete.
         */
        public static boolean isSendingFinished(State state) {
            return state == Cleanup || state == Complete;
        }
    }

    public State BundleState;
    public int Generation;
    public StorageType StorageType;
    public CreateIssueResponse CreateIssueResponse;
    public boolean NotifyServerOnBundleUploadError;
}
