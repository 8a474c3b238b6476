/*
 * Stand-in for the native P2P engine (libtorrent.so) behind garlavel.p2p.torrent.
 *
 * It fetches nothing from peers. It keeps the engine's state per handle and reports the
 * engine's events the way the Java side expects them: only from inside IntervalProcess, as calls
 * back into the torrent object. After startTorrent: start (1) with the port of a stream socket
 * listening on 127.0.0.1, then play (3), then once a second the playing time (Tokyo time, from
 * the start pid, or the current time for live), buffering bits, and now and then peers and
 * speed; once per handle, the UPnP event with the engine's peer port. stopTorrent is answered
 * with stop (2); pauseTorrent and playTorrent hold and resume the playing clock.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define NOTIFY_START 1
#define NOTIFY_STOP 2
#define NOTIFY_PLAY 3
#define TOKYO_OFFSET (9 * 3600)
#define HOUR_MS 3600000LL

struct engine {
    struct engine *next;
    int stream_fd, stream_port;   /* the player reads http://127.0.0.1:PORT/garlavel */
    int peer_fd, peer_port;       /* the port the engine asks to have mapped */
    char peer_ip[INET_ADDRSTRLEN];
    int phase;                    /* 0 idle, 1 start to report, 2 play to report, 3 playing */
    int stop_pending, upnp_sent, statuses;
    long long start_pid;
    long long base_ms;            /* playing time (epoch ms) when the clock started */
    long long played_ms;          /* clock time played before the last resume */
    long long resumed_at;         /* monotonic ms of the last resume, -1 while paused */
    long long next_status;        /* monotonic ms of the next status */
};

struct event {
    int kind, a, b;
    char text[64];
};

enum { EV_NOTIFY, EV_STATUS, EV_BUFFERING, EV_PEERBPS, EV_UPNP };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct engine *engines;

static long long now_ms(clockid_t clock)
{
    struct timespec ts;
    clock_gettime(clock, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Handles held by other copies of the Java object may outlive deleteTorrent. */
static struct engine *find(jlong handle)
{
    struct engine *e;
    for (e = engines; e != NULL; e = e->next)
        if ((jlong) (intptr_t) e == handle)
            return e;
    return NULL;
}

static int listen_on(const char *ip, int *port)
{
    struct sockaddr_in addr;
    socklen_t len = sizeof(addr);
    int fd = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0);

    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    inet_pton(AF_INET, ip, &addr.sin_addr);
    if (fd < 0 || bind(fd, (struct sockaddr *) &addr, sizeof(addr)) < 0 || listen(fd, 4) < 0
            || getsockname(fd, (struct sockaddr *) &addr, &len) < 0) {
        if (fd >= 0)
            close(fd);
        *port = 0;
        return -1;
    }
    *port = ntohs(addr.sin_port);
    return fd;
}

/* The address this host uses towards the gateway: the source of the route to the SSDP group.
 * Connecting a UDP socket sends nothing. */
static void local_ip(char *ip)
{
    struct sockaddr_in addr;
    socklen_t len = sizeof(addr);
    int fd = socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0);

    strcpy(ip, "127.0.0.1");
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons(1900);
    inet_pton(AF_INET, "239.255.255.250", &addr.sin_addr);
    if (fd >= 0 && connect(fd, (struct sockaddr *) &addr, sizeof(addr)) == 0
            && getsockname(fd, (struct sockaddr *) &addr, &len) == 0)
        inet_ntop(AF_INET, &addr.sin_addr, ip, INET_ADDRSTRLEN);
    if (fd >= 0)
        close(fd);
}

static void close_stream(struct engine *e)
{
    if (e->stream_fd >= 0)
        close(e->stream_fd);
    e->stream_fd = -1;
    e->stream_port = 0;
}

static long long played(struct engine *e, long long mono)
{
    return e->played_ms + (e->resumed_at >= 0 ? mono - e->resumed_at : 0);
}

JNIEXPORT jlong JNICALL Java_garlavel_p2p_torrent_createTorrent(JNIEnv *env, jobject thiz,
        jstring trackerUrl, jstring upDnsUrl, jboolean aggregate)
{
    struct engine *e = calloc(1, sizeof(*e));

    e->stream_fd = -1;
    local_ip(e->peer_ip);
    e->peer_fd = listen_on(e->peer_ip, &e->peer_port);
    pthread_mutex_lock(&lock);
    e->next = engines;
    engines = e;
    pthread_mutex_unlock(&lock);
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_garlavel_p2p_torrent_deleteTorrent(JNIEnv *env, jobject thiz, jlong h)
{
    struct engine **p;

    pthread_mutex_lock(&lock);
    for (p = &engines; *p != NULL; p = &(*p)->next) {
        if ((jlong) (intptr_t) *p == h) {
            struct engine *e = *p;
            *p = e->next;
            close_stream(e);
            if (e->peer_fd >= 0)
                close(e->peer_fd);
            free(e);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_garlavel_p2p_torrent_startTorrent(JNIEnv *env, jobject thiz, jlong h,
        jint viewType, jlong startPid, jstring channel, jstring infohash)
{
    struct engine *e;

    pthread_mutex_lock(&lock);
    if ((e = find(h)) != NULL) {
        close_stream(e);
        e->stream_fd = listen_on("127.0.0.1", &e->stream_port);
        e->phase = 1;
        e->start_pid = startPid;
        e->played_ms = 0;
        e->resumed_at = -1;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_garlavel_p2p_torrent_stopTorrent(JNIEnv *env, jobject thiz, jlong h)
{
    struct engine *e;

    pthread_mutex_lock(&lock);
    if ((e = find(h)) != NULL) {
        close_stream(e);
        e->phase = 0;
        e->stop_pending = 1;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_garlavel_p2p_torrent_pauseTorrent(JNIEnv *env, jobject thiz, jlong h)
{
    struct engine *e;

    pthread_mutex_lock(&lock);
    if ((e = find(h)) != NULL && e->phase == 3 && e->resumed_at >= 0) {
        e->played_ms = played(e, now_ms(CLOCK_MONOTONIC));
        e->resumed_at = -1;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_garlavel_p2p_torrent_playTorrent(JNIEnv *env, jobject thiz, jlong h)
{
    struct engine *e;

    pthread_mutex_lock(&lock);
    if ((e = find(h)) != NULL && e->phase == 3 && e->resumed_at < 0) {
        e->resumed_at = now_ms(CLOCK_MONOTONIC);
        e->next_status = e->resumed_at;
    }
    pthread_mutex_unlock(&lock);
}

/* Works out the events that are due, then delivers them with the lock released. */
JNIEXPORT jboolean JNICALL Java_garlavel_p2p_torrent_IntervalProcess(JNIEnv *env, jobject thiz, jlong h)
{
    struct event ev[8];
    int n = 0, i;
    struct engine *e;
    jclass cls;

    pthread_mutex_lock(&lock);
    if ((e = find(h)) == NULL) {
        pthread_mutex_unlock(&lock);
        return JNI_FALSE;
    }
    long long mono = now_ms(CLOCK_MONOTONIC);
    if (e->stop_pending) {
        ev[n++] = (struct event) { EV_NOTIFY, NOTIFY_STOP, 0 };
        e->stop_pending = 0;
    }
    if (e->phase == 1) {
        ev[n++] = (struct event) { EV_NOTIFY, NOTIFY_START, e->stream_port };
        e->phase = 2;
    } else if (e->phase == 2) {
        ev[n++] = (struct event) { EV_NOTIFY, NOTIFY_PLAY, 0 };
        e->phase = 3;
        e->base_ms = e->start_pid != 0 ? e->start_pid * 300 : now_ms(CLOCK_REALTIME);
        e->resumed_at = mono;
        e->next_status = mono;
        if (!e->upnp_sent && e->peer_port != 0) {
            ev[n] = (struct event) { EV_UPNP, e->peer_port, e->peer_port };
            strcpy(ev[n++].text, e->peer_ip);
            e->upnp_sent = 1;
        }
    }
    if (e->phase == 3 && e->resumed_at >= 0 && mono >= e->next_status) {
        long long p = played(e, mono);
        long long t = e->base_ms + p;
        time_t secs = (time_t) (t / 1000) + TOKYO_OFFSET;
        struct tm tm;
        int pos = (int) ((t % HOUR_MS) * 100 / HOUR_MS);

        gmtime_r(&secs, &tm);
        ev[n] = (struct event) { EV_STATUS, pos, (int) (p / 1000) };
        strftime(ev[n++].text, sizeof(ev[0].text), "%Y-%m-%d %H:%M:%S", &tm);
        /* every piece of the stand-in's buffer is there */
        ev[n] = (struct event) { EV_BUFFERING, pos, 0 };
        strcpy(ev[n++].text, "1111111111");
        /* no peers, so nothing moves: 0 KB/s down and up, every fifth second */
        if (e->statuses++ % 5 == 0)
            ev[n++] = (struct event) { EV_PEERBPS, 0, 0 };
        e->next_status = mono + 1000;
    }
    pthread_mutex_unlock(&lock);

    cls = (*env)->GetObjectClass(env, thiz);
    for (i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        switch (ev[i].kind) {
        case EV_NOTIFY:
            (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "onNdkNotify", "(II)V"),
                    ev[i].a, ev[i].b);
            break;
        case EV_STATUS:
            (*env)->CallVoidMethod(env, thiz,
                    (*env)->GetMethodID(env, cls, "onNdkSetStatus", "(Ljava/lang/String;II)V"),
                    (*env)->NewStringUTF(env, ev[i].text), ev[i].a, ev[i].b);
            break;
        case EV_BUFFERING:
            (*env)->CallVoidMethod(env, thiz,
                    (*env)->GetMethodID(env, cls, "onNdkBufferingBit", "(Ljava/lang/String;I)V"),
                    (*env)->NewStringUTF(env, ev[i].text), ev[i].a);
            break;
        case EV_PEERBPS:
            (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "onNdkPeerBps", "(II)V"),
                    ev[i].a, ev[i].b);
            break;
        case EV_UPNP:
            (*env)->CallVoidMethod(env, thiz,
                    (*env)->GetMethodID(env, cls, "onNdkUpnp", "(Ljava/lang/String;II)V"),
                    (*env)->NewStringUTF(env, ev[i].text), ev[i].a, ev[i].b);
            break;
        }
    }
    return n > 0 ? JNI_TRUE : JNI_FALSE;
}
