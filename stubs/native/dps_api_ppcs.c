/*
 * Stand-in for the private push (DPS) client library libDPS_API_PPCS, the native side of
 * com.torbemex.ppcs_api.DPS_API (common.md §4.7). It talks to the stand-in push server only:
 * the host the app passes to DPS_Initialize is ignored; the server is taken from the environment
 * variable DPS_STUB_HOST or the Java system property stub.dps.host (default 127.0.0.1) and the port
 * from DPS_STUB_PORT or stub.dps.port (default: the port the app passes).
 *
 * Wire protocol with the stand-in server (stubs/server/DpsApi.java), one text line per item:
 *   client -> server   "RECV <device id>\n" once after connecting, "ACK\n" for each notice taken
 *   server -> client   "ALIVE\n" keep-alive, or one notice: a JSON object on one line
 *
 * Return codes follow the app's table (DPS_Service.describeError): -1 not initialized,
 * -2 already initialized, -3 time-out, -4 host not resolved, -5 no socket, -7 no connection,
 * -8 receive failed (connection lost), -9 notice larger than the buffer.
 */
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define DPS_OK 0
#define DPS_NOT_INITIALIZED (-1)
#define DPS_ALREADY_INITIALIZED (-2)
#define DPS_TIMEOUT (-3)
#define DPS_RESOLVE_FAILED (-4)
#define DPS_SOCKET_FAILED (-5)
#define DPS_CONNECT_FAILED (-7)
#define DPS_RECV_FAILED (-8)
#define DPS_BUFFER_TOO_SMALL (-9)

#define LINE_MAX_BYTES 65536

/* Guards every field below; never held while blocking on the network. */
static pthread_mutex_t state_lock = PTHREAD_MUTEX_INITIALIZER;
/* One DPS_RecvNotify at a time. */
static pthread_mutex_t recv_lock = PTHREAD_MUTEX_INITIALIZER;

static int initialized = 0;
static unsigned generation = 0;     /* bumped by every DPS_DeInitialize */
static int sock = -1;
static int receiving = 0;           /* a DPS_RecvNotify is using sock */
static int wake_pipe[2] = {-1, -1}; /* written by DPS_DeInitialize to wake a waiting receive */
static char server_host[256];
static int server_port;
static time_t last_alive;           /* last sign of life from the server */
static char rbuf[LINE_MAX_BYTES];   /* bytes received but not yet handed out */
static size_t rlen = 0;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* A Java system property, or NULL; the result must be freed. */
static char *java_property(JNIEnv *env, const char *name) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    if (sys == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) { (*env)->ExceptionClear(env); return NULL; }
    jstring key = (*env)->NewStringUTF(env, name);
    jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    if (val == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, val, NULL);
    char *copy = c ? strdup(c) : NULL;
    if (c) (*env)->ReleaseStringUTFChars(env, val, c);
    return copy;
}

/* Setting from the environment, else from a system property, else NULL (to be freed). */
static char *setting(JNIEnv *env, const char *envName, const char *propName) {
    const char *e = getenv(envName);
    if (e != NULL && *e != '\0') return strdup(e);
    char *p = java_property(env, propName);
    if (p != NULL && *p == '\0') { free(p); p = NULL; }
    return p;
}

static void drain_wake_pipe(void) {
    char b[64];
    while (read(wake_pipe[0], b, sizeof b) > 0) {
    }
}

static void close_socket_locked(void) {
    if (sock >= 0) close(sock);
    sock = -1;
    rlen = 0;
}

/* Connects to the stand-in server and announces the receiver; returns a socket or an error code. */
static int open_connection(const char *host, int port, const char *id) {
    char portText[16];
    struct addrinfo hints, *res = NULL, *ai;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(portText, sizeof portText, "%d", port);
    if (getaddrinfo(host, portText, &hints, &res) != 0 || res == NULL) return DPS_RESOLVE_FAILED;
    int fd = -1, err = DPS_SOCKET_FAILED;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
        err = DPS_CONNECT_FAILED;
    }
    freeaddrinfo(res);
    if (fd < 0) return err;
    char hello[512];
    int n = snprintf(hello, sizeof hello, "RECV %s\n", id);
    if (n < 0 || n >= (int) sizeof hello || send(fd, hello, (size_t) n, MSG_NOSIGNAL) != n) {
        close(fd);
        return DPS_CONNECT_FAILED;
    }
    return fd;
}

JNIEXPORT jstring JNICALL Java_com_torbemex_ppcs_1api_DPS_1API_DPS_1GetAPIVersion(JNIEnv *env, jclass cls, jintArray ver) {
    if (ver != NULL && (*env)->GetArrayLength(env, ver) > 0) {
        jint zero = 0;
        (*env)->SetIntArrayRegion(env, ver, 0, 1, &zero);
    }
    return (*env)->NewStringUTF(env, "0.0.0");
}

JNIEXPORT jint JNICALL Java_com_torbemex_ppcs_1api_DPS_1API_DPS_1Initialize(JNIEnv *env, jclass cls, jstring host,
        jint port, jstring appKey, jint unused) {
    (void) host; /* never contacted: the stand-in server comes from the settings */
    (void) appKey;
    (void) unused;
    char *h = setting(env, "DPS_STUB_HOST", "stub.dps.host");
    char *p = setting(env, "DPS_STUB_PORT", "stub.dps.port");
    pthread_mutex_lock(&state_lock);
    if (initialized) {
        pthread_mutex_unlock(&state_lock);
        free(h);
        free(p);
        return DPS_ALREADY_INITIALIZED;
    }
    if (wake_pipe[0] < 0) {
        if (pipe(wake_pipe) != 0) {
            pthread_mutex_unlock(&state_lock);
            free(h);
            free(p);
            return DPS_SOCKET_FAILED;
        }
        fcntl(wake_pipe[0], F_SETFL, O_NONBLOCK);
        fcntl(wake_pipe[1], F_SETFL, O_NONBLOCK);
    }
    drain_wake_pipe();
    snprintf(server_host, sizeof server_host, "%s", h != NULL ? h : "127.0.0.1");
    server_port = p != NULL ? atoi(p) : port;
    initialized = 1;
    last_alive = time(NULL);
    pthread_mutex_unlock(&state_lock);
    free(h);
    free(p);
    return DPS_OK;
}

JNIEXPORT jint JNICALL Java_com_torbemex_ppcs_1api_DPS_1API_DPS_1DeInitialize(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&state_lock);
    if (!initialized) {
        pthread_mutex_unlock(&state_lock);
        return DPS_NOT_INITIALIZED;
    }
    initialized = 0;
    generation++;
    if (wake_pipe[1] >= 0) {
        char b = 1;
        if (write(wake_pipe[1], &b, 1) < 0) {
            /* the pipe is full: a wake-up is already pending */
        }
    }
    if (sock >= 0) {
        if (receiving) shutdown(sock, SHUT_RDWR); /* the receiver closes it */
        else close_socket_locked();
    }
    pthread_mutex_unlock(&state_lock);
    return DPS_OK;
}

JNIEXPORT jint JNICALL Java_com_torbemex_ppcs_1api_DPS_1API_DPS_1GetLastAliveTime(JNIEnv *env, jclass cls, jintArray out) {
    pthread_mutex_lock(&state_lock);
    int init = initialized;
    time_t alive = last_alive;
    pthread_mutex_unlock(&state_lock);
    if (!init) return DPS_NOT_INITIALIZED;
    if (out != NULL && (*env)->GetArrayLength(env, out) > 0) {
        jint sec = (jint) (time(NULL) - alive);
        (*env)->SetIntArrayRegion(env, out, 0, 1, &sec);
    }
    return DPS_OK;
}

/* Takes one complete line out of rbuf into line (NUL-terminated); returns its length or -1. */
static long take_line(char *line) {
    char *nl = memchr(rbuf, '\n', rlen);
    if (nl == NULL) return -1;
    size_t full = (size_t) (nl - rbuf);
    size_t n = full;
    memcpy(line, rbuf, n);
    line[n] = '\0';
    if (n > 0 && line[n - 1] == '\r') line[--n] = '\0';
    memmove(rbuf, nl + 1, rlen - full - 1);
    rlen -= full + 1;
    return (long) n;
}

static jint recv_notify(JNIEnv *env, jstring jid, jbyteArray msg, jintArray msgSize, jint timeoutMs) {
    static char line[LINE_MAX_BYTES];
    char id[256] = "";
    if (jid != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, jid, NULL);
        if (c != NULL) {
            snprintf(id, sizeof id, "%s", c);
            (*env)->ReleaseStringUTFChars(env, jid, c);
        }
    }
    for (char *q = id; *q; q++) if (*q == '\n' || *q == '\r' || *q == ' ') *q = '_';

    pthread_mutex_lock(&state_lock);
    if (!initialized) {
        pthread_mutex_unlock(&state_lock);
        return DPS_NOT_INITIALIZED;
    }
    unsigned gen = generation;
    char host[256];
    snprintf(host, sizeof host, "%s", server_host);
    int port = server_port;
    int fd = sock;
    receiving = 1;
    pthread_mutex_unlock(&state_lock);

    if (fd < 0) {
        int r = open_connection(host, port, id);
        pthread_mutex_lock(&state_lock);
        if (r < 0 || gen != generation) {
            if (r >= 0) close(r);
            receiving = 0;
            pthread_mutex_unlock(&state_lock);
            return r < 0 ? r : DPS_NOT_INITIALIZED;
        }
        sock = fd = r;
        rlen = 0;
        last_alive = time(NULL);
        pthread_mutex_unlock(&state_lock);
    }

    long long deadline = now_ms() + (timeoutMs > 0 ? timeoutMs : 0);
    jint result;
    for (;;) {
        long n = take_line(line);
        if (n >= 0) {
            pthread_mutex_lock(&state_lock);
            last_alive = time(NULL);
            pthread_mutex_unlock(&state_lock);
            if (n == 0 || strcmp(line, "ALIVE") == 0) continue;
            jint room = (*env)->GetArrayLength(env, msg);
            jint asked = room;
            if (msgSize != NULL && (*env)->GetArrayLength(env, msgSize) > 0) {
                (*env)->GetIntArrayRegion(env, msgSize, 0, 1, &asked);
            }
            if (asked < room) room = asked;
            if (send(fd, "ACK\n", 4, MSG_NOSIGNAL | MSG_DONTWAIT) < 0) {
                /* a lost ACK only makes the server send the notice again */
            }
            if (n > room) { result = DPS_BUFFER_TOO_SMALL; break; }
            (*env)->SetByteArrayRegion(env, msg, 0, (jsize) n, (const jbyte *) line);
            jint size = (jint) n;
            if (msgSize != NULL && (*env)->GetArrayLength(env, msgSize) > 0) {
                (*env)->SetIntArrayRegion(env, msgSize, 0, 1, &size);
            }
            result = size;
            break;
        }
        if (rlen == sizeof rbuf) { rlen = 0; result = DPS_RECV_FAILED; break; } /* no line end in sight */
        long long left = deadline - now_ms();
        if (left <= 0) { result = DPS_TIMEOUT; break; }
        struct pollfd fds[2];
        fds[0].fd = fd;
        fds[0].events = POLLIN;
        fds[1].fd = wake_pipe[0];
        fds[1].events = POLLIN;
        int pr = poll(fds, 2, left > 1000000000LL ? 1000000000 : (int) left);
        if (pr < 0) {
            if (errno == EINTR) continue;
            result = DPS_RECV_FAILED;
            break;
        }
        pthread_mutex_lock(&state_lock);
        int gone = gen != generation;
        pthread_mutex_unlock(&state_lock);
        if (gone || (fds[1].revents & POLLIN)) { result = DPS_NOT_INITIALIZED; break; }
        if (pr == 0) continue;
        if (fds[0].revents & (POLLIN | POLLHUP | POLLERR)) {
            ssize_t got = recv(fd, rbuf + rlen, sizeof rbuf - rlen, 0);
            if (got <= 0) {
                if (got < 0 && errno == EINTR) continue;
                result = DPS_RECV_FAILED;
                break;
            }
            rlen += (size_t) got;
        }
    }

    pthread_mutex_lock(&state_lock);
    receiving = 0;
    if (gen != generation) {
        /* de-initialized meanwhile: this receive owns the socket it was using */
        if (sock == fd) sock = -1;
        close(fd);
        rlen = 0;
        drain_wake_pipe();
        if (result == DPS_RECV_FAILED) result = DPS_NOT_INITIALIZED; /* a notice already taken is still handed out */
    } else if (result == DPS_RECV_FAILED) {
        close_socket_locked();
    }
    pthread_mutex_unlock(&state_lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_torbemex_ppcs_1api_DPS_1API_DPS_1RecvNotify(JNIEnv *env, jclass cls, jstring id,
        jbyteArray msg, jintArray msgSize, jint timeoutMs) {
    if (msg == NULL) return DPS_BUFFER_TOO_SMALL;
    pthread_mutex_lock(&recv_lock);
    jint r = recv_notify(env, id, msg, msgSize, timeoutMs);
    pthread_mutex_unlock(&recv_lock);
    return r;
}
