/*
 * Stand-in for the game's native side (libgame.so of the Cocos2d-x game), not the real engine.
 * Every answer comes from a Java system property that a run or test sets (bugs.payChannel,
 * bugs.price.<payId>, bugs.marrows.<payId>, bugs.mm.appId, bugs.mm.appKey, bugs.mm.payCode.<payId>,
 * bugs.alipay.partner, .seller, .notifyUrl, .pluginName, .private, .public). Each callback from
 * Java is printed on one line and appended to the property bugs.callbacks, so a run can read it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

static jstring property_for(JNIEnv *env, const char *name, jint id) {
    char key[128];
    snprintf(key, sizeof key, "%s.%d", name, (int) id);
    return property(env, key);
}

static jint int_of(JNIEnv *env, jstring value) {
    if (value == NULL) return 0;
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    jint n = (jint) atoi(text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return n;
}

static void callback(JNIEnv *env, const char *line) {
    printf("%s\n", line);
    fflush(stdout);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring before = property(env, "bugs.callbacks");
    const char *old = before ? (*env)->GetStringUTFChars(env, before, NULL) : "";
    size_t size = strlen(old) + strlen(line) + 2;
    char *all = malloc(size);
    snprintf(all, size, "%s%s\n", old, line);
    if (before) (*env)->ReleaseStringUTFChars(env, before, old);
    (*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, "bugs.callbacks"),
                                   (*env)->NewStringUTF(env, all));
    free(all);
}

JNIEXPORT jint JNICALL Java_com_norvono_payment_PayInterface_getPayChannel(JNIEnv *env, jclass c) {
    return int_of(env, property(env, "bugs.payChannel"));
}

JNIEXPORT jint JNICALL Java_com_norvono_payment_PayInterface_getPayMarrows(JNIEnv *env, jclass c, jint id) {
    return int_of(env, property_for(env, "bugs.marrows", id));
}

JNIEXPORT jint JNICALL Java_com_norvono_payment_PayInterface_getPayPrice(JNIEnv *env, jclass c, jint id) {
    return int_of(env, property_for(env, "bugs.price", id));
}

JNIEXPORT void JNICALL Java_com_norvono_payment_PayInterface_onPayResult(JNIEnv *env, jclass c,
                                                                        jint paytype, jint payid, jint price) {
    char line[96];
    snprintf(line, sizeof line, "onPayResult(%d, %d, %d)", (int) paytype, (int) payid, (int) price);
    callback(env, line);
}

JNIEXPORT void JNICALL Java_com_norvono_ad_AdInterface_nativeNotifyAdWallPointsUpdated(JNIEnv *env, jclass c,
                                                                                      jint adId, jint points) {
    char line[96];
    snprintf(line, sizeof line, "nativeNotifyAdWallPointsUpdated(%d, %d)", (int) adId, (int) points);
    callback(env, line);
}

JNIEXPORT jstring JNICALL Java_com_norvono_payment_PayMobileMM_getMMAppId(JNIEnv *env, jclass c) {
    return property(env, "bugs.mm.appId");
}

JNIEXPORT jstring JNICALL Java_com_norvono_payment_PayMobileMM_getMMAppKey(JNIEnv *env, jclass c) {
    return property(env, "bugs.mm.appKey");
}

JNIEXPORT jstring JNICALL Java_com_norvono_payment_PayMobileMM_getMMPayCode(JNIEnv *env, jclass c, jint id) {
    return property_for(env, "bugs.mm.payCode", id);
}

#define ALIPAY(method, key) \
    JNIEXPORT jstring JNICALL Java_com_norvono_payment_AliPayActivity_##method(JNIEnv *env, jclass c) { \
        return property(env, "bugs.alipay." key); \
    }

ALIPAY(getNotiURL, "notifyUrl")
ALIPAY(getPartner, "partner")
ALIPAY(getPluginName, "pluginName")
ALIPAY(getPrivate, "private")
ALIPAY(getPublic, "public")
ALIPAY(getSeller, "seller")
