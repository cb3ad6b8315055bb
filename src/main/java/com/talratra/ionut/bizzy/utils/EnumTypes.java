/*
 * Groups enums that each carry an int code, so a constant can be stored or passed as a number and
 * turned back into the constant. Each enum builds a code-to-constant SparseArray on its first
 * by-code lookup and reuses it afterwards. A code that no constant carries returns null from the
 * lookup. LastScreen takes its codes from the ConstantsHandler screen ids, while the other enums
 * use literal codes.
 */
package com.talratra.ionut.bizzy.utils;

import android.util.SparseArray;

import java.io.Serializable;

public class EnumTypes {

    public enum LastScreen {
        ActivitySplash(ConstantsHandler.SCREEN_ID_SPLASH),
        ActivityLogin(ConstantsHandler.SCREEN_ID_LOGIN),
        ActivityRegister(ConstantsHandler.SCREEN_ID_REGISTER),
        ActivityMain(ConstantsHandler.SCREEN_ID_MAIN);

        /**
         * Filled lazily rather than from the constructor, because an enum's static fields are not
         * yet initialised while its constants are being constructed.
         */
        private static SparseArray<LastScreen> codeToScreenMapping;
        private int code;

        LastScreen(int code) {
            this.code = code;
        }

        /**
         * Keys the map by each constant's code; if two constants shared a code, the one declared
         * later would replace the earlier one.
         */
        private static void initMapping() {
            codeToScreenMapping = new SparseArray<>();
            for (LastScreen lastScreen : values()) {
                codeToScreenMapping.put(lastScreen.getCode(), lastScreen);
            }
        }

        /**
         * The map is built on the first call; for example, 400 gives ActivityMain, while 500 gives
         * null.
         */
        public static LastScreen getLastScreenByCode(int code) {
            if (codeToScreenMapping == null) {
                initMapping();
            }
            return codeToScreenMapping.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    public enum UpdateStatus implements Serializable {
        /**
         * Negative codes mark outcomes that did not succeed, zero marks the start, and positive
         * codes mark success or ongoing work.
         */
        NoNetwork(-2),
        Failed(-1),
        Started(0),
        Success(1),
        InProgress(2);

        private static SparseArray<UpdateStatus> codeMapping;
        private int code;

        UpdateStatus(int code) {
            this.code = code;
        }

        private static void initMapping() {
            codeMapping = new SparseArray<>();
            for (UpdateStatus updateStatus : values()) {
                codeMapping.put(updateStatus.getCode(), updateStatus);
            }
        }

        /**
         * Same lazy lookup as LastScreen; a code outside -2 through 2 gives null.
         */
        public static UpdateStatus getUpdateStatusByCode(int code) {
            if (codeMapping == null) {
                initMapping();
            }
            return codeMapping.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    public enum FirebaseStatus implements Serializable {
        /**
         * No constant has code 2, so getFirebaseStatusByCode(2) returns null, as any unlisted code
         * does.
         */
        Default(0),
        Synced(1),
        UnSynced(3);

        private static SparseArray<FirebaseStatus> codeMapping;
        private int code;

        FirebaseStatus(int code) {
            this.code = code;
        }

        private static void initMapping() {
            codeMapping = new SparseArray<>();
            for (FirebaseStatus firebaseStatus : values()) {
                codeMapping.put(firebaseStatus.getCode(), firebaseStatus);
            }
        }

        public static FirebaseStatus getFirebaseStatusByCode(int code) {
            if (codeMapping == null) {
                initMapping();
            }
            return codeMapping.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    public enum PurchaseStatus implements Serializable {
        /**
         * Code 2 is unused here as well, so looking it up yields null.
         */
        Successful(0),
        Failed(1),
        ServiceError(3),
        IntentError(4);

        private static SparseArray<PurchaseStatus> codeMapping;
        private int code;

        PurchaseStatus(int code) {
            this.code = code;
        }

        private static void initMapping() {
            codeMapping = new SparseArray<>();
            for (PurchaseStatus purchaseStatus : values()) {
                codeMapping.put(purchaseStatus.getCode(), purchaseStatus);
            }
        }

        public static PurchaseStatus getPurchaseStatusByCode(int code) {
            if (codeMapping == null) {
                initMapping();
            }
            return codeMapping.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    public enum UserUnlockedOption implements Serializable {
        /**
         * Only code 16 resolves; any other code passed to the lookup gives null.
         */
        FullBusinessPlan(16);
        private static SparseArray<UserUnlockedOption> codeMapping;
        private int code;

        UserUnlockedOption(int code) {
            this.code = code;
        }

        private static void initMapping() {
            codeMapping = new SparseArray<>();
            for (UserUnlockedOption enumeration : values()) {
                codeMapping.put(enumeration.getCode(), enumeration);
            }
        }

        public static UserUnlockedOption getUserUnlockedOptionByCode(int code) {
            if (codeMapping == null) {
                initMapping();
            }
            return codeMapping.get(code);
        }

        public int getCode() {
            return code;
        }
    }
}
