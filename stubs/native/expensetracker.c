/*
 * Stand-in for libexpensetracker, the native library that NativeEncryptionCodeMan loads.
 * The original library is not part of this repository; this one is written for the project so that
 * backups and restores run on this host. It returns a code of its own, which the app appends to
 * the backup password (or uses alone) before deriving the backup key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_nortatro_expensetracker_util_backup_NativeEncryptionCodeMan_getEncryptionCode(JNIEnv *env, jobject self) {
    (void) self;
    return (*env)->NewStringUTF(env, "host-stand-in-code-2f6b91d4");
}
