/*
 * Stand-in for libPELib.so, the device's native player library behind
 * com.huawei.PELib.PowerEngine. It implements PowerEngine's native methods and reports what a
 * player would report through PowerEngine.PEChangeEventFunc(int), from a thread of its own that
 * runs a simulated clock. It decodes and shows nothing.
 *
 * What a play URL says to it:
 *   dur=<seconds>   (query parameter) the media's length; the stream ends there.
 *   no dur=         a live stream (length 0), played until it is closed; a local file path
 *                   instead gets the length of its size at 500 bytes a second.
 * The video is 640x360. An open takes 2 to 3 ticks of 100 ms, as a stream's first answer takes
 * time; buffering then fills 250 ms of media per tick.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <stdlib.h>
#include <sys/stat.h>
#include <time.h>

enum {
    EV_OPEN_OK = 1, EV_OPEN_FAILED = 2, EV_START = 13, EV_STOP = 14, EV_END_OF_STREAM = 15,
    EV_BUFFERING_TIME = 16, EV_PLAYPOS = 17, EV_SEEK_OK = 18, EV_SEEK_FAILED = 19,
    EV_CLOSE_OK = 23, EV_SETCONFIG_OK = 24, EV_MEDIA_INFO = 25
};
enum { CLOSED, OPENING, BUFFERING, PLAYING, PAUSED, ENDED };

#define TICK_MS 100
#define OPEN_TICKS 3
#define BUFFER_PER_TICK_MS 250
#define FILE_BYTES_PER_SECOND 500
#define QUEUE_SIZE 64

static JavaVM *vm;
static jclass engine_class;
static jmethodID event_method;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond;
static pthread_t worker_thread;
static int worker_started, delivering, released;
static int queue[QUEUE_SIZE], queue_head, queue_len;

static int mode = CLOSED;
static long duration_ms, position_ms, buffered_ms, next_report_ms, open_ticks;

/* Callers hold mu. */
static void push(int event)
{
    if (queue_len < QUEUE_SIZE) {
        queue[(queue_head + queue_len++) % QUEUE_SIZE] = event;
        pthread_cond_broadcast(&cond);
    }
}

static void clear_stream(void)
{
    queue_len = 0;
    mode = CLOSED;
    duration_ms = position_ms = buffered_ms = 0;
}

/* One step of the simulated clock. Callers hold mu. */
static void tick(void)
{
    if (mode == OPENING && --open_ticks == 0) {
        mode = BUFFERING;
        push(EV_OPEN_OK);
        push(EV_MEDIA_INFO);
    } else if (mode == BUFFERING) {
        buffered_ms += BUFFER_PER_TICK_MS;
        push(EV_BUFFERING_TIME);
    } else if (mode == PLAYING) {
        position_ms += TICK_MS;
        if (duration_ms > 0 && position_ms >= duration_ms) {
            position_ms = duration_ms;
            push(EV_PLAYPOS);
            push(EV_END_OF_STREAM);
            mode = ENDED;
        } else if (position_ms >= next_report_ms) {
            push(EV_PLAYPOS);
            next_report_ms += 1000;
        }
    }
}

static void add_ms(struct timespec *t, long ms)
{
    t->tv_sec += ms / 1000;
    t->tv_nsec += (ms % 1000) * 1000000L;
    if (t->tv_nsec >= 1000000000L) {
        t->tv_sec++;
        t->tv_nsec -= 1000000000L;
    }
}

static int reached(const struct timespec *now, const struct timespec *t)
{
    return now->tv_sec > t->tv_sec || (now->tv_sec == t->tv_sec && now->tv_nsec >= t->tv_nsec);
}

/* Delivers queued events as they come and ticks the clock every TICK_MS. */
static void *worker(void *unused)
{
    JNIEnv *env;
    struct timespec next, now;
    (void) unused;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    clock_gettime(CLOCK_MONOTONIC, &next);
    pthread_mutex_lock(&mu);
    for (;;) {
        while (queue_len > 0 && !released) {
            int event = queue[queue_head];
            queue_head = (queue_head + 1) % QUEUE_SIZE;
            queue_len--;
            delivering = 1;
            pthread_mutex_unlock(&mu);
            (*env)->CallStaticVoidMethod(env, engine_class, event_method, event);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            pthread_mutex_lock(&mu);
            delivering = 0;
            pthread_cond_broadcast(&cond);
        }
        clock_gettime(CLOCK_MONOTONIC, &now);
        if (reached(&now, &next)) {
            tick();
            add_ms(&next, TICK_MS);
            if (reached(&now, &next)) {
                next = now;
                add_ms(&next, TICK_MS);
            }
        } else {
            pthread_cond_timedwait(&cond, &mu, &next);
        }
    }
    return NULL;
}

/* The value of a query parameter such as "dur=", or NULL. */
static const char *param(const char *url, const char *name)
{
    const char *p = url;
    size_t n = strlen(name);
    while ((p = strstr(p, name)) != NULL) {
        if (p > url && (p[-1] == '?' || p[-1] == '&'))
            return p + n;
        p += n;
    }
    return NULL;
}

static long length_of(const char *url)
{
    const char *dur = param(url, "dur=");
    struct stat st;
    if (dur != NULL)
        return atol(dur) * 1000;
    if (strncmp(url, "file://", 7) == 0)
        url += 7;
    if (url[0] == '/' && stat(url, &st) == 0)
        return (long) (st.st_size * 1000 / FILE_BYTES_PER_SECOND);
    return 0;
}

static void PEInit(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    clear_stream();
    released = 0;
    if (!worker_started && pthread_create(&worker_thread, NULL, worker, NULL) == 0) {
        pthread_detach(worker_thread);
        worker_started = 1;
    }
    pthread_mutex_unlock(&mu);
}

static jint PESetConfigInfoNative(JNIEnv *env, jobject self, jobject params)
{
    pthread_mutex_lock(&mu);
    push(EV_SETCONFIG_OK);
    pthread_mutex_unlock(&mu);
    return 0;
}

static jint PEOpen(JNIEnv *env, jobject self, jstring addr)
{
    const char *url = addr ? (*env)->GetStringUTFChars(env, addr, NULL) : NULL;
    pthread_mutex_lock(&mu);
    clear_stream();
    if (url == NULL) {
        push(EV_OPEN_FAILED);
    } else {
        duration_ms = length_of(url);
        mode = OPENING;
        open_ticks = OPEN_TICKS;
    }
    pthread_mutex_unlock(&mu);
    if (url != NULL)
        (*env)->ReleaseStringUTFChars(env, addr, url);
    return 0;
}

static jint PEPlay(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    if (mode != CLOSED && mode != ENDED) {
        mode = PLAYING;
        next_report_ms = position_ms - position_ms % 1000 + 1000;
        push(EV_START);
        push(EV_PLAYPOS);
    }
    pthread_mutex_unlock(&mu);
    return 0;
}

static jint PEPause(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    if (mode == PLAYING || mode == ENDED) {
        mode = PAUSED;
        push(EV_STOP);
    }
    pthread_mutex_unlock(&mu);
    return 0;
}

static jint PESeek(JNIEnv *env, jobject self, jint ms)
{
    pthread_mutex_lock(&mu);
    if (mode == CLOSED || ms < 0 || (duration_ms > 0 && ms > duration_ms)) {
        push(EV_SEEK_FAILED);
    } else {
        position_ms = ms;
        buffered_ms = 0;
        mode = BUFFERING;
        push(EV_SEEK_OK);
        push(EV_STOP);
    }
    pthread_mutex_unlock(&mu);
    return 0;
}

static jint PEClose(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    clear_stream();
    push(EV_CLOSE_OK);
    pthread_mutex_unlock(&mu);
    return 0;
}

/* After release no event reaches Java: an event being delivered is waited for. */
static jint PERelease(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mu);
    clear_stream();
    released = 1;
    while (delivering && !pthread_equal(pthread_self(), worker_thread))
        pthread_cond_wait(&cond, &mu);
    pthread_mutex_unlock(&mu);
    return 0;
}

static jint get_locked(const long *value)
{
    jint v;
    pthread_mutex_lock(&mu);
    v = (jint) *value;
    pthread_mutex_unlock(&mu);
    return v;
}

static jint PEGetPlayTime(JNIEnv *env, jobject self)
{
    return get_locked(&position_ms);
}

static jint PEGetMediaTimeLen(JNIEnv *env, jobject self)
{
    return get_locked(&duration_ms);
}

static jint PEGetBufferingTime(JNIEnv *env, jobject self)
{
    return get_locked(&buffered_ms);
}

static jint video_size(jint size)
{
    int open;
    pthread_mutex_lock(&mu);
    open = mode != CLOSED;
    pthread_mutex_unlock(&mu);
    return open ? size : 0;
}

static jint PEGetMediaVideoWidth(JNIEnv *env, jobject self)
{
    return video_size(640);
}

static jint PEGetMediaVideoHeight(JNIEnv *env, jobject self)
{
    return video_size(360);
}

/* The natives that have nothing to do here. */
static jint ok(JNIEnv *env, jobject self)
{
    return 0;
}

static jint ok_obj(JNIEnv *env, jobject self, jobject o)
{
    return 0;
}

static jint ok_str3(JNIEnv *env, jobject self, jstring a, jstring b, jstring c)
{
    return 0;
}

static void none_int(JNIEnv *env, jobject self, jint a)
{
}

static void none_int2(JNIEnv *env, jobject self, jint a, jint b)
{
}

static void none_obj2(JNIEnv *env, jobject self, jobject a, jobject b)
{
}

static jobject no_object(JNIEnv *env, jobject self)
{
    return NULL;
}

static jintArray no_psd(JNIEnv *env, jobject self)
{
    return (*env)->NewIntArray(env, 0);
}

static jobjectArray no_urls(JNIEnv *env, jobject self)
{
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

#define PE "Lcom/huawei/PELib/"
static JNINativeMethod methods[] = {
    {"PESetConfigInfoNative", "(" PE "PEParams;)I", (void *) PESetConfigInfoNative},
    {"PEGetContentInfo", "(" PE "PEContentInfo;)I", (void *) ok_obj},
    {"PESetDRMInfo", "(" PE "PEDRMInfo;)I", (void *) ok_obj},
    {"PEInit", "()V", (void *) PEInit},
    {"PEOpen", "(Ljava/lang/String;)I", (void *) PEOpen},
    {"PEClose", "()I", (void *) PEClose},
    {"PEPlay", "()I", (void *) PEPlay},
    {"PEPause", "()I", (void *) PEPause},
    {"PEStop", "()I", (void *) ok},
    {"PESeek", "(I)I", (void *) PESeek},
    {"PEGetPlayTime", "()I", (void *) PEGetPlayTime},
    {"PEGetMediaTimeLen", "()I", (void *) PEGetMediaTimeLen},
    {"PEGetMediaVideoWidth", "()I", (void *) PEGetMediaVideoWidth},
    {"PEGetMediaVideoHeight", "()I", (void *) PEGetMediaVideoHeight},
    {"PEGetMediaInfo", "(" PE "PEMediaInfo;)I", (void *) ok_obj},
    {"PEGetBufferingTime", "()I", (void *) PEGetBufferingTime},
    {"PEGetAPIVersion", "()" PE "PEAPIVersion;", (void *) no_object},
    {"PEWriteFrameNative", "()I", (void *) ok},
    {"PESuspend", "()I", (void *) ok},
    {"PEResume", "()I", (void *) ok},
    {"PERelease", "()I", (void *) PERelease},
    {"PESetPsdNum", "(I)V", (void *) none_int},
    {"PEGetPsdInfo", "()[I", (void *) no_psd},
    {"PEGetAudioDelay", "()I", (void *) ok},
    {"PEGetRealBandwidth", "()I", (void *) ok},
    {"SetOffsetOpenglES", "(II)V", (void *) none_int2},
    {"PESetCaConfig", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", (void *) ok_str3},
    {"PEGetProgramDateTime", "(" PE "ProgramDateTime;" PE "ProgramDateTime;)V", (void *) none_obj2},
    {"PEGetCurrentSrcBandwidth", "()I", (void *) ok},
    {"PEGetPlayUrl", "()[Ljava/lang/String;", (void *) no_urls},
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
    JNIEnv *env;
    jclass cls;
    pthread_condattr_t attr;
    vm = jvm;
    if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    cls = (*env)->FindClass(env, "com/huawei/PELib/PowerEngine");
    if (cls == NULL)
        return JNI_ERR;
    engine_class = (*env)->NewGlobalRef(env, cls);
    event_method = (*env)->GetStaticMethodID(env, cls, "PEChangeEventFunc", "(I)V");
    if (event_method == NULL
            || (*env)->RegisterNatives(env, cls, methods, sizeof(methods) / sizeof(methods[0])) != 0)
        return JNI_ERR;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&cond, &attr);
    return JNI_VERSION_1_6;
}
