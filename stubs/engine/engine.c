/*
 * Stand-in for the game's native engine (libscorpio.so), which is not part of
 * this project. There is no game logic here: every JNI function records its
 * call as one line in a journal file and returns a plain value.
 *
 * Journal path: the Java system property "engine.journal", read in JNI_OnLoad,
 * or "engine-journal.log" in the working directory. Line format:
 * Name(arg1, arg2, ...) with booleans as true/false, numbers in decimal,
 * strings raw in UTF-8 (null as "null", newline and carriage return as \n and
 * \r), and Object[] as [e1; e2; ...] using each element's toString().
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static pthread_mutex_t journal_lock = PTHREAD_MUTEX_INITIALIZER;
static char *journal_path = NULL;

typedef struct {
    char *data;
    size_t len;
    size_t cap;
} Buf;

static void buf_add(Buf *b, const char *s, size_t n)
{
    if (b->data == NULL && b->cap != 0) {
        return; /* an earlier allocation failed */
    }
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 128;
        char *p;
        while (b->len + n + 1 > cap) {
            cap *= 2;
        }
        p = realloc(b->data, cap);
        if (p == NULL) {
            free(b->data);
            b->data = NULL;
            b->cap = 1;
            return;
        }
        b->data = p;
        b->cap = cap;
    }
    memcpy(b->data + b->len, s, n);
    b->len += n;
    b->data[b->len] = '\0';
}

static void buf_puts(Buf *b, const char *s)
{
    buf_add(b, s, strlen(s));
}

/*
 * Appends a Java string as standard UTF-8 (JNI's own "modified UTF-8" would
 * write characters outside the BMP as surrogate pairs, which Java readers
 * reject), with '\n' and '\r' escaped so a call stays on one line.
 */
static void buf_jstring(Buf *b, JNIEnv *env, jstring s)
{
    const jchar *chars;
    jsize i, n;

    if (s == NULL) {
        buf_puts(b, "null");
        return;
    }
    n = (*env)->GetStringLength(env, s);
    chars = (*env)->GetStringChars(env, s, NULL);
    if (chars == NULL) {
        (*env)->ExceptionClear(env);
        buf_puts(b, "null");
        return;
    }
    for (i = 0; i < n; i++) {
        unsigned long c = chars[i];
        char u[4];

        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n
                && chars[i + 1] >= 0xDC00 && chars[i + 1] <= 0xDFFF) {
            c = 0x10000 + ((c - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
            i++;
        } else if (c >= 0xD800 && c <= 0xDFFF) {
            c = 0xFFFD; /* unpaired surrogate */
        }
        if (c == '\n') {
            buf_add(b, "\\n", 2);
        } else if (c == '\r') {
            buf_add(b, "\\r", 2);
        } else if (c < 0x80) {
            u[0] = (char) c;
            buf_add(b, u, 1);
        } else if (c < 0x800) {
            u[0] = (char) (0xC0 | (c >> 6));
            u[1] = (char) (0x80 | (c & 0x3F));
            buf_add(b, u, 2);
        } else if (c < 0x10000) {
            u[0] = (char) (0xE0 | (c >> 12));
            u[1] = (char) (0x80 | ((c >> 6) & 0x3F));
            u[2] = (char) (0x80 | (c & 0x3F));
            buf_add(b, u, 3);
        } else {
            u[0] = (char) (0xF0 | (c >> 18));
            u[1] = (char) (0x80 | ((c >> 12) & 0x3F));
            u[2] = (char) (0x80 | ((c >> 6) & 0x3F));
            u[3] = (char) (0x80 | (c & 0x3F));
            buf_add(b, u, 4);
        }
    }
    (*env)->ReleaseStringChars(env, s, chars);
}

static void buf_jarray(Buf *b, JNIEnv *env, jobjectArray arr)
{
    jclass object_class;
    jmethodID to_string;
    jsize i, n;

    if (arr == NULL) {
        buf_puts(b, "null");
        return;
    }
    object_class = (*env)->FindClass(env, "java/lang/Object");
    to_string = (*env)->GetMethodID(env, object_class, "toString", "()Ljava/lang/String;");
    n = (*env)->GetArrayLength(env, arr);
    buf_puts(b, "[");
    for (i = 0; i < n; i++) {
        jobject e = (*env)->GetObjectArrayElement(env, arr, i);
        if (i > 0) {
            buf_puts(b, "; ");
        }
        if (e == NULL) {
            buf_puts(b, "null");
        } else {
            jstring s = (jstring) (*env)->CallObjectMethod(env, e, to_string);
            if ((*env)->ExceptionCheck(env)) {
                /* A throwing toString() is journaled as null, not rethrown. */
                (*env)->ExceptionClear(env);
                s = NULL;
            }
            buf_jstring(b, env, s);
            (*env)->DeleteLocalRef(env, s);
            (*env)->DeleteLocalRef(env, e);
        }
    }
    buf_puts(b, "]");
    (*env)->DeleteLocalRef(env, object_class);
}

static void journal_write(const char *line, size_t len)
{
    const char *path = journal_path ? journal_path : "engine-journal.log";
    int fd;

    pthread_mutex_lock(&journal_lock);
    /* Opened per write with O_APPEND, so a truncation from Java is respected. */
    fd = open(path, O_WRONLY | O_APPEND | O_CREAT | O_CLOEXEC, 0644);
    if (fd >= 0) {
        while (len > 0) {
            ssize_t n = write(fd, line, len);
            if (n < 0) {
                if (errno == EINTR) {
                    continue;
                }
                break;
            }
            line += n;
            len -= (size_t) n;
        }
        close(fd);
    }
    pthread_mutex_unlock(&journal_lock);
}

/*
 * Journals one call. Each character of types describes one argument:
 * 'z' jboolean, 'i' jint, 'j' jlong, 'f' jfloat, 's' jstring, 'a' jobjectArray.
 */
static void journal(JNIEnv *env, const char *name, const char *types, ...)
{
    Buf b = { NULL, 0, 0 };
    char num[32];
    const char *t;
    va_list ap;

    buf_puts(&b, name);
    buf_puts(&b, "(");
    va_start(ap, types);
    for (t = types; *t; t++) {
        if (t != types) {
            buf_puts(&b, ", ");
        }
        switch (*t) {
        case 'z':
            buf_puts(&b, va_arg(ap, int) ? "true" : "false");
            break;
        case 'i':
            snprintf(num, sizeof num, "%d", (int) va_arg(ap, jint));
            buf_puts(&b, num);
            break;
        case 'j':
            snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong));
            buf_puts(&b, num);
            break;
        case 'f':
            snprintf(num, sizeof num, "%g", va_arg(ap, double));
            buf_puts(&b, num);
            break;
        case 's':
            buf_jstring(&b, env, va_arg(ap, jstring));
            break;
        case 'a':
            buf_jarray(&b, env, va_arg(ap, jobjectArray));
            break;
        }
    }
    va_end(ap);
    buf_puts(&b, ")\n");
    if (b.data != NULL) {
        journal_write(b.data, b.len);
    }
    free(b.data);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jclass system;
    jmethodID get_property;
    jstring key, value;

    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_VERSION_1_6;
    }
    system = (*env)->FindClass(env, "java/lang/System");
    get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
                                             "(Ljava/lang/String;)Ljava/lang/String;");
    key = (*env)->NewStringUTF(env, "engine.journal");
    value = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property, key);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        value = NULL;
    }
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        if (chars != NULL) {
            journal_path = strdup(chars);
            (*env)->ReleaseStringUTFChars(env, value, chars);
        }
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    return JNI_VERSION_1_6;
}

/* com.ea.simpsons.ScorpioJNI */

JNIEXPORT jlong JNICALL Java_com_ea_simpsons_ScorpioJNI_serverCurrentTime(JNIEnv *env, jclass cls)
{
    journal(env, "serverCurrentTime", "");
    return (jlong) time(NULL);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_setText(JNIEnv *env, jclass cls, jstring text)
{
    journal(env, "setText", "s", text);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_onNimblePushTNGReady(JNIEnv *env, jclass cls)
{
    journal(env, "onNimblePushTNGReady", "");
}

JNIEXPORT jlong JNICALL Java_com_ea_simpsons_ScorpioJNI_serverStartTime(JNIEnv *env, jclass cls)
{
    journal(env, "serverStartTime", "");
    return (jlong) time(NULL);
}

JNIEXPORT jint JNICALL Java_com_ea_simpsons_ScorpioJNI_GetNativeUserAge(JNIEnv *env, jclass cls)
{
    journal(env, "GetNativeUserAge", "");
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_ea_simpsons_ScorpioJNI_GetNativeUserID(JNIEnv *env, jclass cls)
{
    journal(env, "GetNativeUserID", "");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_init(JNIEnv *env, jclass cls, jstring pkgName)
{
    journal(env, "init", "s", pkgName);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecycleOnCreate(JNIEnv *env, jclass cls)
{
    journal(env, "LifecycleOnCreate", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecycleDestroy(JNIEnv *env, jclass cls)
{
    journal(env, "LifecycleDestroy", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecycleResume(JNIEnv *env, jclass cls, jboolean sleepEnabled)
{
    journal(env, "LifecycleResume", "z", sleepEnabled);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecyclePause(JNIEnv *env, jclass cls)
{
    journal(env, "LifecyclePause", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecycleApplicationPause(JNIEnv *env, jclass cls)
{
    journal(env, "LifecycleApplicationPause", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecycleOnWindowFocusGained(JNIEnv *env, jclass cls)
{
    journal(env, "LifecycleOnWindowFocusGained", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecycleOnWindowFocusLost(JNIEnv *env, jclass cls)
{
    journal(env, "LifecycleOnWindowFocusLost", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecycleStart(JNIEnv *env, jclass cls, jboolean bColdStart)
{
    journal(env, "LifecycleStart", "z", bColdStart);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecycleStop(JNIEnv *env, jclass cls)
{
    journal(env, "LifecycleStop", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_LifecycleOnLowMemory(JNIEnv *env, jclass cls)
{
    journal(env, "LifecycleOnLowMemory", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_SetGlobalFlag(JNIEnv *env, jclass cls, jint flags)
{
    journal(env, "SetGlobalFlag", "i", flags);
}

JNIEXPORT jboolean JNICALL Java_com_ea_simpsons_ScorpioJNI_IsInRestartState(JNIEnv *env, jclass cls)
{
    journal(env, "IsInRestartState", "");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ea_simpsons_ScorpioJNI_IsDownloadingDLC(JNIEnv *env, jclass cls)
{
    journal(env, "IsDownloadingDLC", "");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_alertButtonPressed(JNIEnv *env, jclass cls, jint button)
{
    journal(env, "alertButtonPressed", "i", button);
}

JNIEXPORT jboolean JNICALL Java_com_ea_simpsons_ScorpioJNI_IsRestorableMTXProduct(JNIEnv *env, jclass cls, jstring refToken)
{
    journal(env, "IsRestorableMTXProduct", "s", refToken);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_FacebookManagerPopulateFriendDetailsAddFriend(JNIEnv *env, jclass cls,
    jstring userId, jstring firstName, jstring pictureURL, jstring photoUrl, jboolean playingApp)
{
    journal(env, "FacebookManagerPopulateFriendDetailsAddFriend", "ssssz",
            userId, firstName, pictureURL, photoUrl, playingApp);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_FacebookManagerPopulateFriendDetailsComplete(JNIEnv *env, jclass cls, jboolean completed)
{
    journal(env, "FacebookManagerPopulateFriendDetailsComplete", "z", completed);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_FacebookManagerPopulateUserDetailsComplete(JNIEnv *env, jclass cls,
    jboolean completed, jstring firstName, jstring lastName, jstring email, jstring userId)
{
    journal(env, "FacebookManagerPopulateUserDetailsComplete", "zssss",
            completed, firstName, lastName, email, userId);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_FacebookManagerReauthorizeDataAccessComplete(JNIEnv *env, jclass cls, jboolean success)
{
    journal(env, "FacebookManagerReauthorizeDataAccessComplete", "z", success);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_FacebookManagerLoginComplete(JNIEnv *env, jclass cls, jboolean success)
{
    journal(env, "FacebookManagerLoginComplete", "z", success);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_FacebookManagerSendRequestComplete(JNIEnv *env, jclass cls, jboolean completed)
{
    journal(env, "FacebookManagerSendRequestComplete", "z", completed);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_FacebookManagerLogoutComplete(JNIEnv *env, jclass cls)
{
    journal(env, "FacebookManagerLogoutComplete", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_SetLocalPushEnabled(JNIEnv *env, jclass cls, jboolean enabled)
{
    journal(env, "SetLocalPushEnabled", "z", enabled);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_PushNotificationManagerSetLocalPushEnabled(JNIEnv *env, jclass cls, jboolean enabled)
{
    journal(env, "PushNotificationManagerSetLocalPushEnabled", "z", enabled);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_PlaystoreAnswer(JNIEnv *env, jclass cls,
    jboolean requestOK, jstring prodID, jstring orderID, jstring orderText, jstring signature,
    jstring extraData, jint responseCode, jboolean errType)
{
    journal(env, "PlaystoreAnswer", "zsssssiz", requestOK, prodID, orderID, orderText, signature,
            extraData, responseCode, errType);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_PlaystoreGotSkuDetails(JNIEnv *env, jclass cls,
    jboolean requestOK, jobjectArray detailsList)
{
    journal(env, "PlaystoreGotSkuDetails", "za", requestOK, detailsList);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_ShareImageActivityResult(JNIEnv *env, jclass cls, jint result)
{
    journal(env, "ShareImageActivityResult", "i", result);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_videoCompleteCallback(JNIEnv *env, jclass cls, jboolean completed)
{
    journal(env, "videoCompleteCallback", "z", completed);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_videoVisibleCallback(JNIEnv *env, jclass cls)
{
    journal(env, "videoVisibleCallback", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_WriteExternalStoragePermissionResult(JNIEnv *env, jclass cls, jboolean result)
{
    journal(env, "WriteExternalStoragePermissionResult", "z", result);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_updatePickerSelection(JNIEnv *env, jclass cls, jint selection)
{
    journal(env, "updatePickerSelection", "i", selection);
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_DisplayAirplaneModeError(JNIEnv *env, jclass cls)
{
    journal(env, "DisplayAirplaneModeError", "");
}

JNIEXPORT void JNICALL Java_com_ea_simpsons_ScorpioJNI_SetMTXPopupReasonNothingToRestore(JNIEnv *env, jclass cls)
{
    journal(env, "SetMTXPopupReasonNothingToRestore", "");
}

/* com.ea.simpsons.AppCenterJava */

JNIEXPORT void JNICALL Java_com_ea_simpsons_AppCenterJava_setupNativeCrashesListener(JNIEnv *env, jclass cls, jstring path)
{
    journal(env, "setupNativeCrashesListener", "s", path);
}

/* com.solrorex.android.jni.BGCoreJNIBridge */

JNIEXPORT void JNICALL Java_com_solrorex_android_jni_BGCoreJNIBridge_key_1pressed(JNIEnv *env, jclass cls, jint keyCode)
{
    journal(env, "key_pressed", "i", keyCode);
}

JNIEXPORT void JNICALL Java_com_solrorex_android_jni_BGCoreJNIBridge_touch_1event(JNIEnv *env, jclass cls, jint action, jint pointerId, jfloat x, jfloat y)
{
    journal(env, "touch_event", "iiff", action, pointerId, (double) x, (double) y);
}

JNIEXPORT void JNICALL Java_com_solrorex_android_jni_BGCoreJNIBridge_pause(JNIEnv *env, jclass cls)
{
    journal(env, "pause", "");
}

/* com.ea.simpsons.SimpsonsActivity */

JNIEXPORT void JNICALL Java_com_ea_simpsons_SimpsonsActivity_JNIAllowMobileDataDownload(JNIEnv *env, jclass cls)
{
    journal(env, "JNIAllowMobileDataDownload", "");
}
